/*
 * Holds one comment on a mood, with the user name, time, text and avatar number shown by
 * CommentAdapter.
 */
package com.zenmerex.data;

/**
 * 心情的一条评论
 */
public class Comment {
	private String userName;
	private String pushDate; // 评论时间
	private String info; // 评论内容
	/**
	 * Passed to CommonUtil.getHeadImg, where only "1" to "12" pick a picture.
	 */
	private String headImg; // 头像编号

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

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
}
