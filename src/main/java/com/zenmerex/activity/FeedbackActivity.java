/*
 * Feedback form: the submit text in the title bar validates the edit box, then posts the user id
 * and message as JSON to the feedback URL. A flipping loading dialog covers the request, and the
 * reply's successFlag decides between a success toast that closes the screen and a toast with the
 * server's message.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmerex.conf.URLs;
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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends Activity {

	private UserConfig uConfig;
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	@ViewInject(R.id.title_right_text)
	private TextView topRightText;
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;

	@ViewInject(R.id.feedback_info)
	private EditText fbInfo;

	/**
	 * Prebuilt error text shown on the edit box, created once in initErrorTextStyle so next can
	 * reuse it.
	 */
	private SpannableStringBuilder ssbuilder;
	private FlippingLoadingDialog mLoadingDialog;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);

		topLeftImg.setImageResource(R.drawable.ic_back);
		topLeftText.setText(R.string.about_text_feedback);
		topRightText.setText(R.string.button_submit);
		
		// Built with empty text; onStart sets the wait message before showing it.
		mLoadingDialog = new FlippingLoadingDialog(this, "");
		
		uConfig = new UserConfig(this);
		
		// Must run in onCreate, since next passes ssbuilder to setError and would pass null
		// otherwise.
		initErrorTextStyle();
	}

	@OnClick(R.id.title_view_back)
	private void back(View view) {
		this.finish();
	}

	private void initErrorTextStyle() {
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(getResources().getColor(R.color.black_font));

		String estring = getString(R.string.not_null);
		ssbuilder = new SpannableStringBuilder(estring);
		// The color span covers the whole string, from 0 to its length, so the error message
		// renders in the black_font color.
		ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
	}

	@OnClick(R.id.title_right_text)
	private void next(View view) {
		
		String info = fbInfo.getEditableText().toString();

		// An empty box only shows the error on the field and sends nothing; whitespace-only text
		// is not empty and is sent.
		if (TextUtils.isEmpty(info)) {
			fbInfo.setError(ssbuilder);
		} else {
			httpPostRequest(info);
		}
	}
	
	private void httpPostRequest(String info) {
		
		JSONObject object = new JSONObject();
		
		try {
			
			object.put("appUserId", uConfig.getUserId());
			object.put("suggestionInfo", info);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		RequestParams params = new RequestParams();
		// The server gets one form field, postdata, whose value is the JSON text, e.g.
		// {"appUserId":7,"suggestionInfo":"hi"}.
		params.addBodyParameter("postdata", object.toString());
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
						URLs.FEEDBACK_HTTP,
						params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								mLoadingDialog.setText(getString(R.string.toast_please_wait));
								mLoadingDialog.show();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// The dialog is dismissed first in both callbacks so it does not
								// stay over the screen.
								mLoadingDialog.dismiss();
								CustomToast.showCustomToast(FeedbackActivity.this, R.string.toast_feedback_error);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								
								mLoadingDialog.dismiss();

								if (!TextUtils.isEmpty(responseInfo.result)) {
									
									try {
										JSONObject object = new JSONObject(responseInfo.result);

										// On success the screen closes; otherwise the server's msg
										// text is shown and the form stays open for another try.
										if (object.getBoolean("successFlag")) {

											CustomToast.showCustomToast(FeedbackActivity.this, R.string.toast_feedback_success);
											
											finish();

										} else {
											CustomToast.showCustomToastText(FeedbackActivity.this, object.getString("msg"));
										}

									} catch (JSONException e) {
										// A body that is not valid JSON, or lacks successFlag, is
										// only logged, with no toast.
										e.printStackTrace();
									}
									
								} else {
									// An empty reply counts as a failure.
									CustomToast.showCustomToast(FeedbackActivity.this, R.string.toast_feedback_error);
								}
								
							}

						});
		
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("FeedbackActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("FeedbackActivity");
		MobclickAgent.onPause(this);
	}

}
