package net.evsarel.app.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A whole server answer read for its result only.
 */
public class ResultDetail implements Serializable {

	@JsonProperty(value = "result")
	private Result result;

	public Result getResult() {
		return result;
	}
	public void setResult(Result result) {
		this.result = result;
	}
}
