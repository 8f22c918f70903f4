package net.evsarel.app.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The "data" object of the answers that carry a user: {"user": {...}}.
 */
public class UserUpdateInfo implements Serializable {

	@JsonProperty(value = "user")
	private User user;

	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
