package net.evsarel.app.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A whole login answer: result and data.user.
 */
public class LoginBean extends ResultDetail {

	@JsonProperty(value = "data")
	private UserUpdateInfo data;

	public UserUpdateInfo getData() {
		return data;
	}
	public void setData(UserUpdateInfo data) {
		this.data = data;
	}
}
