/*
 * Jackson binds the JSON key isExist to this single boolean, which stays false when the key is
 * absent.
 */
package net.evsarel.app.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class CheckNickNameData implements Serializable {
	@JsonProperty(value="isExist")
	private boolean isExist;

	public boolean isExist() {
		return isExist;
	}

	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}
	
	}
