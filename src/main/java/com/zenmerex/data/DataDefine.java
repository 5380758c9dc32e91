/*
 * Collects shared date formatters and integer codes for tabs, mood types and search types. The
 * formatters are single static instances shared by all callers, each built with the default locale
 * captured when the class first loads. The code groups use disjoint ranges, 101 to 109, 1001 to
 * 1009, 201 to 205 and 2001 to 2005, so a value identifies its group.
 */
package com.zenmerex.data;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DataDefine {
	/**
	 * Produces a fixed-width 14-digit stamp, four digits for the year then two each for month,
	 * day, hour, minute and second, so such stamps compare in time order as plain strings.
	 */
	public static SimpleDateFormat fullDateFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()); // 时间格式
	public static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()); // 时间格式
	public static SimpleDateFormat monthFormatter = new SimpleDateFormat("yyyy年MM月", Locale.getDefault()); // 时间格式
	public static SimpleDateFormat dateFormatter2 = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()); // 时间格式
	public static SimpleDateFormat dateFormatter3 = new SimpleDateFormat("MM月dd日", Locale.getDefault()); // 时间格式
	public static SimpleDateFormat monthTogFormatter = new SimpleDateFormat("yyyyMM", Locale.getDefault()); // 时间格式

	public static SimpleDateFormat standardFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	/**
	 * Single M and d print month and day without padding, so months and days 1 to 9 appear as one
	 * digit, unlike standardFormatter.
	 */
	public static SimpleDateFormat shortFormatter = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
	public static SimpleDateFormat standardFullFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());

	// tab类型定义
	public static final int CODE_TMSG_TEAM = 101;// 组群
	public static final int CODE_TMSG_SERVER = 102;// 机构
	public static final int CODE_TMSG_CHAT = 103;// 对话
	public static final int CODE_TMSG_APPLY = 104;// 通知
	public static final int CODE_TMSG_MOOD_ATTEN = 105;// 关注消息
	public static final int CODE_TMSG_MOOD_COMMENT = 106;// 心情评论
	public static final int CODE_TMSG_MOOD_MINE = 107;// 我的服务
	public static final int CODE_TMSG_MOOD_GROUP = 108;// 我的组群
	public static final int CODE_TMSG_MOOD_FRIEND = 109;// 我的关注

	/**
	 * Each TMSG_ value is its CODE_TMSG_ counterpart plus 900, for example CODE_TMSG_CHAT 103 and
	 * TMSG_CHAT 1003, keeping the same order and suffix.
	 */
	public static final int TMSG_TEAM = 1001;// 组群
	public static final int TMSG_SERVER = 1002;// 机构
	public static final int TMSG_CHAT = 1003;// 对话
	public static final int TMSG_APPLY = 1004;// 通知
	public static final int TMSG_MOOD_ATTEN = 1005;// 关注消息
	public static final int TMSG_MOOD_COMMENT = 1006;// 心情评论
	public static final int TMSG_MOOD_MINE = 1007;// 我的服务
	public static final int TMSG_MOOD_GROUP = 1008;// 我的组群
	public static final int TMSG_MOOD_FRIEND = 1009;// 我的关注

	// 心情类型
	public static final int TYPE_MOOD_MINE = 201;// 个人心情
	public static final int TYPE_MOOD_PUBLIC = 202;// 公共心情
	public static final int TYPE_MOOD_GROUP = 203;// 组群心情
	public static final int TYPE_MOOD_COMMENT = 204;// 心情评论
	public static final int TYPE_MOOD_ATTEN = 205;// 关注消息

	// 查询类型
	public static final int SEARCH_TYPE_USER = 2001;
	public static final int SEARCH_TYPE_MOOD = 2002;
	public static final int SEARCH_TYPE_MIND = 2003;
	public static final int SEARCH_TYPE_SERVER = 2004;
	public static final int SEARCH_TYPE_GROUP = 2005;
}
