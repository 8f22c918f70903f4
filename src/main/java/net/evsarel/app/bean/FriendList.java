package net.evsarel.app.bean;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Bound to the JSON "data" array; it starts empty when the key is absent.
 */
public class FriendList extends Entity implements ListEntity<User> {

	@JsonProperty(value = "data")
	private List<User> list = new ArrayList<User>();

	@Override
	public List<User> getList() {
		return list;
	}
}
