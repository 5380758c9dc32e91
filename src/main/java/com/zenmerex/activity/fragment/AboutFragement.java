/*
 * The "Me" tab, where each labelled row opens another screen and one row shares a fixed text
 * through the system chooser. Clicks are bound by annotation when the view is created, and the
 * host Activity captured in onAttach serves as the Intent context. Page time is reported to
 * analytics between onResume and onPause.
 */
package com.zenmerex.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmerex.activity.AboutActivity;
import com.zenmerex.activity.AttentionActivity;
import com.zenmerex.activity.FriendListActivity;
import com.zenmerex.activity.MyMoodActivity;
import com.zenmerex.activity.PublicMoodActivity;
import com.zenmerex.activity.R;
import com.zenmerex.activity.SearchActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * “我”页面：我的心情、好友、关注、评论、搜索、分享、关于
 */
public class AboutFragement extends Fragment {

	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		// Injecting with the inflated view is what wires the private @OnClick methods below to
		// their rows; without it no row responds.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as the Context for the Intents built in the click handlers, which fire only while
		// the fragment is attached.
		mActivity = activity;
	}

	@OnClick(R.id.about_mood)
	private void aboutMood(View view) {
		startActivity(new Intent(mActivity, MyMoodActivity.class));
	}

	@OnClick(R.id.about_friend)
	private void aboutFriend(View view) {
		startActivity(new Intent(mActivity, FriendListActivity.class));
	}

	@OnClick(R.id.about_attention)
	private void aboutAttention(View view) {
		startActivity(new Intent(mActivity, AttentionActivity.class));
	}

	@OnClick(R.id.about_comment)
	private void aboutComment(View view) {
		// 我评论过的心情
		startActivity(new Intent(mActivity, PublicMoodActivity.class)
				.putExtra("type", 1)
				.putExtra("title", getString(R.string.about_text_comment)));
	}

	@OnClick(R.id.about_search)
	private void aboutSearch(View view) {
		startActivity(new Intent(mActivity, SearchActivity.class));
	}

	@OnClick(R.id.about_share)
	private void aboutShare(View view) {
		// A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that accepts
		// shared text, and it avoids an error when only one target exists.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "我在用共晴分享心情，一起来说说心事吧！【来自共晴】");
		startActivity(Intent.createChooser(intent, getString(R.string.button_share)));
	}

	@OnClick(R.id.about_other)
	private void aboutOther(View view) {
		startActivity(new Intent(mActivity, AboutActivity.class));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reported under the class name, and matched by onPageEnd with the same string in onPause.
		MobclickAgent.onPageStart("AboutFragement");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutFragement");
	}
}
