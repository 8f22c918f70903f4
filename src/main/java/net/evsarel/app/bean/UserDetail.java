package net.evsarel.app.bean;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A whole user/getDetail answer: result and data.user.
 */
public class UserDetail extends ResultDetail {

	@JsonProperty(value = "data")
	private UserUpdateInfo data;

	/**
	 * Null when the answer carries no user.
	 */
	@JsonIgnore
	public User getUser() {
		return data == null ? null : data.getUser();
	}
}
