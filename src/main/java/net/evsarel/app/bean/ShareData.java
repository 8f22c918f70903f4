/*
 * Plain holder for a share, filled through setters; unlike the other beans it has no JSON mapping
 * and is not Serializable.
 */
package net.evsarel.app.bean;

/**
 * What a share hands on: text, title, image and link.
 */
public class ShareData {

	private String content;
	private String title;
	/**
	 * Image to attach to the shared content, given as a URL string.
	 */
	private String shareImageUrl;
	private String link;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getShareImageUrl() {
		return shareImageUrl;
	}
	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
}
