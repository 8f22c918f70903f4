/*
 * Jackson fills the list from JSON key data, and getList returns that same list, which starts
 * empty.
 */
package net.evsarel.app.bean;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class CommentList extends Entity implements ListEntity<Comment> {
	@JsonProperty(value="data")
	private List<Comment> list = new ArrayList<Comment>();

	@Override
	public List<Comment> getList() {
		return list;
	}
	
	
}
