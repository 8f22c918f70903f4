/*
 * Jackson-bound private message with a sender, text and time string; MessageAdapter shows each one
 * as a row and tolerates a null sender.
 */
package net.evsarel.app.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 小纸条（私信）
 */
public class Message extends Entity {

	@JsonProperty(value = "sender")
	private User sender;
	@JsonProperty(value = "content")
	private String content;
	/**
	 * Kept as the server's string and shown as a relative label.
	 */
	@JsonProperty(value = "time")
	private String time;

	public User getSender() {
		return sender;
	}
	public void setSender(User sender) {
		this.sender = sender;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
