/*
 * Covers the comments, direct messages and favourites pages of DefaultActivity against the stub:
 * row contents, reply and avatar clicks, refresh, and removing a favourite. Tab buttons switch
 * pages within the same activity. Each list loads in the background, so the tests wait for child
 * rows before reading them.
 */
package com.beldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.beldelin.entity.Comment;
import com.beldelin.entity.Status;
import com.beldelin.entity.User;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPagesTest extends AppTest {

	@Test
	public void commentsToMeAndDirectMessages() throws Exception {
		DefaultActivity main = mainScreen();
		main.findViewById(R.id.btnContent2).performClick();
		ListView comments = (ListView) main.findViewById(R.id.lvMyComment);
		waitFor(() -> comments.getChildCount() > 1);
		View row = comments.getChildAt(0);
		assertEquals("小红", text(row, R.id.tvCommentUserName));
		assertEquals("说得好[呵呵]", text(row, R.id.tvCommentContent));
		// A comment row also shows the label and text of the status it was written on.
		assertEquals("评论我自己的:", text(row, R.id.tvCommentToUserName));
		assertEquals("我的第一条微博", text(row, R.id.tvCommentToContent));
		row.findViewById(R.id.tvCommentReply).performClick();
		Intent reply = shadowOf(main).getNextStartedActivity();
		// A reply carries both the comment and the status it belongs to, tagged ReplyComment.
		assertEquals("ReplyComment", reply.getStringExtra("MessageTag"));
		assertEquals("说得好[呵呵]", ((Comment) reply.getSerializableExtra("Comment")).getText());
		assertEquals("我的第一条微博", ((Status) reply.getSerializableExtra("Status")).getText());
		// A click on the avatar opens the profile of the comment's author.
		row.findViewById(R.id.imgCommentHead).performClick();
		assertEquals("小红", ((User) shadowOf(main).getNextStartedActivity().getSerializableExtra("user")).getName());

		Map<String, String> firstLoad = stub.lastParams.get("/statuses/comments_to_me.xml");
		main.findViewById(R.id.btnCommentOrMessageRefresh).performClick();
		// The check compares by identity: the refresh counts only once the stub holds a different
		// params map for this path than the one from the first load.
		waitFor(() -> stub.lastParams.get("/statuses/comments_to_me.xml") != firstLoad && comments.getChildCount() > 1);

		main.findViewById(R.id.tvDirectMessage).performClick();
		ListView messages = (ListView) main.findViewById(R.id.lvMyMessage);
		waitFor(() -> messages.getChildCount() > 1);
		// Opening direct messages hides the comments list.
		assertEquals(View.GONE, comments.getVisibility());
		assertEquals("小明", text(messages.getChildAt(0), R.id.tvUserName));
	}

	@Test
	public void favouritesListAndUncollect() throws Exception {
		DefaultActivity main = mainScreen();
		ListView home = (ListView) main.findViewById(R.id.lvNewStatus);
		// The first home status is collected so the favourites page has a row to show.
		home.getChildAt(0).findViewById(R.id.tvCollect).performClick();
		main.findViewById(R.id.btnContent4).performClick();
		ListView collect = (ListView) main.findViewById(R.id.lvCollect);
		waitFor(() -> collect.getChildCount() > 1);
		View row = collect.getChildAt(0);
		assertEquals("今天天气真好[哈哈]", text(row, R.id.tvContent));
		// The favourites page hides the collect label and offers removal instead.
		assertEquals(View.GONE, row.findViewById(R.id.tvCollect).getVisibility());
		clickAndWaitForToast(row.findViewById(R.id.tvDeleteCollect), "取消收藏成功！请刷新！");
		assertTrue(stub.favourites.isEmpty());
		main.findViewById(R.id.btnCollectRefresh).performClick();
		// After the only favourite is removed and the page refreshed, the list holds a single row.
		waitFor(() -> collect.getCount() == 1);
	}
}
