/*
 * Collects a user name and password, checks them against the server and, on success, stores the
 * returned profile in UserConfig before opening MainActivity. next makes sure both fields are
 * filled, then calls httpPostRequest. Its callback shows a loading dialog while the GET is in
 * flight and then parses the reply. Both the title back image and the hardware back key return to
 * LoginActivity and close this screen. Page start and end are reported to MobclickAgent.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_user_login)
public class UserLoginActivity extends Activity {
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	@ViewInject(R.id.title_right_text)
	private TextView topRightText;

	// 中间内容
	@ViewInject(R.id.login_username)
	private EditText userName;
	@ViewInject(R.id.login_password)
	private EditText password;
	@ViewInject(R.id.forget_password)
	private TextView forgetPassword;

	// 输入错误提示
	private SpannableStringBuilder ssbuilder;

	/**
	 * Created once in onCreate with empty text. The request callback sets its message, then shows
	 * and dismisses it.
	 */
	private FlippingLoadingDialog mLoadingDialog; // 自定义登录加载提示框

	// 基本配置参数
	private UserConfig uConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// 顶部导航条
		topLeftImg.setImageResource(R.drawable.ic_back);
		topLeftText.setText(R.string.button_login);
		topRightText.setText(R.string.button_submit);
		
		// 忘记密码添加下划线
		forgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 自定义登录提示框
		mLoadingDialog = new FlippingLoadingDialog(this, "");
		// 初始化配置文件
		uConfig = new UserConfig(this);
		// 初始化错误提示框显示内容
		initErrorTextStyle();
	}

	@OnClick(R.id.title_view_back)
	private void backTop(View v){
		// Opens LoginActivity explicitly instead of only finishing, the same as the hardware back
		// key handler below.
		startActivity(new Intent(UserLoginActivity.this, LoginActivity.class));
		finish();
	}
	
	/**
	 * 错误提示框内容样式
	 */
	private void initErrorTextStyle() {
		// 文字颜色为黑色
		int ecolor = getResources().getColor(R.color.black_font);
		String estring = this.getString(R.string.not_null);
		// 设置错误提示文字颜色
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		// One styled message is built once and reused for both fields, with the color span
		// covering the whole string.
		ssbuilder = new SpannableStringBuilder(estring);
		ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
	}

	/**
	 *找回密码
	 */
	@OnClick(R.id.forget_password)
	private void findPd(View v) {
		startActivity(new Intent(UserLoginActivity.this, FindPdActivity.class));
	}
	
	/**
	 * 下一步
	 */
	@OnClick(R.id.title_right_text)
	private void next(View v) {
		String un = userName.getEditableText().toString();
		String pd = password.getEditableText().toString();
		// 判断用户名是否为空
		if (TextUtils.isEmpty(un)) {
			 userName.setError(ssbuilder);
		} else if (TextUtils.isEmpty(pd)) { // 判断密码是否为空
			password.setError(ssbuilder);
		} else {
			// 发送请求服务器
			httpPostRequest(un, pd);
		}
	}

	/**
	 * Sends a GET whose last two path segments are the user name and the MD5 hash of the password.
	 * Uri.encode stops characters such as '/' in the name from splitting the path, so a name "a/b"
	 * is sent as "a%2Fb".
	 */
	private void httpPostRequest(String username, String password) {

		// 用户名作为路径段需编码
		String url = URLs.LOGIN_VALIDATE_HTTP + "/" + Uri.encode(username)
				+ "/" + MD5.encodeByMD5(password);

		// 请求对象
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			// this is on Main Thread
			@Override
			public void onStart() {
				// 设置登录提示语
				mLoadingDialog.setText(getString(R.string.loading_loign));
				mLoadingDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mLoadingDialog.dismiss();
				CustomToast.showCustomToast(UserLoginActivity.this, R.string.toast_login_error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is closed before any parsing, so it goes away whatever the outcome.
				// An empty body, a JSON error and a false successFlag each end in a toast and keep
				// the user on this screen.
				mLoadingDialog.dismiss();
				// 判断返回结果是否为空
				if (!TextUtils.isEmpty(responseInfo.result)) {
					// 解析数据
					try {
						JSONObject object = new JSONObject(responseInfo.result);

						JSONObject arObject = object.getJSONObject("ar");
						// successFlag is read from the ar object, while the profile comes from the
						// sibling uInfo object.
						if (arObject.getBoolean("successFlag")) {
							// 根据解析结果封装基本配置参数，保存在手机本地
							JSONObject inObject = object.getJSONObject("uInfo");
							// 创建时间
							uConfig.setCreateTime(inObject
									.getString("createTime"));
							// 用户性别
							uConfig.setUserSex(inObject.getString("sex"));
							// 用户昵称
							uConfig.setUserName(inObject.getString("showName"));
							// 该参数为登录用户名
							uConfig.setUserLoginName(inObject
									.getString("email"));
							// 用户年龄
							uConfig.setUserAge(inObject.optInt("age"));
							// 用户地址
							uConfig.setUserLocal(inObject.getString("addr"));
							// 用户头像
							uConfig.setUserHead(inObject.getString("headPic"));
							// 密码
							uConfig.setPassword(inObject.getString("password"));
							// 纬度
							uConfig.setLatitude(inObject.getString("y"));
							// 经度
							uConfig.setLongitude(inObject.getString("x"));
							// 用户ID
							uConfig.setUserId(inObject.getInt("appUserId"));

							// 用户登录成功自动跳转
							startActivity(new Intent(UserLoginActivity.this,
									MainActivity.class));
							// Finishing removes this screen, so going back from MainActivity does
							// not return to the login form.
							finish();
						} else {
							// A false flag shows the server's own msg text instead of the fixed
							// error string.
							CustomToast.showCustomToastText(
									UserLoginActivity.this,
									arObject.getString("msg"));
						}

					} catch (JSONException e) {
						// Reached when any profile key is missing, except age, which uses optInt
						// and falls back to 0. Fields read before the missing key have already
						// been passed to uConfig.
						e.printStackTrace();
						CustomToast.showCustomToast(UserLoginActivity.this, R.string.toast_login_error);
					}

				} else {
					CustomToast.showCustomToast(UserLoginActivity.this,
							R.string.toast_login_error);
				}

			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 捕获返回按键的触发事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(UserLoginActivity.this, LoginActivity.class));
			finish();
			// Returning true consumes the back press, so the jump to LoginActivity replaces the
			// default back behavior.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/********************************************** Umeng **********************************************/
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserLoginActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserLoginActivity"); // 保证 onPageEnd 在onPause
													// 之前调用,因为 onPause
													// 中会保存信息
		MobclickAgent.onPause(this);
	}
}
