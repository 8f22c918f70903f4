/*
 * Jackson binds the JSON object under key post into the Post held as paper.
 */
package net.evsarel.app.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class PostDetail extends Entity {
	@JsonProperty(value = "post")
	private Post paper;

	public Post getPaper() {
		return paper;
	}

	public void setPaper(Post paper) {
		this.paper = paper;
	}

 
	 
}
