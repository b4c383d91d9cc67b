/*
 * Serializable holder for one post. Every scalar field is kept as text, so callers parse ids,
 * flags and dates themselves. It nests its author, the reposted post when there is one, and its
 * counters in AboutStatusCount. Being Serializable lets DefaultActivity pass it as the Status
 * extra to the detail screen.
 */
package com.beldelin.entity;

import java.io.Serializable;

/**
 * 微博信息，字段为接口返回的文本
 */
public class Status implements Serializable {
	/**
	 * SendMessage sends this as id for reposts, comments and replies.
	 */
	private String statusId;
	private String statusCreated_at;
	private String text;
	private String source;
	/**
	 * The favorite flag is kept as the API's text, so compare it as a string.
	 */
	private String favorited;
	private String truncated;
	private String geo;
	private String in_reply_to_status_id;
	private String in_reply_to_user_id;
	private String in_reply_to_screen_name;
	private String mid;
	/**
	 * The three picture fields hold URLs for different sizes of the same image, and each may be
	 * null when the post has no picture.
	 */
	private String thumbnail_pic;
	private String bmiddle_pic;
	private String original_pic;
	private User user;
	/**
	 * A repost holds the original post here, which is itself a full Status with its own user.
	 */
	private Status retweeted_status;
	/**
	 * The counters are kept in a separate object and may be null if they were not loaded.
	 */
	private AboutStatusCount aboutStatusCount;

	public String getStatusId() {
		return statusId;
	}
	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}
	public String getStatusCreated_at() {
		return statusCreated_at;
	}
	public void setStatusCreated_at(String statusCreated_at) {
		this.statusCreated_at = statusCreated_at;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getFavorited() {
		return favorited;
	}
	public void setFavorited(String favorited) {
		this.favorited = favorited;
	}
	public void setTruncated(String truncated) {
		this.truncated = truncated;
	}
	public void setGeo(String geo) {
		this.geo = geo;
	}
	public void setIn_reply_to_status_id(String in_reply_to_status_id) {
		this.in_reply_to_status_id = in_reply_to_status_id;
	}
	public void setIn_reply_to_user_id(String in_reply_to_user_id) {
		this.in_reply_to_user_id = in_reply_to_user_id;
	}
	public void setIn_reply_to_screen_name(String in_reply_to_screen_name) {
		this.in_reply_to_screen_name = in_reply_to_screen_name;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getThumbnail_pic() {
		return thumbnail_pic;
	}
	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}
	public String getBmiddle_pic() {
		return bmiddle_pic;
	}
	public void setBmiddle_pic(String bmiddle_pic) {
		this.bmiddle_pic = bmiddle_pic;
	}
	public String getOriginal_pic() {
		return original_pic;
	}
	public void setOriginal_pic(String original_pic) {
		this.original_pic = original_pic;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public Status getRetweeted_status() {
		return retweeted_status;
	}
	public void setRetweeted_status(Status retweeted_status) {
		this.retweeted_status = retweeted_status;
	}
	public AboutStatusCount getAboutStatusCount() {
		return aboutStatusCount;
	}
	public void setAboutStatusCount(AboutStatusCount aboutStatusCount) {
		this.aboutStatusCount = aboutStatusCount;
	}
}
