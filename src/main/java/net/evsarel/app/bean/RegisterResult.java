package net.evsarel.app.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A whole answer that may hand out an upload key and token (user/reg, post/publish).
 */
public class RegisterResult extends ResultDetail {

	@JsonProperty(value = "data")
	private UpTokenData data;

	public UpTokenData getData() {
		return data;
	}
	public void setData(UpTokenData data) {
		this.data = data;
	}
}
