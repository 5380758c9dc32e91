/*
 * Builds every server endpoint as a string constant from one host value. Most endpoints hang off
 * MY_URL, which joins the scheme, HOST and the /gq segment; GET_TOKEN and USER_PROTOCOL instead
 * join HTTP and HOST directly, so they sit outside /gq. All values are computed once when the
 * class initializes, because HOST comes from a method call rather than a compile-time constant.
 */
package com.zenmerex.conf;

public class URLs {
	
	// 安装在云端访问；系统属性 zenmerex.host 可指向其他主机（如本机的替代服务）
	public static final String HOST = System.getProperty("zenmerex.host", "203.0.113.10:80");// 真机访问
	private static final String MY_URL = "http://" + HOST + "/gq";
	/**
	 * Holds the same segment that MY_URL appends after HOST.
	 */
	private static final String URL_SPLITTER = "/gq";// 拼接子路径使用

	/**
	 * Same scheme prefix that MY_URL spells out literally; changing one does not change the other.
	 */
	public static final String HTTP = "http://";

	public static final String LOGIN_VALIDATE_HTTP = MY_URL + "/rest/inner/user/login";// 登陆
	public static final String REGISTER_HTTP = MY_URL + "/rest/inner/user/reg";// 注册
	public static final String PUBLISH_MOOD_HTTP = MY_URL + "/rest/inner/note/addNote";// 发表心情测试用
	public static final String GP_GROUP_HTTP = MY_URL + "/rest/inner/group/getList";// 首页、发现组群
	public static final String GP_SERVER_HTTP = MY_URL + "/rest/inner/service/getList";// 首页、发现组织机构
	public static final String PUBLIC_MOOD_HTTP = MY_URL + "/rest/inner/note/getListByType";// 公共心情接口
	public static final String MATCH_MOOD_HTTP = MY_URL + "/rest/inner/note/getListByMM";// 心情匹配
	public static final String COMMENT_MOOD_HTTP = MY_URL + "/rest/inner/user/myComment";// 我发表的评论
	public static final String FIND_GROP_LIST_HTTP = MY_URL + "/rest/inner/user/findGroup";// 查询组群
	public static final String FIND_SERVICE_LIST_HTTP = MY_URL + "/rest/inner/user/findService";// 查询服务
	public static final String FIND_USER_LIST_HTTP = MY_URL + "/rest/inner/user/findUser";// 查询用户
	public static final String DETAIL_MOOD_HTTP = MY_URL + "/rest/inner/note/getNoteComment";// 心情详情
	public static final String PUBLISH_COMMENT_HTTP = MY_URL + "/rest/inner/note/addComment";// 发表心情评论
	public static final String GET_TOKEN = HTTP + HOST + "/MessageServer/message/getToken.do";// 获取token
	public static final String FRIEND_HTTP = MY_URL + "/rest/inner/user/bindUser";// 关注用户
	public static final String UPDATE_INFO_HTTP = MY_URL + "/rest/inner/user/edit";// 更新用户
	public static final String ATTENTION_MOOD_HTTP = MY_URL + "/rest/inner/user/getNoteListByBind";// 心情关注页
	public static final String ATTENTION_NEWS_HTTP = MY_URL + "/rest/inner/user/getContentListByBind";// 关注的消息
	public static final String ATTENTION_GROUP_HTTP = MY_URL + "/rest/inner/user/getGroupListByBind";// 关注的组群
	public static final String ATTENTION_SERVER_HTTP = MY_URL + "/rest/inner/user/getServiceListByBind";// 关注的机构
	public static final String ATTENTION_FRIEND_HTTP = MY_URL + "/rest/inner/user/getUserListByBind";// 关注的联系人
	public static final String NEWS_ATTENTION_HTTP = MY_URL + "/rest/inner/user/bindContent";// 关注服务消息
	public static final String CARE_MOOD_HTTP = MY_URL + "/rest/inner/user/bindNote";// 关注心情信息
	public static final String FEEDBACK_HTTP = MY_URL + "/rest/inner/user/saveSuggestion";// 意见反馈
	public static final String GROUP_LIST_HTTP = MY_URL + "/rest/inner/group/getInfo";// 组群详情
	public static final String FIND_MOOD_LIST_HTTP = MY_URL + "/rest/inner/note/getListByMood";// 心情查询
	public static final String FIND_MIND_LIST_HTTP = MY_URL + "/rest/inner/note/getListByMind";// 心事查询
	public static final String INFORM_MOOD_HTTP = MY_URL + "/rest/inner/user/noteReport";// 用户心情举报
	public static final String USERID_MOOD_HTTP = MY_URL + "/rest/inner/note/getListByUserId";// 某用户心情信息
	public static final String SERVER_ATTENTION_HTTP = MY_URL + "/rest/inner/user/bindService";// 关注机构
	public static final String GROUP_ATTENTION_HTTP = MY_URL + "/rest/inner/user/bindGroup";// 关注或取消关注组群
	public static final String SERVER_LIST_HTTP = MY_URL + "/rest/inner/service/getInfo";// 机构信息
	public static final String NEWS_DETAIL_HTTP = MY_URL + "/rest/inner/service/getContentInfo";// 消息详细

	// 用户协议
	public static final String USER_PROTOCOL = HTTP + HOST + "/readme.html";
}
