/*
 * Holds one friend-request row for MsgApplyAdapter, whose userId field is shown as the request
 * text.
 */
package com.zenmerex.data;

/**
 * 好友申请消息的一行
 */
public class MsgApplyBean {
	public int headRes; // 头像资源id
	public String time;
	public String userId; // 申请内容，如"某某请求添加你为好友"
}
