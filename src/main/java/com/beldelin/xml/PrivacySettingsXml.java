/*
 * Fills a single PrivacySettings from a document, taking the trimmed text of the comment, dm,
 * real_name, geo and badge elements. getPrivacySettings returns the object built by the most
 * recent parse.
 */
package com.beldelin.xml;

import com.beldelin.entity.PrivacySettings;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 隐私设置的xml解析
 */
public class PrivacySettingsXml extends DefaultHandler {
	private PrivacySettings privacySettings;
	private StringBuffer stringBuffer = new StringBuffer();

	public PrivacySettings getPrivacySettings() {
		return privacySettings;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		stringBuffer.append(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The buffer holds only the text since the previous end tag, so each setter gets its own
		// element's value; text of other tags is read and then discarded.
		String string = stringBuffer.toString().trim();
		if ("comment".equals(localName)) {
			privacySettings.setComment(string);
		}
		if ("dm".equals(localName)) {
			privacySettings.setDm(string);
		}
		if ("real_name".equals(localName)) {
			privacySettings.setReal_name(string);
		}
		if ("geo".equals(localName)) {
			privacySettings.setGeo(string);
		}
		if ("badge".equals(localName)) {
			privacySettings.setBadge(string);
		}
		stringBuffer.setLength(0);
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		// A new object per document keeps values from an earlier parse out of this one.
		privacySettings = new PrivacySettings();
		super.startDocument();
	}
}
