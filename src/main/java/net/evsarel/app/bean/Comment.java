/*
 * Jackson-bound comment on a post: the id from Entity, the post id, text, floor number, author and
 * a time string, of which CommentAdapter shows floor, author, content and time.
 */
package net.evsarel.app.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 评论
 */
public class Comment extends Entity {

	@JsonProperty(value = "postid")
	private int postid;
	@JsonProperty(value = "content")
	private String content;
	/**
	 * Floor number used as the row's position label, e.g. 3 becomes 3楼.
	 */
	@JsonProperty(value = "floor")
	private int floor;
	@JsonProperty(value = "author")
	private User author;
	/**
	 * Kept as the server's string; the adapter turns it into a relative label.
	 */
	@JsonProperty(value = "time")
	private String time;

	public int getPostid() {
		return postid;
	}
	public void setPostid(int postid) {
		this.postid = postid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getFloor() {
		return floor;
	}
	public void setFloor(int floor) {
		this.floor = floor;
	}
	public User getAuthor() {
		return author;
	}
	public void setAuthor(User author) {
		this.author = author;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
