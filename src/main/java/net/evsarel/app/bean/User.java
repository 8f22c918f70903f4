/*
 * Jackson model of a user as the server sends it, with the id from Entity. AppContext stores the
 * logged-in user as JSON, and the adapters read nickname, head picture, gender and id. Gender is
 * an int compared with the male and female constants, and getGenderText is excluded from JSON so
 * it is never written as a property.
 */
package net.evsarel.app.bean;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 用户
 */
public class User extends Entity {
	/**
	 * Values of gender: 0 male, 1 female.
	 */
	public final static int male = 0;
	public final static int female = 1;

	@JsonProperty(value = "nickname")
	private String nickName;
	@JsonProperty(value = "gender")
	private int gender;
	@JsonProperty(value = "password")
	private String password;
	@JsonProperty(value = "phone")
	private String phone;
	/**
	 * Head picture URL the adapters pass to AvatarView.
	 */
	@JsonProperty(value = "headpic")
	private String headpic;
	@JsonProperty(value = "birthday")
	private String birthday;
	/**
	 * Bound to the lowercase key hometown.
	 */
	@JsonProperty(value = "hometown")
	private String homeTown;
	@JsonProperty(value = "location")
	private String location;
	@JsonProperty(value = "job")
	private String job;
	@JsonProperty(value = "regtime")
	private String regtime;
	/**
	 * 1 when the logged-in user follows this user, 2 when blacklisted, else 0.
	 */
	@JsonProperty(value = "relationtype")
	private int relationType;

	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getHeadpic() {
		return headpic;
	}
	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getHomeTown() {
		return homeTown;
	}
	public void setHomeTown(String homeTown) {
		this.homeTown = homeTown;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getRegtime() {
		return regtime;
	}
	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}
	public int getRelationType() {
		return relationType;
	}
	public void setRelationType(int relationType) {
		this.relationType = relationType;
	}

	/**
	 * 性别的文字：男 或 女
	 */
	@JsonIgnore
	public String getGenderText() {
		// Only 0 gives 男; every other value, not just female, gives 女.
		return gender == male ? "男" : "女";
	}
}
