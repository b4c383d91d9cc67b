/*
 * Exercises the composer through the main screen's home list. The quote, repost and comment
 * buttons of the top row each open the composer, a typed text is sent, and the results are read
 * back through the status and comment DAO calls. A reply to the new comment follows. A blank
 * status must fail and leave the composer open with its text.
 */
package com.beldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.beldelin.dao.CommentDao;
import com.beldelin.dao.DBHelper;
import com.beldelin.dao.StatusDao;
import com.beldelin.entity.Comment;
import com.beldelin.entity.Status;
import com.beldelin.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendMessageTest extends AppTest {

	/**
	 * Appends to whatever the field already holds and then only starts the send, so callers wait
	 * for the toast themselves.
	 */
	static SendMessage send(Intent intent, String text) {
		SendMessage send = start(SendMessage.class, intent);
		((EditText) send.findViewById(R.id.etContent)).append(text);
		send.findViewById(R.id.btnSend).performClick();
		return send;
	}

	@Test
	public void quoteRepostCommentAndReplyAreSent() throws Exception {
		DefaultActivity main = mainScreen();
		ListView home = (ListView) main.findViewById(R.id.lvNewStatus);
		Status status = (Status) home.getChildAt(0).getTag();
		GetSign getSign = new GetSign("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", main);
		UserInfo userInfo = new DBHelper(main).getUserInfoByShared();
		List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
		ps.add(new BasicNameValuePair("id", status.getStatusId()));
		// Each pair holds an R.id field name, resolved by reflection below, and the title the
		// composer must show for that button.
		String[][] buttons = { { "tvQuote", "引用微博" }, { "tvRetw", "转发微博" }, { "tvComment", "评论微博" } };
		for (String[] button : buttons) {
			home.getChildAt(0).findViewById(R.id.class.getField(button[0]).getInt(null)).performClick();
			SendMessage send = send(shadowOf(main).getNextStartedActivity(), "同意");
			assertEquals(button[1], text(send.getWindow().getDecorView(), R.id.tvTitle));
			waitForToast("发送成功！");
			assertTrue(send.isFinishing());
			// Clears the toasts counted so far, so this round's success toast does not count
			// toward the next round.
			ShadowToast.reset();
		}
		List<Status> timeline = new StatusDao().getStatuses(getSign, userInfo, ps,
				"http://api.t.sina.com.cn/statuses/friends_timeline.xml", null);
		// The timeline is newest first. On top is the repost, whose text is the typed 同意 alone.
		// Below it is the quote, whose text puts the quoted author and status before 同意. The
		// comment adds no timeline entry.
		assertEquals(status.getStatusId(), timeline.get(0).getRetweeted_status().getStatusId());
		assertEquals("同意", timeline.get(0).getText());
		assertEquals("//@小明:今天天气真好[哈哈]同意", timeline.get(1).getText());
		List<Comment> comments = new CommentDao().getCommenets(getSign, userInfo, ps,
				"http://api.t.sina.com.cn/statuses/comments.xml", null);
		assertEquals("同意", comments.get(0).getText());

		Intent reply = new Intent(main, SendMessage.class);
		reply.putExtra("MessageTag", "ReplyComment");
		reply.putExtra("UserInfo", userInfo);
		reply.putExtra("Status", status);
		reply.putExtra("Comment", comments.get(0));
		send(reply, "谢谢");
		waitForToast("发送成功！");
		comments = new CommentDao().getCommenets(getSign, userInfo, ps,
				"http://api.t.sina.com.cn/statuses/comments.xml", null);
		assertEquals("谢谢", comments.get(0).getText());
	}

	@Test
	public void refusedEmptyStatusKeepsTheComposerOpen() throws Exception {
		DefaultActivity main = mainScreen();
		main.findViewById(R.id.btnNewStatus).performClick();
		// A single space counts as empty: the API refuses a status that is blank after trimming,
		// so the send fails and the field keeps the space.
		SendMessage send = send(shadowOf(main).getNextStartedActivity(), " ");
		waitForToast("发送失败！");
		assertFalse(send.isFinishing());
		assertEquals(" ", text(send.getWindow().getDecorView(), R.id.etContent));
	}
}
