/*
 * Exercises the home timeline list of DefaultActivity against the API stub. It covers row
 * contents, opening a status, collecting, posting and refreshing, switching list modes by long
 * press, and recovering after a failed load. Each test starts from a fresh sign-in through
 * mainScreen. Because loads run in the background, each test uses waitFor before reading rows.
 */
package com.beldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldelin.dao.DBHelper;
import com.beldelin.entity.Status;
import com.beldelin.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTimelineTest extends AppTest {

	@Test
	public void homeRowsShowTheTimeline() throws Exception {
		DefaultActivity main = mainScreen();
		ListView home = (ListView) main.findViewById(R.id.lvNewStatus);
		// The stub's first two statuses are a plain one and a retweet of a post with a picture.
		View plain = home.getChildAt(0), retweet = home.getChildAt(1);
		assertEquals("小明", text(plain, R.id.tvUserName));
		// the seeded status is minutes old, so the text depends on the clock: 分钟前, 小时前 or 昨天
		assertEquals(new DBHelper(main).makeDate(((Status) plain.getTag()).getStatusCreated_at()),
				text(plain, R.id.tvDate));
		Spanned content = (Spanned) ((TextView) plain.findViewById(R.id.tvContent)).getText();
		assertEquals("今天天气真好[哈哈]", content.toString());
		// A single image span shows that [哈哈] is drawn as its emoticon.
		assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
		// The plain status has no picture, so the indicator is hidden; the retweet's picture makes
		// it visible.
		assertEquals(View.GONE, plain.findViewById(R.id.img_havePic).getVisibility());
		assertEquals("转发小红的：", text(retweet, R.id.retwUserName));
		assertEquals("看看这张图片", text(retweet, R.id.retwStatusContent));
		assertEquals(View.VISIBLE, retweet.findViewById(R.id.img_havePic).getVisibility());
	}

	@Test
	public void rowOpensDetailAndCollectsAndNewStatusTopsTheRefreshedTimeline() throws Exception {
		DefaultActivity main = mainScreen();
		ListView home = (ListView) main.findViewById(R.id.lvNewStatus);
		Status first = (Status) home.getChildAt(0).getTag();
		// The item click starts StatusDetail with the row's Status under the extra "Status", and
		// the two are compared by id.
		home.performItemClick(home.getChildAt(0), 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(StatusDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getStatusId(), ((Status) detail.getSerializableExtra("Status")).getStatusId());

		// The collect request must go out off the main thread, and the stub then holds the status
		// id among its favourites.
		clickAndWaitForToast(home.getChildAt(0).findViewById(R.id.tvCollect), "收藏成功");
		assertTrue(stub.favourites.contains(first.getStatusId()));

		main.findViewById(R.id.btnNewStatus).performClick();
		Intent compose = shadowOf(main).getNextStartedActivity();
		// The "NewStatus" tag tells SendMessage to compose a fresh status, not a reply or comment.
		assertEquals("NewStatus", compose.getStringExtra("MessageTag"));
		SendMessage send = start(SendMessage.class, compose);
		((EditText) send.findViewById(R.id.etContent)).setText("刚发的一条");
		send.findViewById(R.id.btnSend).performClick();
		waitForToast("发送成功！");
		main.findViewById(R.id.btnRefresh).performClick();
		// After the refresh, the new post is first and the collected status moves to the second
		// row, now labelled 已收藏.
		waitFor(() -> home.getChildCount() > 1 && "刚发的一条".equals(text(home.getChildAt(0), R.id.tvContent))
				&& "已收藏".equals(text(home.getChildAt(1), R.id.tvCollect)));
		// Binding position 0 into row 1's view must reset the label to 收藏, so a reused row view
		// does not keep the collected state.
		assertEquals("收藏", text(home.getAdapter().getView(0, home.getChildAt(1), home), R.id.tvCollect));
	}

	@Test
	public void longPressSwitchesListModeAndOpensTheProfile() throws Exception {
		DefaultActivity main = mainScreen();
		ListView home = (ListView) main.findViewById(R.id.lvNewStatus);
		DBHelper dbHelper = new DBHelper(main);
		// The neutral button stores text mode in the settings; headers hide once the rows are
		// drawn again.
		longPress(home, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("文字模式", dbHelper.getSetting().getStatusListShowModel());
		waitFor(() -> home.getChildAt(0).findViewById(R.id.imgHeader).getVisibility() == View.GONE);

		// The positive button restores picture mode, and the headers show again.
		longPress(home, DialogInterface.BUTTON_POSITIVE);
		assertEquals("图片模式", dbHelper.getSetting().getStatusListShowModel());
		waitFor(() -> home.getChildAt(0).findViewById(R.id.imgHeader).getVisibility() == View.VISIBLE);

		// The negative button opens the profile of the row's author.
		longPress(home, DialogInterface.BUTTON_NEGATIVE);
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(UserDetail.class.getName(), profile.getComponent().getClassName());
		assertEquals("小明", ((User) profile.getSerializableExtra("user")).getName());
	}

	@Test
	public void refreshAfterAFailedLoadShowsTheTimeline() throws Exception {
		DefaultActivity main = mainScreen();
		ListView home = (ListView) main.findViewById(R.id.lvNewStatus);
		stub.failing.add("/statuses/friends_timeline.xml");
		main.findViewById(R.id.btnRefresh).performClick();
		// While the timeline fails, the list holds a single row.
		waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() == 1);
		stub.failing.clear();
		main.findViewById(R.id.btnRefresh).performClick();
		// A Status tag on the first row shows real statuses replaced that single row.
		waitFor(() -> home.getChildCount() > 1 && home.getChildAt(0).getTag() instanceof Status);
	}
}
