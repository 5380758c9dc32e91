/*
 * Password-recovery screen: xUtils injects the layout and title views, onCreate sets the back
 * icon, title and submit label, and two separate controls, the title-bar back icon and the
 * curr_user_back view, each finish the activity. Analytics timing starts in onResume and ends in
 * onPause.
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

@ContentView(R.layout.activity_find_pd)
public class FindPdActivity extends Activity {

	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;

	@ViewInject(R.id.title_right_text)
	private TextView topRightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Injection must come first; the three title views are null until it runs.
		ViewUtils.inject(this);

		topLeftImg.setImageResource(R.drawable.ic_back);

		topLeftText.setText(R.string.explain_find_password);
		topRightText.setText(R.string.button_submit);
	}

	@OnClick(R.id.find_pd_get)
	private void findPd(View view) {

	}

	@OnClick(R.id.title_right_text)
	private void next(View view) {

	}

	@OnClick(R.id.title_view_back)
	private void backTop(View view) {
		this.finish();
	}

	/**
	 * A second back control in the page body, closing the screen the same way as the title-bar
	 * icon.
	 */
	@OnClick(R.id.curr_user_back)
	private void back(View view) {
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("FindPdActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("FindPdActivity");
		MobclickAgent.onPause(this);
	}

}
