package com.zenmerex.data;

/**
 * 消息列表的一行
 */
public class MsgBean {
	public int iconRes; // 图标资源id
	public int msgType; // 消息类型，见 DataDefine.TMSG_*
	public String title;
	public String msg;
	public String time;
}
