/*
 * Contract for serializable beans whose items, each an Entity, come from getList.
 */
package net.evsarel.app.bean;

import java.io.Serializable;
import java.util.List;

public interface ListEntity<T extends Entity> extends Serializable {

	public List<T> getList();

}
