/*
 * Serializable holder for one direct message: its text, the ids and screen names of both sides
 * kept as strings, and full User objects for the sender and the recipient.
 */
package com.beldelin.entity;

import java.io.Serializable;

/**
 * 私信信息，sender与recipient为发送者和接收者
 */
public class DirectMessage implements Serializable {
	private String driectMessageId;
	private String text;
	private String sender_id;
	private String recipient_id;
	private String driectMessageCreated_at;
	private String sender_screen_name;
	private String recipient_screen_name;
	/**
	 * The sender and recipient are full profiles, beside the id and name strings above.
	 */
	private User sender;
	private User recipient;

	public void setDriectMessageId(String driectMessageId) {
		this.driectMessageId = driectMessageId;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}
	public void setRecipient_id(String recipient_id) {
		this.recipient_id = recipient_id;
	}
	public void setDriectMessageCreated_at(String driectMessageCreated_at) {
		this.driectMessageCreated_at = driectMessageCreated_at;
	}
	public void setSender_screen_name(String sender_screen_name) {
		this.sender_screen_name = sender_screen_name;
	}
	public void setRecipient_screen_name(String recipient_screen_name) {
		this.recipient_screen_name = recipient_screen_name;
	}
	public User getSender() {
		return sender;
	}
	public void setSender(User sender) {
		this.sender = sender;
	}
	public void setRecipient(User recipient) {
		this.recipient = recipient;
	}
}
