/*
 * Feeds hand-written response XML to the app's handlers for statuses, comments, counts, privacy
 * settings, direct messages and users, and checks the objects they build. Each case nests the same
 * element names at several depths, such as a user inside a status inside a comment, or a status
 * inside a user. The asserts therefore check which object each id, text or name ends up on.
 */
package com.beldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beldelin.entity.AboutStatusCount;
import com.beldelin.entity.Comment;
import com.beldelin.entity.DirectMessage;
import com.beldelin.entity.Status;
import com.beldelin.entity.User;
import com.beldelin.xml.AboutStatusCountXml;
import com.beldelin.xml.CommentXml;
import com.beldelin.xml.DirectMessageXml;
import com.beldelin.xml.PrivacySettingsXml;
import com.beldelin.xml.StatusXml;
import com.beldelin.xml.UserXml;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** The API's XML, indented as it is sent, through the app's SAX handlers as android.util.Xml hands it to them. */
public class XmlParsingTest {
	/**
	 * USER_A carries a head image URL and USER_B does not. The direct message case uses only their
	 * inner fields.
	 */
	private static final String USER_A = "<user><id>1</id><name>甲</name><profile_image_url>http://h/1/50/1</profile_image_url></user>";
	private static final String USER_B = "<user><id>2</id><name>乙</name></user>";

	static void parse(String xml, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace-aware parsing fills localName, which the handlers receive.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		// Puts a newline and two spaces between every pair of adjacent tags, so handlers also get
		// whitespace-only text between elements. Text inside elements is untouched:
		// <id>1</id><name> becomes <id>1</id>, a newline and indent, then <name>.
		reader.parse(new InputSource(new StringReader(xml.replace("><", ">\n  <"))));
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
		// Only the retweeted status has a picture, and the outer status must not pick it up.
		assertNull(first.getThumbnail_pic());
		assertEquals("10", first.getRetweeted_status().getStatusId());
		assertEquals("原文", first.getRetweeted_status().getText());
		assertEquals("http://p/t.jpg", first.getRetweeted_status().getThumbnail_pic());
		assertEquals("乙", first.getRetweeted_status().getUser().getName());
		// The second status has no retweet, so nothing from the first status may carry over.
		assertNull(statuses.get(1).getRetweeted_status());
		assertEquals("乙", statuses.get(1).getUser().getName());
	}

	@Test
	public void commentWithUserStatusAndReply() throws Exception {
		CommentXml handler = new CommentXml(null);
		parse("<comments><comment><created_at>Wed Dec 16 10:00:00 +0800 2026</created_at><id>31</id><text>回复</text>"
				+ USER_A + "<status><id>11</id><text>原微博</text>" + USER_B + "</status><reply_comment><id>30</id>"
				+ "<text>先评论</text>" + USER_B + "</reply_comment></comment>"
				+ "<comment><id>32</id><text>第二条</text>" + USER_B + "<status><id>12</id><text>另一条</text>"
				+ USER_A + "<retweeted_status><id>9</id>" + USER_B + "</retweeted_status></status></comment></comments>", handler);
		List<Comment> comments = handler.getComments();
		assertEquals(2, comments.size());
		Comment first = comments.get(0);
		assertEquals("31", first.getCommentId());
		assertEquals("回复", first.getText());
		assertEquals("Wed Dec 16 10:00:00 +0800 2026", first.getCommentCreated_at());
		assertEquals("甲", first.getUser().getName());
		assertEquals("11", first.getStatus().getStatusId());
		assertEquals("原微博", first.getStatus().getText());
		// The status's user, 乙, must not overwrite the comment's own user, 甲.
		assertEquals("乙", first.getStatus().getUser().getName());
		assertEquals("32", comments.get(1).getCommentId());
		assertEquals("乙", comments.get(1).getUser().getName());
		// The second comment's status holds a retweeted status by 乙, yet the status's own user
		// stays 甲.
		assertEquals("甲", comments.get(1).getStatus().getUser().getName());
	}

	@Test
	public void countsAndPrivacySettings() throws Exception {
		AboutStatusCountXml counts = new AboutStatusCountXml();
		parse("<counts><count><id>11</id><comments>3</comments><rt>2</rt></count>"
				+ "<count><id>12</id><comments>0</comments><rt>5</rt></count></counts>", counts);
		// Each count entry keeps its values as strings, so the second entry reads 0 comments and 5
		// reposts.
		AboutStatusCount second = counts.getAboutStatusCounts().get(1);
		assertEquals("12", second.getStatusId());
		assertEquals("0", second.getCommentCount());
		assertEquals("5", second.getRtCount());
		assertEquals("3", counts.getAboutStatusCounts().get(0).getCommentCount());

		PrivacySettingsXml privacy = new PrivacySettingsXml();
		// The element names here are dm and real_name.
		parse("<privacy><comment>0</comment><dm>1</dm><real_name>0</real_name><geo>1</geo><badge>-1</badge></privacy>",
				privacy);
		assertEquals("0", privacy.getPrivacySettings().getComment());
		assertEquals("1", privacy.getPrivacySettings().getDm());
		assertEquals("0", privacy.getPrivacySettings().getReal_name());
		assertEquals("1", privacy.getPrivacySettings().getGeo());
		assertEquals("-1", privacy.getPrivacySettings().getBadge());
	}

	@Test
	public void directMessageWithSenderAndRecipient() throws Exception {
		DirectMessageXml handler = new DirectMessageXml(null);
		parse("<direct_messages><direct_message><id>41</id><text>你好</text><sender_id>2</sender_id>"
				+ "<recipient_id>1</recipient_id><sender>" + USER_B.substring(6, USER_B.length() - 7)
				+ "</sender><recipient>" + USER_A.substring(6, USER_A.length() - 7)
				+ "</recipient></direct_message></direct_messages>", handler);
		DirectMessage message = handler.getDirects().get(0);
		assertEquals("乙", message.getSender().getName());
		assertEquals("2", message.getSender().getUserId());
		assertEquals(1, handler.getDirects().size());
	}

	@Test
	public void usersWithLatestStatusAndNextCursor() throws Exception {
		UserXml handler = new UserXml(null);
		// The nested status has id 11, but the user's id must stay 1, and location after the
		// nested status still belongs to the user.
		parse("<users><user><id>1</id><name>甲</name><status><id>11</id><text>最新</text></status>"
				+ "<location>北京</location></user>" + USER_B
				+ "<next_cursor>20</next_cursor><previous_cursor>0</previous_cursor></users>", handler);
		List<User> users = handler.getUsers();
		assertEquals(2, users.size());
		assertEquals("1", users.get(0).getUserId());
		assertEquals("北京", users.get(0).getLocation());
		assertEquals("乙", users.get(1).getName());
		// The next page comes from next_cursor.
		assertEquals("20", handler.getNext_page());
	}
}
