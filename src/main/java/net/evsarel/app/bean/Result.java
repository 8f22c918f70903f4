/*
 * Status part of a server answer: a numeric code and a message, reached through ResultDetail and
 * its subclasses.
 */
package net.evsarel.app.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The "result" object of every server answer; msgCode 1 is success.
 */
public class Result implements Serializable {

	@JsonProperty(value = "msgCode")
	private int msgCode;
	@JsonProperty(value = "message")
	private String message;

	/**
	 * Any code other than 1 is a failure, including a missing key, which leaves msgCode at 0.
	 */
	public boolean OK() {
		return msgCode == 1;
	}

	public int getMsgCode() {
		return msgCode;
	}
	public void setMsgCode(int msgCode) {
		this.msgCode = msgCode;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
