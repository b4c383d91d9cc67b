package com.beldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beldelin.entity.Status;
import com.beldelin.xml.StatusXml;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** The API's XML through the app's SAX handlers, as android.util.Xml hands it to them. */
public class XmlParsingTest {
	private static final String USER_A = "<user><id>1</id><name>甲</name><profile_image_url>http://h/1/50/1</profile_image_url></user>";
	private static final String USER_B = "<user><id>2</id><name>乙</name></user>";

	static void parse(String xml, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
	}

	@Test
	public void statusWithUserAndRetweetedStatus() throws Exception {
		StatusXml handler = new StatusXml(null);
		parse("<statuses><status><created_at>Wed Dec 16 10:00:00 +0800 2026</created_at><id>11</id>"
				+ "<text>转发[哈哈]</text>" + USER_A + "<retweeted_status><id>10</id><text>原文</text>"
				+ "<thumbnail_pic>http://p/t.jpg</thumbnail_pic>" + USER_B + "</retweeted_status></status>"
				+ "<status><id>12</id><text>第二条</text>" + USER_B + "</status></statuses>", handler);
		List<Status> statuses = handler.getStatuses();
		assertEquals(2, statuses.size());
		Status first = statuses.get(0);
		assertEquals("11", first.getStatusId());
		assertEquals("转发[哈哈]", first.getText());
		assertEquals("Wed Dec 16 10:00:00 +0800 2026", first.getStatusCreated_at());
		assertEquals("1", first.getUser().getUserId());
		assertEquals("http://h/1/50/1", first.getUser().getProfile_image_url());
		assertNull(first.getThumbnail_pic());
		assertEquals("10", first.getRetweeted_status().getStatusId());
		assertEquals("原文", first.getRetweeted_status().getText());
		assertEquals("http://p/t.jpg", first.getRetweeted_status().getThumbnail_pic());
		assertEquals("乙", first.getRetweeted_status().getUser().getName());
		assertNull(statuses.get(1).getRetweeted_status());
		assertEquals("乙", statuses.get(1).getUser().getName());
	}
}
