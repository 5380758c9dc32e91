/*
 * Lets the user write a mood post, pick values from two spinners and a public/private radio
 * choice, then sends them as one JSON string to the publish endpoint. The second spinner has a
 * free-text "other" option entered through a dialog. onCreate injects the views, reads the launch
 * extras type and groupName, and restores saved draft text from MoodConfig. onPause writes the
 * current inputs back there unless a publish has succeeded, and a successful publish clears them.
 * The listeners, publish and the HTTP callback share the fields isPublic, xst and isPublish. On
 * success, type -1 returns RESULT_OK to the caller; any other type opens PublicMoodActivity with
 * the posted values.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenmerex.conf.URLs;
import com.zenmerex.conf.MoodConfig;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.view.CustomToast;
import com.zenmerex.view.FlippingLoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布心情
 * 
 */
@ContentView(R.layout.activity_publish)
public class PublishActivity extends Activity {
	/**
	 * Error message that publish passes to setError when the content is empty; it is built once in
	 * initErrorTextStyle during onCreate, before any click can use it.
	 */
	private SpannableStringBuilder ssbuilder;
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	@ViewInject(R.id.title_right_text)
	private TextView topRightText;

	@ViewInject(R.id.publish_open)
	private RadioGroup radioGroup;

	@ViewInject(R.id.publish_content)
	private EditText content;
	@ViewInject(R.id.publish_xinqing)
	private Spinner xinqing;
	@ViewInject(R.id.publish_xinshi)
	private Spinner xinshi;
	@ViewInject(R.id.publish_xinshi_other)
	private TextView xinshiOther;

	private MoodConfig mConfig;
	private UserConfig uConfig;

	private FlippingLoadingDialog mLoadingDialog;
	/**
	 * type comes from the "type" extra and defaults to 0: 1 switches the title text, and -1 makes
	 * a successful publish return a result instead of opening the match screen. xst is 1 while the
	 * text typed into xinshiOther replaces the spinner choice, otherwise 0.
	 */
	private int type, xst = 0;
	/**
	 * Set only after the server reports success, so the following onPause stops saving a draft
	 * that has just been published.
	 */
	private boolean isPublish = false;
	/**
	 * Holds the tag of the checked radio button and is sent as isPublic; it stays "1" until the
	 * user changes the selection.
	 */
	private String isPublic = "1";
	/**
	 * Optional "groupName" extra; null or empty is sent to the server as "0".
	 */
	private String groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any view field is touched, because the injected fields stay null until
		// this call.
		ViewUtils.inject(this);

		type = getIntent().getIntExtra("type", 0);
		try {
			groupName = getIntent().getStringExtra("groupName");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("没有共晴组");
		}
		topLeftImg.setImageResource(R.drawable.ic_back);
		if (type == 1) {
			topLeftText.setText(R.string.about_text_draft);
		} else {
			topLeftText.setText(R.string.publish_publish);
		}
		topRightText.setText(R.string.button_publish);
		mLoadingDialog = new FlippingLoadingDialog(this, "");
		uConfig = new UserConfig(this);
		mConfig = new MoodConfig(this);
		// Both helpers run after mConfig is created, since setDraftInfo reads the saved draft from
		// it.
		initErrorTextStyle();
		setDraftInfo();

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						// 根据ID获取RadioButton的实例
						RadioButton rb = (RadioButton) PublishActivity.this
								.findViewById(radioButtonId);
						// The button's tag, not its label, becomes the isPublic value, so every
						// radio button in the group needs a tag or getTag().toString() throws.
						isPublic = rb.getTag().toString();
					}
				});

		xinshi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing the item whose text equals 其他 sets xst to 1 and opens the input dialog.
				// Any other choice resets xst and clears and hides the typed value, so publish
				// goes back to the spinner text.
				if (xinshi.getSelectedItem().toString().equals("其他")) {
					xst = 1;
					xinshiInput();
				} else {
					xst = 0;
					xinshiOther.setText("");
					xinshiOther.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@OnClick(R.id.title_view_back)
	private void back(View v) {
		finish();
	}

	protected void xinshiInput() {
		// Cancel leaves xinshiOther untouched while xst stays 1, so publish then sends whatever
		// xinshiOther already holds.
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this).setTitle(R.string.text_title_xinshi)
				.setView(input)
				.setNegativeButton(R.string.button_cancel, null).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								xinshiOther.setText(input.getText().toString());
								xinshiOther.setVisibility(View.VISIBLE);
							}
						}).show();

	}

	private void setDraftInfo() {
		// Puts the saved draft text back into the editor when a non-empty one exists.
		if (!TextUtils.isEmpty(mConfig.getInfo())) {
			content.setText(mConfig.getInfo());
		}
		if (!TextUtils.isEmpty(mConfig.getXq())) {

		}
		if (!TextUtils.isEmpty(mConfig.getXs())) {

		}
	}

	private void initErrorTextStyle() {
		// The span covers the whole string, from 0 to its length, so the setError popup shows the
		// entire message in this color.
		int ecolor = getResources().getColor(R.color.black_font); // whatever color you want
		String estring = getString(R.string.not_null);
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		ssbuilder = new SpannableStringBuilder(estring);
		ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
	}

	@OnClick(R.id.title_right_text)
	private void publish(View v) {
		String pContent = content.getEditableText().toString();
		String pXinqing = xinqing.getSelectedItem().toString();
		String pXinshi = null;
		// xst picks the source of the second value: the spinner item when 0, or the dialog text
		// shown in xinshiOther when 1.
		if (xst == 0) {
			pXinshi = xinshi.getSelectedItem().toString();
		} else
			pXinshi = xinshiOther.getText().toString();

		// Empty content only marks the field with an error; no request is sent.
		if (TextUtils.isEmpty(pContent)) {
			content.setError(ssbuilder);
		} else {
			httpPostRequest(pContent, pXinqing, pXinshi);
		}
	}

	private void httpPostRequest(final String content, final String xinqing, final String xinshi) {
		// Coordinates and address come from UserConfig as last stored there, for example by the
		// location fix on the register screen.
		JSONObject object = new JSONObject();
		try {
			object.put("content", content);
			object.put("mood", xinqing);
			object.put("mind", xinshi);
			object.put("x", uConfig.getLongitude());
			object.put("y", uConfig.getLatitude());
			object.put("addr", uConfig.getUserLocal());
			object.put("appUserId", String.valueOf(uConfig.getUserId()));

			if (TextUtils.isEmpty(groupName))
				object.put("groupName", "0");
			else
				object.put("groupName", groupName);

			object.put("isPublic", isPublic);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// The whole JSON object travels as a single form field named postdata.
		params.addBodyParameter("postdata", object.toString());
		LogUtils.d(object.toString());
		// onStart shows the loading dialog, and each failure or success path dismisses it before
		// showing any toast.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, URLs.PUBLISH_MOOD_HTTP, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						mLoadingDialog.setText(getString(R.string.toast_please_wait));
						mLoadingDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mLoadingDialog.dismiss();
						CustomToast.showCustomToast(PublishActivity.this,
								R.string.toast_publish_mood_error);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mLoadingDialog.dismiss();
						if (!TextUtils.isEmpty(responseInfo.result)) {
							try {
								JSONObject object = new JSONObject(
										responseInfo.result);
								// A true successFlag clears the saved draft. A false one shows the
								// server's msg text. A missing key throws JSONException, which
								// leads to the generic error toast.
								if (object.getBoolean("successFlag")) {
									isPublish = true;
									mConfig.clean();
									if (type == -1) {
										PublishActivity.this.setResult(RESULT_OK);
										finish();
									} else {
										CustomToast
												.showCustomToast(
														PublishActivity.this,
														R.string.toast_publish_mood_success);
										startActivity(new Intent(
												PublishActivity.this,
												PublicMoodActivity.class)
												.putExtra("type", 2)
												.putExtra("xinshi", xinshi)
												.putExtra("xinqing", xinqing)
												.putExtra("mood", content)
												.putExtra("title",getString(R.string.text_mood_match)));
									}

								} else {
									CustomToast.showCustomToastText(
											PublishActivity.this,
											object.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CustomToast.showCustomToast(PublishActivity.this,
										R.string.toast_publish_mood_error);
							}
						} else {
							CustomToast.showCustomToast(PublishActivity.this,
									R.string.toast_publish_mood_error);
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Each value is saved only when it is non-empty, so an empty editor leaves any earlier
		// saved text in place. The second value is always taken from the spinner, never from the
		// typed text.
		if (!isPublish) {
			String pContent = content.getEditableText().toString();
			String pXinqing = xinqing.getSelectedItem().toString();
			String pXinshi = xinshi.getSelectedItem().toString();

			if (!TextUtils.isEmpty(pContent)) {
				mConfig.setInfo(pContent);
			}
			if (!TextUtils.isEmpty(pXinshi)) {
				mConfig.setXs(pXinshi);
			}
			if (!TextUtils.isEmpty(pXinqing)) {
				mConfig.setXq(pXinqing);
			}
		}
		// Ends the page tracking that onResume starts under the same page name.
		MobclickAgent.onPageEnd("PublishActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PublishActivity");
		MobclickAgent.onResume(this);
	}
}
