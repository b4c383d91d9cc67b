/*
 * A plain holder for five privacy values: comment, real_name, dm, geo and badge. Unlike
 * AboutStatusCount and AppSetting it is not Serializable, and every field is null until its setter
 * runs.
 */
package com.beldelin.entity;

public class PrivacySettings {
	private String comment;
	private String real_name;
	private String dm;
	private String geo;
	private String badge;
	
	public PrivacySettings(){
		
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDm() {
		return dm;
	}

	public void setDm(String dm) {
		this.dm = dm;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getGeo() {
		return geo;
	}

	public void setGeo(String geo) {
		this.geo = geo;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}
	
	
}
