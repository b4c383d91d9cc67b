/*
 * Serializable profile of one user. Every field, counts and flags included, is a string, so
 * numeric or true/false use needs parsing by the caller. DefaultActivity's profile page shows
 * name, location, description and the profile image. Being Serializable lets a User travel inside
 * a Status or Comment passed in an Intent.
 */
package com.beldelin.entity;

import java.io.Serializable;

/**
 * 微博用户信息，字段为接口返回的文本；status为其最新一条微博
 */
public class User implements Serializable {
	/**
	 * This is the same id form that the profile request sends as user_id.
	 */
	private String userId;
	private String screen_name;
	private String name;
	private String province;
	private String city;
	private String location;
	private String description;
	private String url;
	/**
	 * DBHelper.bindImage loads the head picture from this URL.
	 */
	private String profile_image_url;
	private String domain;
	private String gender;
	/**
	 * The counts are kept as text, for example "120", and are not parsed here.
	 */
	private String followers_count;
	private String friends_count;
	private String statuses_count;
	private String favourites_count;
	/**
	 * The creation time is the API's text, unparsed.
	 */
	private String userCreated_at;
	private String following;
	/**
	 * following, verified and geo_enabled are flags kept as text, not booleans.
	 */
	private String verified;
	private String all_all_act_msg;
	private String geo_enabled;
	/**
	 * The user's latest post; since a Status holds its own User, the two types nest inside each
	 * other.
	 */
	private Status status;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getScreen_name() {
		return screen_name;
	}
	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getProfile_image_url() {
		return profile_image_url;
	}
	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getFollowers_count() {
		return followers_count;
	}
	public void setFollowers_count(String followers_count) {
		this.followers_count = followers_count;
	}
	public String getFriends_count() {
		return friends_count;
	}
	public void setFriends_count(String friends_count) {
		this.friends_count = friends_count;
	}
	public String getStatuses_count() {
		return statuses_count;
	}
	public void setStatuses_count(String statuses_count) {
		this.statuses_count = statuses_count;
	}
	public String getFavourites_count() {
		return favourites_count;
	}
	public void setFavourites_count(String favourites_count) {
		this.favourites_count = favourites_count;
	}
	public String getUserCreated_at() {
		return userCreated_at;
	}
	public void setUserCreated_at(String userCreated_at) {
		this.userCreated_at = userCreated_at;
	}
	public String getFollowing() {
		return following;
	}
	public void setFollowing(String following) {
		this.following = following;
	}
	public String getVerified() {
		return verified;
	}
	public void setVerified(String verified) {
		this.verified = verified;
	}
	public String getAll_all_act_msg() {
		return all_all_act_msg;
	}
	public void setAll_all_act_msg(String all_all_act_msg) {
		this.all_all_act_msg = all_all_act_msg;
	}
	public String getGeo_enabled() {
		return geo_enabled;
	}
	public void setGeo_enabled(String geo_enabled) {
		this.geo_enabled = geo_enabled;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
}
