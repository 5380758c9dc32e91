/*
 * Builds a fixed menu of message categories and sends each tap to the screen for that category.
 * initView runs once, when the view is first inflated. It fills mMessageItems through addItem with
 * seven rows, each tagged with a DataDefine type, and gives that list to MsgAdapter. onItemClick
 * reads the tapped row's type, then either starts an activity for result with a DataDefine request
 * code or, for the chat row, opens RongIM's conversation list. The row list belongs to the
 * fragment and grows only inside initView.
 */
package com.zenmerex.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenmerex.activity.MoodDetailActivity;
import com.zenmerex.activity.MsgApplyActivity;
import com.zenmerex.activity.MsgAttenMoodActivity;
import com.zenmerex.activity.MsgCommentMoodActivity;
import com.zenmerex.activity.MsgGQTeamActivity;
import com.zenmerex.activity.MsgGroupListActivity;
import com.zenmerex.activity.MsgServerListActivity;
import com.zenmerex.activity.PersonalDetailActivity;
import com.zenmerex.activity.R;
import com.zenmerex.adapter.MsgAdapter;
import com.zenmerex.data.DataDefine;
import com.zenmerex.data.MsgBean;
import com.zenmerex.util.TimeUtils;
import com.zenmerex.view.ListViewCompat;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageFragement extends Fragment implements AdapterView.OnItemClickListener {

	private View view;
	private Activity mActivity;
	private boolean isLoad = false;
	private ListViewCompat mListView;
	private MsgAdapter adapter;
	private boolean isMoved = false;
	/**
	 * MsgAdapter shares this list, so a row's index here is the position onItemClick receives, and
	 * the order of the addItem calls is the on-screen order.
	 */
	private List<MsgBean> mMessageItems = new ArrayList<MsgBean>();

	private String msgType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same once-only inflation as the other tabs: a reused view that still has a parent is
		// detached and isLoad is cleared. setupMainView has an empty body here, so the row
		// building in initView is what this block actually does.
		if (view == null) {
			view = inflater
					.inflate(R.layout.fragment_message, container, false);
			// initView runs before injection and finds the list itself with findViewById, because
			// this fragment declares no @ViewInject fields.
			initView(view);
			ViewUtils.inject(this, view);
			isLoad = true;
		}
		ViewGroup vp = (ViewGroup) view.getParent();
		if (vp != null) {
			vp.removeView(view);
			isLoad = false;
		}
		if (isLoad) {
			setupMainView();
		}
		return view;
	}

	/**
	 * 初始化数据
	 * @param view
	 */
	public void initView(View view) {
		mListView = (ListViewCompat) view.findViewById(R.id.lv_msg);
		// Some titles are literal text and others come from string resources. Every subtitle is
		// literal text.
		addItem(R.drawable.tmsg_team, DataDefine.TMSG_TEAM, "共晴团队", "团队介绍与意见反馈");
		addItem(R.drawable.tmsg_service, DataDefine.TMSG_SERVER, getString(R.string.tmsg_server_title), "关注的服务号发来的消息");
		addItem(R.drawable.tmsg_chat, DataDefine.TMSG_CHAT, "聊天列表", "与所有好友的聊天记录");
		addItem(R.drawable.tmsg_apply, DataDefine.TMSG_APPLY, getString(R.string.tmsg_apply_title), "别人加你为好友的申请");
		addItem(R.drawable.tmsg_mood_atten, DataDefine.TMSG_MOOD_ATTEN, getString(R.string.tmsg_mood_atten_title), "你关注的人发的心情");
		addItem(R.drawable.tmsg_mood_comment, DataDefine.TMSG_MOOD_COMMENT, getString(R.string.tmsg_mood_comment_title), "你的心情收到的评论");
		addItem(R.drawable.tmsg_group, DataDefine.TMSG_MOOD_GROUP, getString(R.string.tmsg_mood_group_title), "你加入的共晴组里的心情");
		
		// getActivity() returns the host here, because onCreateView runs only after onAttach.
		adapter = new MsgAdapter(getActivity(), mMessageItems);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	private void addItem(int iconRes, int msgType, String title, String msg) {
		MsgBean item = new MsgBean();
		item.iconRes = iconRes;
		item.msgType = msgType;
		item.title = title;
		item.msg = msg;
		// Every row's time is the moment initView ran, not the time of any message. As a result,
		// all seven rows show the same time.
		item.time = TimeUtils.formatTime(new Date());
		mMessageItems.add(item);
	}

	private void setupMainView(){
		
	}
	
	/**
	 * As in the other tabs, this clears the support Fragment's child manager after detach so the
	 * next attach builds a new one. A missing field ends in a RuntimeException.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		// 手动设置mChildFragmentManager字段为null
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("touchtest", "onItemClick");
		// position indexes mMessageItems directly, which lines up with the adapter because both
		// use the same list.
		int type = mMessageItems.get(position).msgType;
		if (type == DataDefine.TMSG_TEAM) {
			Intent send = new Intent(getActivity(), MsgGQTeamActivity.class);
			startActivityForResult(send, DataDefine.CODE_TMSG_TEAM);
		} else if (type == DataDefine.TMSG_SERVER) {
			Intent sendIntent = new Intent(getActivity(),
					MsgServerListActivity.class);
			startActivityForResult(sendIntent, DataDefine.TMSG_SERVER);
		} else if (type == DataDefine.TMSG_CHAT) {
			// 会话列表
			RongIM.setGetFriendsProvider(new RongIM.GetFriendsProvider() {

				@Override
				public List<RongIMClient.UserInfo> getFriends() {
					List<RongIMClient.UserInfo> users = new ArrayList<RongIMClient.UserInfo>();
					return users;
				}
			});
			// mActivity, stored in onAttach, is the context that starts RongIM's screen.
			RongIM.getInstance().startConversationList(mActivity);
		} else if (type == DataDefine.TMSG_APPLY) {
			Intent send = new Intent(getActivity(), MsgApplyActivity.class);
			startActivityForResult(send, DataDefine.CODE_TMSG_APPLY);
		} else if (type == DataDefine.TMSG_MOOD_ATTEN) {
			Intent send = new Intent(getActivity(), MsgAttenMoodActivity.class);
			startActivityForResult(send, DataDefine.CODE_TMSG_MOOD_ATTEN);
		} else if (type == DataDefine.TMSG_MOOD_COMMENT) {
			Intent send = new Intent(getActivity(),
					MsgCommentMoodActivity.class);
			startActivityForResult(send, DataDefine.CODE_TMSG_MOOD_COMMENT);
		} else if (type == DataDefine.TMSG_MOOD_MINE) {
			Intent sendIntent = new Intent(getActivity(),
					MoodDetailActivity.class);
			startActivityForResult(sendIntent, DataDefine.TYPE_MOOD_MINE);
		} else if (type == DataDefine.TMSG_MOOD_GROUP) {
			Intent send = new Intent(getActivity(), MsgGroupListActivity.class);
			startActivityForResult(send, DataDefine.CODE_TMSG_MOOD_GROUP);
		} else if (type == DataDefine.TMSG_MOOD_FRIEND) {
			Intent sendIntent = new Intent(getActivity(),
					PersonalDetailActivity.class);
			startActivity(sendIntent);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This call is paired with onPageEnd in onPause, so Umeng times this page under
		// "MessageFragement".
		MobclickAgent.onPageStart("MessageFragement");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageFragement");
	}
	
}
