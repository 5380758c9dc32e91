/*
 * Settings-style menu screen: xUtils injects the layout, title views and click handlers, and each
 * row then opens another activity, passing extras where the target needs them. The exit row logs
 * out by checking the stored password, wiping the user config and returning to the login screen.
 * Resume and pause report this page to the analytics agent.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmerex.conf.URLs;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.view.CustomToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

@ContentView(R.layout.activity_about)
public class AboutActivity extends Activity {

	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fills the @ViewInject fields and binds the @OnClick handlers; setupMainView must run
		// after this or the title views are still null.
		ViewUtils.inject(this);

		setupMainView();
	}

	private void setupMainView() {

		topLeftText.setText(R.string.about_text_about);
		topLeftImg.setImageResource(R.drawable.ic_back);
	}

	@OnClick(R.id.title_view_back)
	private void back(View view) {
		this.finish();
	}

	@OnClick(R.id.about_me)
	private void aboutMe(View view) {
		startActivity(new Intent(this, PersonalActivity.class));
	}

	@OnClick(R.id.about_draft)
	private void aboutDraft(View view) {
		startActivity(new Intent(this, PublishActivity.class).putExtra("type", 1));
	}

	@OnClick(R.id.about_question)
	private void aboutQuestion(View view) {

	}

	@OnClick(R.id.about_version)
	private void aboutVersion(View view) {

	}

	@OnClick(R.id.about_feedback)
	private void aboutFeedback(View view) {
		startActivity(new Intent(this, FeedbackActivity.class));
	}

	@OnClick(R.id.about_agreement)
	private void aboutAgreement(View view) {
		startActivity(
				new Intent(this, WebActivity.class)
				.putExtra("web_title", getString(R.string.about_text_agreement))
				.putExtra("web_url", URLs.USER_PROTOCOL));
	}

	@OnClick(R.id.about_blacklist)
	private void aboutBlacklist(View view) {
		startActivity(new Intent(this, BlacklistActivity.class));
	}

	@OnClick(R.id.about_exit)
	private void aboutExit(View view) {

		UserConfig uConfig = new UserConfig(this);

		// An empty or missing stored password is treated as not logged in, so a toast is shown and
		// nothing is cleared.
		if (TextUtils.isEmpty(uConfig.getPassword())) {
			CustomToast.showCustomToast(this, R.string.toast_login_user_error);
			return;
		}

		uConfig.clean();
		
		startActivity(new Intent(this, UserLoginActivity.class));
		// Finishing removes this screen so Back from the login page does not return to the menu of
		// a logged-out user.
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Page start and end calls are paired across onResume and onPause so each visit is timed
		// as one page view.
		MobclickAgent.onPageStart("AboutActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("AboutActivity");
		MobclickAgent.onPause(this);
	}

}
