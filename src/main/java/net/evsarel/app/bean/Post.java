/*
 * Represents one post as Jackson deserializes it from JSON, with int code constants for anonymity,
 * content type, like state and favorite state. Annotated fields take the named JSON key, which
 * sometimes differs from the Java name: postid fills id, author fills user and iscollected fills
 * favoite. Fields without annotations bind through their accessors under the bean property name.
 * Every accessor just stores or returns its field, with no validation or conversion.
 */
package net.evsarel.app.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 短讯
 * 
 */

public class Post extends Entity {
	// 是否匿名
	public final static int noanonymous = 0; // 否
	public final static int anonymous = 1; // 是
	// 短讯类型
		public final static int post_type_text = 1; // 文字
		/**
		 * Type codes run from 1 to 4, so 0, the default for an int, matches none of them.
		 */
		public final static int post_type_photo = 2; // 图文
		public final static int post_type_audio = 3; // 音频
		public final static int post_type_vido = 4; // 视频

	// 是否喜欢
	public final static int unlike = 0; // 不喜欢
	public final static int liked = 1; // 喜欢

	// 是否收藏
	public final static int favoited = 1; // 收藏

	/**
	 * The no-argument constructor lets Jackson create the bean before it sets any fields.
	 */
	public Post() {
	}
	 
	/**
	 * Bound from iscollected. Here favoited is 1, and a missing key leaves 0.
	 */
	@JsonProperty(value = "iscollected")
	private int favoite;

	
	private int colorIndex;
	private String bbName;
	private String bbMobile;
	/**
	 * JSON key postid lands here, and the overridden getId and setId expose it as the Entity id.
	 */
	@JsonProperty(value = "postid")
	private int id;
	
	@JsonProperty(value = "imageurl")
	private String imageurl;
	/**
	 * The Java name audioUrl differs from its JSON key audiourl, so binding depends on this
	 * annotation.
	 */
	@JsonProperty(value = "audiourl")
	private String audioUrl;  
 
	private String title;
	@JsonProperty(value = "theme")
	private String theme;

	@JsonProperty(value = "content")
	private String content;
	
	/**
	 * The nested author object is deserialized into a User and stays null if the key is absent.
	 */
	@JsonProperty(value="author")
	private User user;
	private String tag;
	private String apassedtime;
	@JsonProperty(value = "nickname")
	private String nickname;
	@JsonProperty(value = "addtime")
	private String addtime;
	@JsonProperty(value = "commenttime")
	private String commenttime;
	@JsonProperty(value = "location")
	private String location;
	/**
	 * Coordinates are primitive doubles, so a missing value reads as 0.0 and cannot be told apart
	 * from a real zero.
	 */
	@JsonProperty(value = "longitude")
	private double longitude;
	@JsonProperty(value = "latitude")
	private double latitude;
	@JsonProperty(value = "isanonymous")
	private int isanonymous; 
	/**
	 * uptime is an int, unlike the String addtime and commenttime fields.
	 */
	@JsonProperty(value = "uptime")
	private int uptime;
	/**
	 * attachmenttype is a String and is kept apart from the int postType.
	 */
	private String attachmenttype;
	/**
	 * 短讯类型：文字、图文、音频、视频
	 */
	private int postType;
	/**
	 * 是否点赞
	 */
	private int likeStatus;

	
	
	/**
	 * These fields carry no annotation and bind under their own lowercase names through the
	 * accessors below.
	 */
	private  String attachmenturl;
	private String collecttime;
	private String upassedtime;
 
	private String userpassed;
	private String iscream;
	private String downtime;
	
	
	public String getBbName() {
		return bbName;
	}
	public void setBbName(String bbName) {
		this.bbName = bbName;
	}
	 
	 
	public String getBbMobile() {
		return bbMobile;
	}
	public void setBbMobile(String bbMobile) {
		this.bbMobile = bbMobile;
	}
	public int getColorIndex() {
		return colorIndex;
	}
	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}
	/**
	 * Overrides the Entity accessors, so code that handles any Entity reads and writes this
	 * postid-bound field.
	 */
	@Override
	public int getId() {
		return id;
	}
	@Override
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	 
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	 
	/**
	 * Returns the User built from the author key, or null when none was bound.
	 */
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	 
	public int getUptime() {
		return uptime;
	}
	public void setUptime(int uptime) {
		this.uptime = uptime;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getCommenttime() {
		return commenttime;
	}
	public void setCommenttime(String commenttime) {
		this.commenttime = commenttime;
	}
 
	public int getIsanonymous() {
		return isanonymous;
	}
	public void setIsanonymous(int isanonymous) {
		this.isanonymous = isanonymous;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	/**
	 * postType and likeStatus have no JSON annotation, so they bind under their bean names.
	 */
	public int getPostType() {
		return postType;
	}
	public void setPostType(int postType) {
		this.postType = postType;
	}
	public int getLikeStatus() {
		return likeStatus;
	}
	public void setLikeStatus(int likeStatus) { 
		this.likeStatus = likeStatus;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getUpassedtime() {
		return upassedtime;
	}
	public void setUpassedtime(String upassedtime) {
		this.upassedtime = upassedtime;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
 
	public String getUserpassed() {
		return userpassed;
	}
	public void setUserpassed(String userpassed) {
		this.userpassed = userpassed;
	}

	public String getCollecttime() {
		return collecttime;
	}

	public void setCollecttime(String collecttime) {
		this.collecttime = collecttime;
	}
	public String getApassedtime() {
		return apassedtime;
	}
	public void setApassedtime(String apassedtime) {
		this.apassedtime = apassedtime;
	}
 
	public String getAttachmenturl() {
		return attachmenturl;
	}
	public void setAttachmenturl(String attachmenturl) {
		this.attachmenturl = attachmenturl;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
 

	/**已讯状态**/
	public String getIscream() {
		return iscream;
	}
	public void setIscream(String iscream) {
		this.iscream = iscream;
	}
	public String getDowntime() {
		return downtime;
	}
	public void setDowntime(String downtime) {
		this.downtime = downtime;
	}
	public String getAttachmenttype() {
		return attachmenttype;
	}
	public void setAttachmenttype(String attachmenttype) {
		this.attachmenttype = attachmenttype;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	/**
	 * The accessors use the name favoite, while the JSON key iscollected comes from the field
	 * annotation.
	 */
	public int getFavoite() {
		return favoite;
	}
	public void setFavoite(int favoite) {
		this.favoite = favoite;
	}
 
	 
	
	/**
	 * Delegates to the superclass, so this method adds no Post field values to the text.
	 */
	@Override
	public String toString() { 
		return super.toString();
	}
}
