/*
 * Holds one signed-in user's id together with the OAuth token and token secret. The tests set the
 * token and secret as a pair before signing a request with them.
 */
package com.beldelin.entity;

import java.io.Serializable;

/**
 * 登录用户：用户id及OAuth访问令牌，序列化保存在weibo.xml中
 */
public class UserInfo implements Serializable {
	private String userId;
	private String token;
	private String tokenSecret;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getTokenSecret() {
		return tokenSecret;
	}
	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}
}
