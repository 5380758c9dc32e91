/*
 * Holds one mood post along with its author's details, counts and the current user's state, and is
 * Serializable so it can travel in an Intent extra. Every field is a plain value, so serialization
 * copies all of them.
 */
package com.zenmerex.data;

import java.io.Serializable;

/**
 * 心情（帖子）数据，也用来传递用户信息；随 Intent 传递，所以可序列化
 */
public class Mood implements Serializable {
	/**
	 * A fixed version id, so instances serialized and read back by the same build stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id; // 心情id
	private String headImg; // 头像编号
	private String userName;
	private String pushDate; // 发布时间
	/**
	 * CommonUtil.getSexImg treats 2 as female and any other value as male.
	 */
	private int sex; // 1.男 2.女
	private int age;
	private String mood; // 心情内容
	private String moodLabel; // 心情标签
	private String worryLabel; // 心事标签
	private int userId;
	private int comment; // 评论数
	private int enjoy; // 关注数
	private int hug; // 抱抱数
	/**
	 * Kept as text, not a number, so it is shown as received.
	 */
	private String distance; // 距离(km)
	private int look; // 查看数
	/**
	 * Controls whether tapping the avatar or name opens the user's detail page.
	 */
	private boolean isJump; // 点击头像/名字是否跳转到个人详情
	/**
	 * With hasHug below, this marks whether the current user has already acted, separately from
	 * the enjoy and hug counts.
	 */
	private boolean hasAttention; // 当前用户是否已关注
	private boolean hasHug; // 当前用户是否已抱抱
	/**
	 * Has only a getter here, so it keeps whatever value the instance was given when it was built.
	 */
	private boolean isHide; // 是否隐藏抱抱/关注/评论

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPushDate() {
		return pushDate;
	}

	public void setPushDate(String pushDate) {
		this.pushDate = pushDate;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getMoodLabel() {
		return moodLabel;
	}

	public void setMoodLabel(String moodLabel) {
		this.moodLabel = moodLabel;
	}

	public String getWorryLabel() {
		return worryLabel;
	}

	public void setWorryLabel(String worryLabel) {
		this.worryLabel = worryLabel;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getEnjoy() {
		return enjoy;
	}

	public void setEnjoy(int enjoy) {
		this.enjoy = enjoy;
	}

	public int getHug() {
		return hug;
	}

	public void setHug(int hug) {
		this.hug = hug;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getLook() {
		return look;
	}

	public void setLook(int look) {
		this.look = look;
	}

	public boolean getIsJump() {
		return isJump;
	}

	public void setIsJump(boolean isJump) {
		this.isJump = isJump;
	}

	public boolean getHasAttention() {
		return hasAttention;
	}

	public void setHasAttention(boolean hasAttention) {
		this.hasAttention = hasAttention;
	}

	public boolean getHasHug() {
		return hasHug;
	}

	public void setHasHug(boolean hasHug) {
		this.hasHug = hasHug;
	}

	/**
	 * Read through getIsHide rather than isHide, following the getter names of the other boolean
	 * flags in this class.
	 */
	public boolean getIsHide() {
		return isHide;
	}
}
