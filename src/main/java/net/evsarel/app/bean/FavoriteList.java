/*
 * Holds Post items bound from JSON key data behind ListEntity. Its POST_NEW, POST_HOT and
 * POST_NEIGHBOURING codes repeat the PostList constants with the same values 1, 2 and 3.
 */
package net.evsarel.app.bean;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class FavoriteList extends Entity implements ListEntity<Post> {
	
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
