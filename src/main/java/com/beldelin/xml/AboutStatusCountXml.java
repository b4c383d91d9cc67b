/*
 * Turns a list of count elements into AboutStatusCount objects, each with a status id, a comment
 * count and a retweet count. startElement opens a record, and endElement fills it from the text
 * buffered since the last closing tag. The record is added to the list when its count element
 * closes.
 */
package com.beldelin.xml;

import com.beldelin.entity.AboutStatusCount;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 微博评论数及转发数的xml解析
 */
public class AboutStatusCountXml extends DefaultHandler {
	private AboutStatusCount aboutStatusCount;
	private List<AboutStatusCount> aboutStatusCounts;
	/**
	 * Collects the text between tags; it is cleared at every end tag, so a value holds only the
	 * text of the element just closed.
	 */
	private StringBuffer stringBuffer = new StringBuffer();

	public List<AboutStatusCount> getAboutStatusCounts() {
		return aboutStatusCounts;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		stringBuffer.append(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Trimming drops the line breaks and indentation around a value.
		String string = stringBuffer.toString().trim();
		if ("count".equals(localName)) {
			aboutStatusCounts.add(aboutStatusCount);
			aboutStatusCount = null;
		}
		// Precondition: id, comments and rt appear only inside a count element, because a record
		// exists only between its start and end tags.
		if ("id".equals(localName)) {
			aboutStatusCount.setStatusId(string);
		}
		if ("comments".equals(localName)) {
			aboutStatusCount.setCommentCount(string);
		}
		if ("rt".equals(localName)) {
			aboutStatusCount.setRtCount(string);
		}
		stringBuffer.setLength(0);
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		// The list is recreated per parse, so a reused handler returns only the latest document's
		// counts.
		aboutStatusCounts = new ArrayList<AboutStatusCount>();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("count".equals(localName)) {
			aboutStatusCount = new AboutStatusCount();
		}
		super.startElement(uri, localName, qName, attributes);
	}
}
