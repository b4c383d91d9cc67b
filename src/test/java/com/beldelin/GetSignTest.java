/*
 * Checks that GetSign and the DAOs give null, not an exception, when the server can't be reached
 * or answers without a user.
 */
package com.beldelin;

import static org.junit.Assert.assertNull;

import com.beldelin.dao.StatusDao;
import com.beldelin.dao.UserDao;
import com.beldelin.entity.UserInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetSignTest extends AppTest {

	@Test
	public void unreachableServerGivesNullResponseAndNullStatuses() throws Exception {
		// Binding to port 0 takes a free port, and closing it leaves a port nothing listens on.
		// Using that port as the HTTP proxy makes every request fail to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		GetSign getSign = new GetSign("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", null);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("source", getSign.getConsumerKey()));
		String url = "http://api.t.sina.com.cn/statuses/friends_timeline.xml";
		// SignRequest gives null on a connection failure, and getStatuses passes that null on as
		// its own result.
		assertNull(getSign.SignRequest("token", "secret", url, params));
		UserInfo userInfo = new UserInfo();
		userInfo.setToken("token");
		userInfo.setTokenSecret("secret");
		assertNull(new StatusDao().getStatuses(getSign, userInfo, params, url, null));
	}

	@Test
	public void answerHoldingNoUserGivesNullUser() throws Exception {
		GetSign getSign = new GetSign("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", null);
		UserInfo userInfo = new UserInfo();
		String url = "http://api.t.sina.com.cn/account/get_privacy.xml";// 200, and no user in it
		// Both user lookups are checked, so each must handle an answer that holds no user element.
		assertNull(new UserDao().getUserByStrAndList(getSign, userInfo, new ArrayList(), url));
		assertNull(new UserDao().MakeUser(getSign, userInfo, new ArrayList(), url));
	}
}
