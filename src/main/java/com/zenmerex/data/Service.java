/*
 * Holds one topic group or service account: identity, avatar address, intro, counts, type and
 * whether the current user follows it. The type field tells the two kinds apart, and bind carries
 * the follow state.
 */
package com.zenmerex.data;

/**
 * 群（话题）或服务号
 */
public class Service {
	private int id;
	private String headImg; // 头像地址
	private String name;
	private String date; // 创建时间
	private String intro; // 简介
	/**
	 * Id of the article that introduces a service account.
	 */
	private int introId; // 服务号介绍文章id
	private int userSum; // 关注人数
	private int noteSum; // 帖子数
	/**
	 * 0 marks a group (topic) and 1 a service account.
	 */
	private int type; // 0.群 1.服务号
	/**
	 * Follow state of the current user; the list rows use it to show a follow or unfollow button.
	 */
	private boolean bind; // 当前用户是否已关注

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getIntroId() {
		return introId;
	}

	public void setIntroId(int introId) {
		this.introId = introId;
	}

	public int getUserSum() {
		return userSum;
	}

	public void setUserSum(int userSum) {
		this.userSum = userSum;
	}

	public int getNoteSum() {
		return noteSum;
	}

	public void setNoteSum(int noteSum) {
		this.noteSum = noteSum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isBind() {
		return bind;
	}

	public void setBind(boolean bind) {
		this.bind = bind;
	}
}
