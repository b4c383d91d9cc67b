/*
 * Tests the signed-in user's page of the main screen and the screens it opens: profile fields;
 * list screens for own statuses, friends, followers and blocked users; a user's detail with follow
 * and block; blocking oneself from the home list; and the privacy dialog. Follow and block labels
 * change only when the API answers, so clickUntil clicks once and then waits for the expected
 * label. Checks read both the screens and the state the API stub records.
 */
package com.beldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.beldelin.entity.Status;
import com.beldelin.stubs.WeiboApiStub;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest extends AppTest {

	/** The main screen's page 3, with my profile loaded. */
	static DefaultActivity mePage() throws Exception {
		DefaultActivity main = mainScreen();
		// Page 3 of the main screen holds the profile and its menu, and the profile loads after
		// the switch.
		main.findViewById(R.id.btnContent3).performClick();
		waitFor(() -> "我自己".equals(text(main.getWindow().getDecorView(), R.id.tvSelf_UserName)));
		return main;
	}

	/** Opens entry `position` of my menu and waits for the rows of its list. */
	static UserInformation userList(DefaultActivity main, int position) {
		ListView menu = (ListView) main.findViewById(R.id.lvUserSelf);
		// Menu positions as used here: 0 my statuses, 1 friends, 2 followers, 3 blocked users, 4
		// privacy.
		menu.performItemClick(menu.getChildAt(position), position, position);
		UserInformation screen = start(UserInformation.class, shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) screen.findViewById(R.id.lvUserInformation);
		// The list ends with a footer row, so more than one child means data rows have arrived.
		waitFor(() -> list.getChildCount() > 1);
		return screen;
	}

	/**
	 * The view must be a TextView, or the cast in the wait fails. Each click toggles the relation,
	 * so the label asked for is the one the toggle should produce.
	 */
	static void clickUntil(View view, String label) {
		view.performClick();
		waitFor(() -> label.equals(((android.widget.TextView) view).getText().toString()));
	}

	@Test
	public void myProfileAndMenu() throws Exception {
		DefaultActivity main = mePage();
		View screen = main.getWindow().getDecorView();
		// These are the seeded location and description of the signed-in user.
		assertEquals("北京 海淀区", text(screen, R.id.tvSelf_Loaction));
		assertEquals("写代码的人", text(screen, R.id.tvSelf_desc));
		UserInformation statuses = userList(main, 0);
		assertEquals("我的微博", text(statuses.getWindow().getDecorView(), R.id.tvUserInformationTitle));
		ListView list = (ListView) statuses.findViewById(R.id.lvUserInformation);
		assertEquals("我的第一条微博", text(list.getChildAt(0), R.id.tvContent));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(statuses).getNextStartedActivity();
		assertEquals("我的第一条微博", ((Status) detail.getSerializableExtra("Status")).getText());

		ListView menu = (ListView) main.findViewById(R.id.lvUserSelf);
		menu.performItemClick(menu.getChildAt(4), 4, 4);
		assertEquals(PrivacySettingsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btnSelfNewStatus).performClick();
		assertEquals("NewStatus", shadowOf(main).getNextStartedActivity().getStringExtra("MessageTag"));
	}

	@Test
	public void friendsAndFollowersFollowAndUnfollow() throws Exception {
		DefaultActivity main = mePage();
		UserInformation friends = userList(main, 1);
		ListView list = (ListView) friends.findViewById(R.id.lvUserInformation);
		// The signed-in user follows 小明 and 小红, in that order, giving two rows plus the footer.
		assertEquals(3, list.getCount());
		assertEquals("小红", text(list.getChildAt(1), R.id.tvUserInformation_User_name));
		View make = list.getChildAt(1).findViewById(R.id.tvUserInformation_User_Make);
		// Clicking 取消关注 on 小红 unfollows her, and the label then offers 关注. The adapter check that
		// follows rebinds the row through getView with itself as convertView, so the label must
		// come from the adapter's updated state.
		clickUntil(make, "关注");
		assertFalse(stub.follows.contains(WeiboApiStub.ME + ">1003"));
		// scrolled off and back, the row still offers to follow again
		assertEquals("关注", text(list.getAdapter().getView(1, list.getChildAt(1), list), R.id.tvUserInformation_User_Make));
		clickUntil(make, "取消关注");
		assertTrue(stub.follows.contains(WeiboApiStub.ME + ">1003"));
		// a page shorter than the page size ends at cursor 0: scrolling asks for nothing more
		Map<String, String> last = stub.lastParams.get("/statuses/friends.xml");
		assertEquals("没有了", ((android.widget.TextView) ((android.view.ViewGroup) list.getChildAt(2)).getChildAt(1)).getText().toString());
		list.setSelection(2);
		// Runs what the scroll posted to the main looper before checking for a request.
		shadowOf(Looper.getMainLooper()).idle();
		// Compared by reference: the stub stores a fresh map for every request, so the same map
		// means no new friends.xml request was made.
		assertTrue(last == stub.lastParams.get("/statuses/friends.xml"));

		UserInformation followers = userList(main, 2);
		ListView fans = (ListView) followers.findViewById(R.id.lvUserInformation);
		// 小明 and 路人甲 follow the signed-in user. 小明 is already followed back, so his row offers
		// 取消关注; 路人甲 is not, so following him adds the edge 1001>1004.
		assertEquals("小明", text(fans.getChildAt(0), R.id.tvUserInformation_User_name));
		assertEquals("取消关注", text(fans.getChildAt(0), R.id.tvUserInformation_User_Make));
		assertEquals("路人甲", text(fans.getChildAt(1), R.id.tvUserInformation_User_name));
		clickUntil(fans.getChildAt(1).findViewById(R.id.tvUserInformation_User_Make), "取消关注");
		assertTrue(stub.follows.contains(WeiboApiStub.ME + ">1004"));

		// an answer that comes after its row was reused for another user leaves that user's label
		View row = list.getChildAt(0);
		int shown = ShadowToast.shownToastCount();
		row.findViewById(R.id.tvUserInformation_User_Make).performClick();
		list.getAdapter().getView(1, row, list);
		// The toast marks that the answer for 小明 has come back.
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("取消关注", text(row, R.id.tvUserInformation_User_Make));
	}

	@Test
	public void profileFollowBlockAndTheBlockList() throws Exception {
		DefaultActivity main = mePage();
		UserInformation friends = userList(main, 1);
		ListView list = (ListView) friends.findViewById(R.id.lvUserInformation);
		list.performItemClick(list.getChildAt(1), 1, 1);
		UserDetail detail = start(UserDetail.class, shadowOf(friends).getNextStartedActivity());
		View screen = detail.getWindow().getDecorView();
		waitFor(() -> screen.findViewById(R.id.llUserDetail_Content).getVisibility() == View.VISIBLE);
		assertEquals("小红", text(screen, R.id.tvUserDetail_UserName));
		// The seeded gender f is shown as 女.
		assertEquals("女", text(screen, R.id.tvUserDetail_Sex));
		assertEquals("已关注", text(screen, R.id.tvUserDetail_ShowIsFriend));
		clickUntil(screen.findViewById(R.id.tvUserDetail_IsFriend), "添加关注");
		assertEquals("没有关注", text(screen, R.id.tvUserDetail_ShowIsFriend));
		clickAndWaitForToast(screen.findViewById(R.id.tvUserDetail_block), "添加成功！要想移除黑名单,请在我的资料中移除");
		// Blocking also dropped the follow, and the stub refuses to follow a blocked user, so the
		// app shows its failure toast and the label stays 添加关注.
		screen.findViewById(R.id.tvUserDetail_IsFriend).performClick();
		waitForToast("操作失败！可能该用户已加入黑名单！\n\r请在我的资料中移除");
		assertEquals("添加关注", text(screen, R.id.tvUserDetail_IsFriend));

		UserInformation blocked = userList(main, 3);
		ListView blocks = (ListView) blocked.findViewById(R.id.lvUserInformation);
		assertEquals("小红", text(blocks.getChildAt(0), R.id.tvUserInformation_User_name));
		View make = blocks.getChildAt(0).findViewById(R.id.tvUserInformation_User_Make);
		// The first click unblocks 小红 and the label offers 加入黑名单 again. The next click blocks her
		// once more, and the last one unblocks her.
		clickUntil(make, "加入黑名单");
		assertTrue(stub.blocks.isEmpty());
		clickUntil(make, "移出黑名单");
		assertEquals(1, stub.blocks.size());
		clickUntil(make, "加入黑名单");
		blocked.findViewById(R.id.btnUserInformationRefresh).performClick();
		// With 小红 unblocked, a refresh leaves only the footer row.
		waitFor(() -> blocks.getCount() == 1);
	}

	@Test
	public void blockingOneselfIsRefused() throws Exception {
		DefaultActivity main = mainScreen();
		ListView home = (ListView) main.findViewById(R.id.lvNewStatus);
		// Row 3 is the signed-in user's own status, the oldest of the four. The child index is
		// taken relative to the first visible position because setSelection may scroll.
		home.setSelection(3);
		waitFor(() -> "我自己".equals(text(home.getChildAt(3 - home.getFirstVisiblePosition()), R.id.tvUserName)));
		home.getChildAt(3 - home.getFirstVisiblePosition()).findViewById(R.id.imgHeader).performClick();
		UserDetail detail = start(UserDetail.class, shadowOf(main).getNextStartedActivity());
		waitFor(() -> detail.findViewById(R.id.llUserDetail_Content).getVisibility() == View.VISIBLE);
		assertEquals("我自己", text(detail.getWindow().getDecorView(), R.id.tvUserDetail_UserName));
		detail.findViewById(R.id.tvUserDetail_block).performClick();
		// The toast is read at once, without waiting, and no block is recorded: the app refuses
		// before any answer.
		assertEquals("不能添加自己！", ShadowToast.getTextOfLatestToast());
		assertTrue(stub.blocks.isEmpty());
	}

	@Test
	public void privacyChecksComeFromTheServerAndAreSaved() throws Exception {
		mePage();
		// Cleared before the screen starts and checked again once the dialog is up, so loading the
		// privacy settings must not have set it.
		requestOnMainThread = false;
		PrivacySettingsActivity privacy = start(PrivacySettingsActivity.class, new Intent());
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		assertFalse(requestOnMainThread);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Lets the dialog lay out its list before the checked positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView checks = dialog.getListView();
		// The seeded values are comment 0, dm 0, real_name 1, geo 0 and badge -1. Only a 0 checks
		// a box, so positions 2 and 4 are unchecked.
		boolean[] expected = { true, true, false, true, false };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], checks.getCheckedItemPositions().get(i));
		}
		checks.performItemClick(checks.getChildAt(2), 2, 2);// real name on
		clickAndWaitForToast(dialog.getButton(DialogInterface.BUTTON_POSITIVE), "设置成功！");
		// The request uses different names from the fetch, message and realname, which the stub
		// maps back to dm and real_name. Checking position 2 sends realname 0, while badge goes
		// out as -1.
		Map<String, String> sent = stub.lastParams.get("/account/update_privacy.xml");
		assertEquals("0", sent.get("comment"));
		assertEquals("0", sent.get("message"));
		assertEquals("0", sent.get("realname"));
		assertEquals("0", sent.get("geo"));
		assertEquals("-1", sent.get("badge"));
		assertTrue(privacy.isFinishing());

		// Keeps the first dialog so the wait can tell the next screen's dialog from it.
		AlertDialog shown = dialog;
		PrivacySettingsActivity cancelled = start(PrivacySettingsActivity.class, new Intent());
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != shown);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());

		stub.failing.add("/account/get_privacy.xml");
		PrivacySettingsActivity failed = start(PrivacySettingsActivity.class, new Intent());
		// When the fetch fails, the screen shows a toast and finishes instead of showing the
		// dialog.
		waitForToast("获取隐私设置失败！");
		assertTrue(failed.isFinishing());
	}
}
