/*
 * A serializable holder for two display-mode strings, one for status lists and one for comment
 * lists. Values are stored and returned unchanged, and both are null until set.
 */
package com.beldelin.entity;

import java.io.Serializable;

public class AppSetting implements Serializable{
	private String statusListShowModel;
	private String commentListShowModel;
	public AppSetting() {
		
	}
	public String getCommentListShowModel() {
		return commentListShowModel;
	}
	public void setCommentListShowModel(String commentListShowModel) {
		this.commentListShowModel = commentListShowModel;
	}
	public String getStatusListShowModel() {
		return statusListShowModel;
	}
	public void setStatusListShowModel(String statusListShowModel) {
		this.statusListShowModel = statusListShowModel;
	}
	
	
}
