package net.evsarel.app.bean;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Bound to the JSON "data" array; it starts empty when the key is absent.
 */
public class MessageList extends Entity implements ListEntity<Message> {

	@JsonProperty(value = "data")
	private List<Message> list = new ArrayList<Message>();

	@Override
	public List<Message> getList() {
		return list;
	}
}
