/*
 * Tests the status detail screen and the comment list it opens, starting from rows of the main
 * screen's home list. The detail helper taps a row as a user would and waits until the loading
 * panel is gone. The comments helper first posts comments through the DAO, then opens the list
 * from the detail screen. The tests cover counts, favouriting, reposting the source, failing count
 * requests, the zoomable picture, paging of comments, and the long-press dialog.
 */
package com.beldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.beldelin.dao.CommentDao;
import com.beldelin.dao.DBHelper;
import com.beldelin.entity.Comment;
import com.beldelin.entity.Status;
import com.beldelin.entity.User;
import com.beldelin.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusDetailTest extends AppTest {

	/** Opens the detail of home row `row` as a tap does, with its counts loaded. */
	static StatusDetail detail(DefaultActivity main, int row) {
		ListView home = (ListView) main.findViewById(R.id.lvNewStatus);
		// Rows follow the home timeline, newest first. Row 0 is 今天天气真好[哈哈], row 1 the repost of
		// the picture status, and row 2 the picture status itself.
		home.performItemClick(home.getChildAt(row), row, 0);
		StatusDetail detail = start(StatusDetail.class, shadowOf(main).getNextStartedActivity());
		// The counts load in the background. The panel turns GONE on failure as well, which the
		// failing-counts test relies on.
		waitFor(() -> detail.findViewById(R.id.llStatusDetail_Load).getVisibility() == View.GONE);
		return detail;
	}

	@Test
	public void detailShowsCountsOfTheStatusAndItsSource() throws Exception {
		StatusDetail detail = detail(mainScreen(), 1);
		View screen = detail.getWindow().getDecorView();
		assertEquals("转发一下[嘻嘻]", text(screen, R.id.tvDetailContent));
		// The numbers in braces are counts. The repost itself has no reposts or comments, while
		// its source has one repost, this row, and no comments.
		assertEquals("转发{0}", text(screen, R.id.tvDetailRetw));
		assertEquals("评论{0}", text(screen, R.id.tvDetailComment));
		assertEquals("转发{1}", text(screen, R.id.tvRetwSourceStatusNum));
		assertEquals("评论源微博{0}", text(screen, R.id.tvReplySourceStatus));

		// With no comments the tap only shows a toast.
		detail.findViewById(R.id.tvDetailShowComment).performClick();
		assertEquals("没有评论", ShadowToast.getTextOfLatestToast());
		clickAndWaitForToast(detail.findViewById(R.id.tvDetailCollect), "收藏成功");
		Status status = (Status) detail.getIntent().getSerializableExtra("Status");
		assertTrue(stub.favourites.contains(status.getStatusId()));
		detail.findViewById(R.id.tvRetwSourceStatusNum).performClick();
		Intent repost = shadowOf(detail).getNextStartedActivity();
		assertEquals("RetwStatus", repost.getStringExtra("MessageTag"));
		assertEquals(status.getRetweeted_status().getStatusId(),
				((Status) repost.getSerializableExtra("Status")).getStatusId());
	}

	@Test
	public void detailWhoseCountsFailSaysSo() throws Exception {
		DefaultActivity main = mainScreen();
		Status retweet = (Status) ((ListView) main.findViewById(R.id.lvNewStatus)).getChildAt(1).getTag();
		// The stub fails a request only when a parameter equals the whole value given, so this
		// hits the count request whose ids name just the source.
		stub.failing.add("ids=" + retweet.getRetweeted_status().getStatusId());
		StatusDetail detail = detail(main, 1);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.scvStatusDetail).getVisibility());

		// Failing the whole counts path makes row 0's detail fail too. Toasts were not reset, so
		// that is one more toast, two in all.
		stub.failing.add("/statuses/counts.xml");
		detail(main, 0);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void pictureOpensFullSizeWithZoom() throws Exception {
		StatusDetail detail = detail(mainScreen(), 2);
		detail.findViewById(R.id.imgStatusDetil_Picture).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(PictureDetail.class.getName(), intent.getComponent().getClassName());
		PictureDetail picture = start(PictureDetail.class, intent);
		// The progress view hides once the full-size image has been fetched and set.
		waitFor(() -> picture.findViewById(R.id.progress_large).getVisibility() == View.GONE);
		ImageView zoomView = (ImageView) picture.findViewById(R.id.zoomView);
		assertNotNull(zoomView.getDrawable());
		ZoomControls zoom = (ZoomControls) picture.findViewById(R.id.zoomCtrl);
		zoom.getChildAt(1).performClick();// zoom in
		assertEquals(1.25f, scale(zoomView), 0.001f);
		zoom.getChildAt(0).performClick();// zoom out
		assertEquals(1f, scale(zoomView), 0.001f);
	}

	/**
	 * getValues fills the nine matrix entries in row order, and MSCALE_X picks the horizontal
	 * scale out of them.
	 */
	private static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Posts `count` comments on the first home row, then opens its comments from its detail. */
	static CommentForStatus comments(DefaultActivity main, int count) {
		Status status = (Status) ((ListView) main.findViewById(R.id.lvNewStatus)).getChildAt(0).getTag();
		GetSign getSign = new GetSign("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", main);
		UserInfo userInfo = new DBHelper(main).getUserInfoByShared();
		for (int i = 0; i < count; i++) {
			List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
			ps.add(new BasicNameValuePair("id", status.getStatusId()));
			ps.add(new BasicNameValuePair("comment", "评论" + i));
			// Posted straight through the DAO, not through the composer screen.
			assertNotNull(new CommentDao().sendNormalComment(getSign, userInfo, ps,
					"http://api.t.sina.com.cn/statuses/comment.xml"));
		}
		StatusDetail detail = detail(main, 0);
		detail.findViewById(R.id.tvDetailShowComment).performClick();
		CommentForStatus comments = start(CommentForStatus.class, shadowOf(detail).getNextStartedActivity());
		ListView list = (ListView) comments.findViewById(R.id.commentListView);
		// The list holds a footer row, so more than one child means at least one comment row has
		// arrived.
		waitFor(() -> list.getChildCount() > 1);
		return comments;
	}

	@Test
	public void commentsPageByFiftyAndATapReplies() throws Exception {
		CommentForStatus comments = comments(mainScreen(), 55);
		ListView list = (ListView) comments.findViewById(R.id.commentListView);
		// 55 comments give a first page of 50 plus the footer, 51 rows. New comments are stored
		// newest first, so the top row is 评论54.
		assertEquals(51, list.getCount());
		assertEquals("评论54", ((Comment) list.getChildAt(0).getTag(R.layout.commentforstatus)).getText());

		// Selecting the footer loads the next page, the remaining 5, for 56 rows. With nothing
		// after that, the footer reads 没有了.
		list.setSelection(50);
		waitFor(() -> list.getCount() == 56);
		TextView end = (TextView) ((android.view.ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(1);
		assertEquals("没有了", end.getText().toString());

		// Refreshing reloads only the first page, back to 51 rows.
		comments.findViewById(R.id.btnCommentForStatusFresh).performClick();
		waitFor(() -> list.getCount() == 51);
		list.setSelection(0);
		// Waits until scrolling back has laid out the top row again before tapping it.
		waitFor(() -> list.getChildAt(0) != null);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent reply = shadowOf(comments).getNextStartedActivity();
		assertEquals("ReplyComment", reply.getStringExtra("MessageTag"));
		assertEquals("评论54", ((Comment) reply.getSerializableExtra("Comment")).getText());
		assertEquals("今天天气真好[哈哈]", ((Status) reply.getSerializableExtra("Status")).getText());
	}

	@Test
	public void longPressOnACommentSwitchesItsListModeAndOpensTheProfile() throws Exception {
		CommentForStatus comments = comments(mainScreen(), 1);
		ListView list = (ListView) comments.findViewById(R.id.commentListView);
		comments.getSharedPreferences("weibo.xml", 0).edit().remove("setting").commit();// none saved yet
		longPress(list, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("文字模式", new DBHelper(comments).getSetting().getCommentListShowModel());
		waitFor(() -> list.getChildAt(0).findViewById(R.id.imgCommentForStatusHead).getVisibility() == View.GONE);
		longPress(list, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> list.getChildAt(0).findViewById(R.id.imgCommentForStatusHead).getVisibility() == View.VISIBLE);
		longPress(list, DialogInterface.BUTTON_NEGATIVE);
		// comments() posts as the signed-in user, so the profile opened for the comment's author
		// is 我自己.
		assertEquals("我自己", ((User) shadowOf(comments).getNextStartedActivity().getSerializableExtra("user")).getName());
	}
}
