/*
 * Shows a registration-info screen with a back icon and two title texts. The title back arrow and
 * the bottom back button both close it through finish. onResume and onPause report page start and
 * end for analytics under the same page name.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册信息
 * 
 */
@ContentView(R.layout.activity_register_info)
public class RegisterInfoActivity extends Activity {
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	@ViewInject(R.id.title_right_text)
	private TextView topRightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the title views are set, because the injected fields stay null until
		// this call.
		ViewUtils.inject(this);

		topLeftImg.setImageResource(R.drawable.ic_back);
		topLeftText.setText(R.string.register_top_info);
		topRightText.setText(R.string.register_top_22);
	}

	@OnClick(R.id.title_view_back)
	private void backTop(View v) {
		finish();
	}

	@OnClick(R.id.bottom_btn_back)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.bottom_btn_submit)
	private void submit(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterInfoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterInfoActivity");
		MobclickAgent.onPause(this);
	}
}
