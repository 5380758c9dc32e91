/*
 * Holds one service-account message row, with public fields that also have getters.
 */
package com.zenmerex.data;

/**
 * 服务号消息列表的一行
 */
public class MsgServerBean {
	public int headRes; // 头像资源id
	public String time;
	/**
	 * Holds the display text for the row, the account and message title, not a numeric id.
	 */
	public String serverId; // 服务号及消息标题

	public int getHeadRes() {
		return headRes;
	}

	public String getTime() {
		return time;
	}

	public String getServerId() {
		return serverId;
	}
}
