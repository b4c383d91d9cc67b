/*
 * Covers Login's OAuth flow against the stub. A first start opens the authorize page in a browser,
 * and the callback saves the user and default settings, then starts DefaultActivity. A later start
 * skips authorization. A failure at the request-token or access-token step shows a toast and
 * finishes Login.
 */
package com.beldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beldelin.dao.DBHelper;
import com.beldelin.entity.UserInfo;
import com.beldelin.stubs.WeiboApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	@Test
	public void firstStartAuthorizesAndSecondStartGoesStraightToTheMainScreen() throws Exception {
		ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
		// peek leaves the browser intent queued, so authorize can still take it.
		assertEquals(Intent.ACTION_VIEW, shadowOf(login.get()).peekNextStartedActivity().getAction());
		authorize(login);
		assertEquals(DefaultActivity.class.getName(),
				shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
		DBHelper dbHelper = new DBHelper(login.get());
		UserInfo user = dbHelper.getUserInfoByShared();
		assertEquals(WeiboApiStub.ME, user.getUserId());
		assertNotNull(user.getToken());
		assertNotNull(user.getTokenSecret());
		// Exactly one account is stored after the first sign-in.
		assertEquals(1, dbHelper.getByShared().size());
		// Both the status list and the comment list start in picture mode.
		assertEquals("图片模式", dbHelper.getSetting().getStatusListShowModel());
		assertEquals("图片模式", dbHelper.getSetting().getCommentListShowModel());

		// The second start finds the saved user and goes straight to the main screen, with no
		// browser step.
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(DefaultActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void failedAuthorizationIsShownAndClosesLoginForANewTry() throws Exception {
		// When the request-token step fails, Login stops before any browser page is opened.
		stub.failing.add("/oauth/request_token");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("连接新浪微博失败，请检查网络后重试！", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());

		// Only the access-token step fails this time, so the authorize page still opens but the
		// callback fails.
		stub.failing.add("/oauth/access_token");
		stub.failing.remove("/oauth/request_token");
		ActivityController<Login> again = Robolectric.buildActivity(Login.class).setup();
		authorize(again);
		assertEquals("授权失败，请重新登录！", ShadowToast.getTextOfLatestToast());
		assertTrue(again.get().isFinishing());
		// No main screen is started after a failed callback.
		assertNull(shadowOf(again.get()).getNextStartedActivity());
	}
}
