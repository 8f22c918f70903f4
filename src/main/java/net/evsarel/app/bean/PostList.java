/*
 * Holds Post items from JSON key data and returns them through getList. The three static codes 1,
 * 2 and 3 name the newest, hot and nearby list kinds.
 */
package net.evsarel.app.bean;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/** 
* 短讯列表对象
*/
public class PostList extends Entity implements ListEntity<Post> {
	
	/**
	 * 最新短讯
	 */
	public static final int POST_NEW = 1;

	/**
	 * 热门短讯
	 */
	public static final int POST_HOT = 2;
	
	/**
	 * 附近短讯
	 */
	public static final int POST_NEIGHBOURING = 3;

	@JsonProperty(value = "data")
	private List<Post> list = new ArrayList<Post>();
	
	@Override
	public List<Post> getList() {
		return list;
	}

 

}
