/*
 * Serializable holder for one comment: its author, the post it is on, and the comment it replies
 * to. Being Serializable lets it travel in an Intent extra, as SendMessage reads it.
 */
package com.beldelin.entity;

import java.io.Serializable;

/**
 * 评论信息，status为被评论的微博，reply_comment为所回复的评论
 */
public class Comment implements Serializable {
	/**
	 * SendMessage sends this as cid when replying.
	 */
	private String commentId;
	private String commentCreated_at;
	private String text;
	private String source;
	private String favorited;
	private String truncated;
	private User user;
	private Status status;
	/**
	 * The same type nests here, so replies form a chain of Comment objects.
	 */
	private Comment reply_comment;

	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public String getCommentCreated_at() {
		return commentCreated_at;
	}
	public void setCommentCreated_at(String commentCreated_at) {
		this.commentCreated_at = commentCreated_at;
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
	public void setFavorited(String favorited) {
		this.favorited = favorited;
	}
	public void setTruncated(String truncated) {
		this.truncated = truncated;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	public void setReply_comment(Comment reply_comment) {
		this.reply_comment = reply_comment;
	}
}
