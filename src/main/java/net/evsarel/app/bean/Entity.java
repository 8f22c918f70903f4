package net.evsarel.app.bean;

import java.io.Serializable;

/**
 * Base of the beans: an id and Serializable, so beans travel in intents and list caches. The JSON
 * key "id" binds through the accessors; Post maps its own key "postid".
 */
public class Entity implements Serializable {

	protected int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
