/*
 * Collects a name, an email and a password typed twice, validates them and posts a registration.
 * On success it immediately logs in with the same email and password, then opens MainActivity.
 * onCreate starts location updates, and the first successful fix writes longitude, latitude and
 * city plus district to UserConfig, then stops the updates. The registration body reads those same
 * UserConfig values, so it sends whatever was stored when submit was pressed. The login response
 * fills UserConfig with the user's profile before MainActivity starts and this screen finishes.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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
import com.zenmerex.util.MD5;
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
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 * 
 */
@ContentView(R.layout.activity_register_base)
public class RegisterBaseActivity extends Activity implements
		TencentLocationListener {
	/**
	 * Error message that next passes to setError for any empty field; it is built in
	 * initErrorTextStyle during onCreate.
	 */
	private SpannableStringBuilder ssbuilder;
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	@ViewInject(R.id.title_right_text)
	private TextView topRightText;
	@ViewInject(R.id.register_input_name)
	private EditText nameText;
	@ViewInject(R.id.register_input_mail)
	private EditText mailText;
	@ViewInject(R.id.register_input_pd)
	private EditText pdText;
	@ViewInject(R.id.register_input_pd_re)
	private EditText pdreText;

	@ViewInject(R.id.register_agreement)
	private TextView registerAgreement;

	private TencentLocationManager mLocationManager;
	private FlippingLoadingDialog mLoadingDialog;
	private UserConfig uConfig;

	/**
	 * True between requestLocationUpdates and removeUpdates; initTencentLocation and stopLocation
	 * both check it, so each acts at most once per start.
	 */
	private boolean mStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		topLeftImg.setImageResource(R.drawable.ic_back);
		topLeftText.setText(R.string.button_register);
		topRightText.setText(R.string.button_submit);
		// Sets the underline paint flag so the agreement text reads as a link; a tap opens it in
		// WebActivity.
		registerAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mLoadingDialog = new FlippingLoadingDialog(this, "");
		uConfig = new UserConfig(this);

		initErrorTextStyle();

		initTencentLocation();
	}

	@OnClick(R.id.title_view_back)
	private void backTop(View v) {
		finish();
	}

	private void initErrorTextStyle() {
		int ecolor = getResources().getColor(R.color.black_font); // whatever color you want
		String estring = getString(R.string.not_null);
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		ssbuilder = new SpannableStringBuilder(estring);
		ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
	}

	private void initTencentLocation() {
		mLocationManager = TencentLocationManager
				.getInstance(RegisterBaseActivity.this);
		mLocationManager.setCoordinateType(1);
		if (!mStarted) {
			mStarted = true;
			// Updates arrive every 5000 ms until the first fix with ERROR_OK calls stopLocation.
			TencentLocationRequest request = TencentLocationRequest.create()
					.setRequestLevel(3)
					.setInterval(5000);
			mLocationManager.requestLocationUpdates(request, this);
		}
	}

	@OnClick(R.id.register_agreement)
	private void showAgreement(View v) {
		startActivity(new Intent(this, WebActivity.class)
				.putExtra("web_title", getString(R.string.about_text_agreement))
				.putExtra("web_url", URLs.USER_PROTOCOL));
	}

	@OnClick(R.id.title_right_text)
	private void next(View v) {
		final String name = nameText.getEditableText().toString();
		final String mail = mailText.getEditableText().toString();
		final String pd = pdText.getEditableText().toString();
		final String pdre = pdreText.getEditableText().toString();

		// Checks run in order, and only the first problem is reported. Example: with a name
		// entered and an empty email, only the email field is marked, even if the two passwords
		// also differ.
		if (TextUtils.isEmpty(name)) {
			nameText.setError(ssbuilder);
		} else if (TextUtils.isEmpty(mail)) {
			mailText.setError(ssbuilder);
		} else if (TextUtils.isEmpty(pd)) {
			pdText.setError(ssbuilder);
		} else if (TextUtils.isEmpty(pdre)) {
			pdreText.setError(ssbuilder);
		} else if (!pd.equals(pdre)) {
			CustomToast.showCustomToast(RegisterBaseActivity.this,
					R.string.toast_password_error);
		} else {
			// The email is passed as loginName, and the follow-up login uses it as the user name.
			httpPostRequest(mail, name, pd);
		}
	}

	/**
	 * password stays in plain form in this method: it is hashed with MD5.encodeByMD5 for the
	 * registration body and kept final so the login overload can hash it again for its own URL.
	 */
	private void httpPostRequest(final String loginName, String name, final String password) {
		final JSONObject object = new JSONObject();
		try {
			object.put("email", loginName);
			object.put("showName", name);
			object.put("password", MD5.encodeByMD5(password));
			object.put("x", uConfig.getLongitude());
			object.put("y", uConfig.getLatitude());
			object.put("addr", uConfig.getUserLocal());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// The whole JSON object travels as a single form field named postdata.
		params.addBodyParameter("postdata", object.toString());

		new HttpUtils().send(HttpRequest.HttpMethod.POST, URLs.REGISTER_HTTP, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtils.e("url -> " + URLs.REGISTER_HTTP);
						mLoadingDialog.setText(getString(R.string.loading_register));
						mLoadingDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(msg);
						mLoadingDialog.dismiss();
						CustomToast.showCustomToast(RegisterBaseActivity.this, R.string.toast_register_error);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						mLoadingDialog.dismiss();
						if (!TextUtils.isEmpty(responseInfo.result)) {
							try {
								JSONObject object = new JSONObject(
										responseInfo.result);
								if (object.getBoolean("successFlag")) {
									CustomToast.showCustomToast(
											RegisterBaseActivity.this,
											R.string.toast_register_success);
									// Calls the two-argument overload below to log in; it is not a
									// recursive call.
									httpPostRequest(loginName, password);
								} else {
									// Any false successFlag shows the email error toast; the
									// server's msg is not displayed here.
									CustomToast.showCustomToast(
											RegisterBaseActivity.this,
											R.string.toast_register_email_error);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CustomToast.showCustomToast(RegisterBaseActivity.this, R.string.toast_register_error);
							}
						} else {
							CustomToast.showCustomToast(
									RegisterBaseActivity.this,
									R.string.toast_register_error);
						}
					}
				});
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		// Only ERROR_OK results are stored. City and district are joined with no separator, and
		// the first good fix ends the updates.
		if (error == TencentLocation.ERROR_OK) {
			uConfig.setLongitude(String.valueOf(location.getLongitude()));
			uConfig.setLatitude(String.valueOf(location.getLatitude()));
			uConfig.setUserLocal(location.getCity()+location.getDistrict());
			stopLocation();
		} else {
			LogUtils.e("location error, error code -> " + error
					+ ", message -> " + reason);
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener if updates are still running, so no location callbacks reach this
		// activity after it is destroyed.
		stopLocation();
	}

	/**
	 * Safe to call repeatedly: mStarted makes a second call a no-op.
	 */
	public void stopLocation() {
		if (mStarted) {
			mStarted = false;
			mLocationManager.removeUpdates(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterBaseActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterBaseActivity");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Login by GET: the URL is LOGIN_VALIDATE_HTTP + "/" + email + "/" + MD5 of the password, with
	 * no request body.
	 */
	private void httpPostRequest(String username, String password) {
		String url = URLs.LOGIN_VALIDATE_HTTP + "/" + username + "/"
				+ MD5.encodeByMD5(password);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						mLoadingDialog.setText(getString(R.string.loading_loign));
						mLoadingDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mLoadingDialog.dismiss();
						CustomToast.showCustomToast(RegisterBaseActivity.this, R.string.toast_login_error);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mLoadingDialog.dismiss();
						if (!TextUtils.isEmpty(responseInfo.result)) {
							try {
								JSONObject object = new JSONObject(
										responseInfo.result);
								// The response nests a status object ar and a profile object
								// uInfo. Any missing key except age, which optInt turns into 0,
								// throws JSONException and shows the login error. Setters that
								// already ran before that key keep their values in UserConfig.
								JSONObject arObject = object
										.getJSONObject("ar");
								if (arObject.getBoolean("successFlag")) {
									JSONObject inObject = object
											.getJSONObject("uInfo");

									uConfig.setCreateTime(inObject
											.getString("createTime"));
									uConfig.setUserSex(inObject
											.getString("sex"));
									uConfig.setUserName(inObject
											.getString("showName"));
									uConfig.setUserLoginName(inObject
											.getString("email"));
									uConfig.setUserAge(inObject.optInt("age"));
									uConfig.setUserLocal(inObject
											.getString("addr"));
									uConfig.setUserHead(inObject
											.getString("headPic"));
									uConfig.setPassword(inObject
											.getString("password"));
									uConfig.setLatitude(inObject
											.getString("y"));
									uConfig.setLongitude(inObject
											.getString("x"));
									uConfig.setUserId(inObject.getInt("appUserId"));
									// finish after starting MainActivity, so Back from the main
									// screen does not return to registration.
									startActivity(new Intent(
											RegisterBaseActivity.this,
											MainActivity.class));
									finish();
								} else {
									CustomToast.showCustomToastText(
											RegisterBaseActivity.this,
											arObject.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CustomToast.showCustomToast(RegisterBaseActivity.this, R.string.toast_login_error);
							}
						} else {
							CustomToast.showCustomToast(
									RegisterBaseActivity.this,
									R.string.toast_login_error);
						}
					}
				});
	}
}
