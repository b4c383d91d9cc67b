/*
 * A serializable holder for a status id and two counts, commentCount and rtCount, all kept as
 * strings. Nothing is parsed or checked, so each value comes back exactly as it was set.
 */
package com.beldelin.entity;

import java.io.Serializable;

public class AboutStatusCount implements Serializable{
	private String statusId;
	private String commentCount;
	private String rtCount;
	public AboutStatusCount(){
		
	}
	public String getStatusId() {
		return statusId;
	}
	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getRtCount() {
		return rtCount;
	}
	public void setRtCount(String rtCount) {
		this.rtCount = rtCount;
	}
	
}
