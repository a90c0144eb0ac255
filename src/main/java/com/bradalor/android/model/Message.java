package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A private message. In the inbox list each one stands for its whole thread.
 */
public class Message {

	/**
	 * Both user ids, smaller first, for example "7-42".
	 */
	@Expose
	@SerializedName("thread_id")
	private String threadId;

	@Expose
	@SerializedName("sender")
	private User sender;

	@Expose
	@SerializedName("receiver")
	private User receiver;

	@Expose
	@SerializedName("text")
	private String text;

	/**
	 * Epoch seconds.
	 */
	@Expose
	@SerializedName("created_at")
	private long createdAt;

	public Message() {
	}

	public String getThreadId() {
		return threadId;
	}

	public User getSender() {
		return sender;
	}

	public User getReceiver() {
		return receiver;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}
}
