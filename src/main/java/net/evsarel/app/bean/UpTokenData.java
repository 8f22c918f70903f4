/*
 * Holds four values that Jackson binds from the JSON keys domain, userid, uptoken and key, each
 * behind a plain getter and setter. Unlike the list beans, it implements Serializable directly
 * instead of extending Entity.
 */
package net.evsarel.app.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class UpTokenData  implements Serializable{
	@JsonProperty(value="domain")	
	private String domain;
	/**
	 * An absent userid leaves this int at 0.
	 */
	@JsonProperty(value="userid")
	private int userid ;
	@JsonProperty(value="uptoken")
	private String uptoken ;
	@JsonProperty(value="key")
	private String key ;
	 
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getUptoken() {
		return uptoken;
	}
	public void setUptoken(String uptoken) {
		this.uptoken = uptoken;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	
}
