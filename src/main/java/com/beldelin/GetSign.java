/*
 * Wraps a signpost OAuth consumer and provider for the Sina Weibo API. Login takes two calls on
 * the same instance: RequestAccessToken gets a request token and opens the authorize page in a
 * browser, and GetAccessToken exchanges the callback's verifier for the access token and user id.
 * The consumer keeps the request token between those calls. After login, SignRequest loads a
 * stored token into the consumer, signs a POST and sends it on a new proxy-aware client.
 */
package com.beldelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.beldelin.entity.UserInfo;

import java.io.ByteArrayInputStream;
import java.net.ProxySelector;
import java.nio.charset.Charset;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

/**
 * 新浪微博OAuth认证及请求签名
 */
public class GetSign {
	/**
	 * Callers also send this as the source parameter.
	 */
	public String consumerKey;
	private CommonsHttpOAuthConsumer consumer;
	private CommonsHttpOAuthProvider provider;

	public GetSign(String consumerKey, String consumerSecret, Context context) {
		this.consumerKey = consumerKey;
		consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
		// Token requests go through a client from newClient, so they follow the system proxy too.
		provider = new CommonsHttpOAuthProvider(
				"http://api.t.sina.com.cn/oauth/request_token",
				"http://api.t.sina.com.cn/oauth/access_token",
				"http://api.t.sina.com.cn/oauth/authorize", newClient());
	}

	/**
	 * 按系统代理设置选择路由；每次请求用新的客户端，未读完的失败响应不会占住下一次请求的连接
	 */
	private static DefaultHttpClient newClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		// ProxySelector.getDefault lets each request take the platform's proxy setting for its
		// URL.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client
				.getConnectionManager().getSchemeRegistry(), ProxySelector
				.getDefault()));
		return client;
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	/**
	 * 获取未授权的Request Token，并打开授权页面，授权后返回callbackUrl
	 */
	public void RequestAccessToken(Activity activity, String callbackUrl)
			throws Exception {
		String authUrl = provider.retrieveRequestToken(consumer, callbackUrl);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
	}

	/**
	 * 用回调中的oauth_verifier换取Access Token及用户id
	 */
	public UserInfo GetAccessToken(Intent intent) throws Exception {
		// The callback URI must carry the oauth_verifier query parameter issued by the authorize
		// page.
		String verifier = intent.getData().getQueryParameter("oauth_verifier");
		provider.retrieveAccessToken(consumer, verifier);
		UserInfo user = new UserInfo();
		user.setToken(consumer.getToken());
		user.setTokenSecret(consumer.getTokenSecret());
		// The user id is read from the extra parameters of the access-token response.
		user.setUserId(provider.getResponseParameters().getFirst("user_id"));
		return user;
	}

	/**
	 * 签名并以POST发送参数，请求失败返回null
	 */
	public HttpResponse SignRequest(String token, String tokenSecret,
			String url, List params) {
		return SignRequest(token, tokenSecret, url, params, null);
	}

	/**
	 * pic不为null时以multipart发送，图片为pic部分
	 */
	public HttpResponse SignRequest(String token, String tokenSecret,
			String url, List params, byte[] pic) {
		HttpPost post = new HttpPost(url);
		try {
			if (pic == null) {
				// Without a picture, the parameters go as a UTF-8 form body.
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} else {
				MultipartEntity entity = new MultipartEntity();
				for (Object o : params) {
					NameValuePair p = (NameValuePair) o;
					entity.addPart(p.getName(), new StringBody(p.getValue(),
							Charset.forName("UTF-8")));
				}
				// The image goes as a JPEG part named pic with the file name pic.jpg, after all
				// the text parts.
				entity.addPart("pic", new InputStreamBody(
						new ByteArrayInputStream(pic), "image/jpeg", "pic.jpg"));
				post.setEntity(entity);
			}
			// The consumer is shared, so each call sets the caller's token before signing.
			consumer.setTokenWithSecret(token, tokenSecret);
			// Signing happens after the entity is set and before execution.
			consumer.sign(post);
			return newClient().execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
