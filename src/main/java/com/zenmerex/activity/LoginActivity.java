/*
 * Entry screen that tries to sign in with the login name and password saved in UserConfig. The
 * server's profile reply is written back into UserConfig, then a location request refines the
 * coordinates and place before handing over to MainActivity. With no saved credentials it just
 * shows buttons leading to UserLoginActivity or RegisterBaseActivity. One FlippingLoadingDialog is
 * reused for both the login step and the location step, and a second back press within two seconds
 * ends the process.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.zenmerex.conf.URLs;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.view.CustomToast;
import com.zenmerex.view.FlippingLoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户登录页
 * 
 * 
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity implements TencentLocationListener {
	/** 再按一次退出,退出时间 */
	private static long EXIT_TIME;
	private UserConfig uConfig;
	private FlippingLoadingDialog mLoadingDialog;
	/**
	 * Only assigned in initTencentLocation. mStarted guards every later use, so stopLocation does
	 * nothing when location was never requested.
	 */
	private TencentLocationManager mLocationManager;
	private boolean mStarted = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Created before login() because the request's onStart shows this dialog.
		mLoadingDialog = new FlippingLoadingDialog(this, "");
		login();
	}

	/**
	 * 判断是否登录
	 */
	private void login() {
		uConfig = new UserConfig(this);
		// If either saved value is empty, no request is made and the screen waits for a button
		// press.
		if (TextUtils.isEmpty(uConfig.getUserLoginName()) || TextUtils.isEmpty(uConfig.getPassword())) {
			return;
		}
		httpPostRequest(uConfig.getUserLoginName(), uConfig.getPassword());
	}

	/**
	 * 登录
	 * 
	 * @param username
	 * @param password
	 */
	private void httpPostRequest(String username, String password) {
		// Both credentials become path segments; for example, name a and password b give
		// LOGIN_VALIDATE_HTTP + "/a/b".
		String url = URLs.LOGIN_VALIDATE_HTTP + "/" + username + "/" + password;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				mLoadingDialog.setText(getString(R.string.loading_loign));
				mLoadingDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only closes the dialog: no message is shown and the user stays
				// on this screen.
				mLoadingDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mLoadingDialog.dismiss();
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						// The reply nests the status in "ar" (successFlag, msg) and the profile in
						// "uInfo". A missing key throws into the catch, and any setters that
						// already ran keep the values they stored.
						JSONObject arObject = object.getJSONObject("ar");
						if (arObject.getBoolean("successFlag")) {
							JSONObject inObject = object.getJSONObject("uInfo");
							uConfig.setCreateTime(inObject.getString("createTime"));
							uConfig.setUserSex(inObject.getString("sex"));
							uConfig.setUserName(inObject.getString("showName"));
							uConfig.setUserLoginName(inObject.getString("email"));
							// Age uses optInt and falls back to 0; every other profile field is
							// required.
							uConfig.setUserAge(inObject.optInt("age"));
							uConfig.setUserLocal(inObject.getString("addr"));
							uConfig.setUserHead(inObject.getString("headPic"));
							uConfig.setPassword(inObject.getString("password"));
							uConfig.setLatitude(inObject.getString("y"));
							uConfig.setLongitude(inObject.getString("x"));
							uConfig.setUserId(inObject.getInt("appUserId"));
						    // Location is requested only after the whole profile is stored,
						    // because onLocationChanged overwrites the coordinates and place saved
						    // above.
						    initTencentLocation();
						} else {
							CustomToast.showCustomToastText(LoginActivity.this, arObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CustomToast.showCustomToast(LoginActivity.this, R.string.toast_login_error);
					}

				} else {
					CustomToast.showCustomToast(LoginActivity.this, R.string.toast_login_error);
				}
			}
		});
	}

	/**
	 * 切换登录方式
	 */
	@OnClick(R.id.button_login)
	private void gotoLogin(View v) {
		startActivity(new Intent(LoginActivity.this, UserLoginActivity.class));
		// Finishing here means back from the other login screen does not return to this page.
		// gotoRegister below keeps this page on the stack instead.
		finish();
	}

	/**
	 * 注册页
	 */
	@OnClick(R.id.button_register)
	private void gotoRegister(View v) {
		startActivity(new Intent(LoginActivity.this, RegisterBaseActivity.class));
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// EXIT_TIME starts at 0, so the first press always shows the toast. For example,
			// presses at 10000 ms and 11500 ms are 1500 ms apart, inside the window, so the second
			// press ends the process. Being static, the timestamp is shared by every instance of
			// this screen.
			if ((System.currentTimeMillis() - EXIT_TIME) > 2000) {// 如果两秒钟内没有按下第二次就不退出
				CustomToast.showCustomToast(this, R.string.toast_press_exit);
				EXIT_TIME = System.currentTimeMillis();
			} else {
				System.exit(0);// 退出
			}
			// Returning true consumes the back key, so the default finish does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**************** 经纬度地址获取 ****************************************/
	
	private void initTencentLocation(){
		mLoadingDialog.setText(getString(R.string.loading_location));
		mLoadingDialog.show();
		// 创建定位请求(获取location:TencentLocationListener)
		mLocationManager = TencentLocationManager.getInstance(this);
		mLocationManager.setCoordinateType(1);
		// Updates are registered only once per start, and the 5000 ms interval applies until
		// stopLocation removes them.
		if (!mStarted) {
			mStarted = true;
			TencentLocationRequest request = TencentLocationRequest.create().setRequestLevel(3) // 地址定位
					.setInterval(5000);
			mLocationManager.requestLocationUpdates(request, this);
		}
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		// On success the device fix replaces the server's x/y values, and the place becomes city
		// and district joined with no separator.
		if (error == TencentLocation.ERROR_OK) {
			uConfig.setLongitude(String.valueOf(location.getLongitude()));
			uConfig.setLatitude(String.valueOf(location.getLatitude()));
			uConfig.setUserLocal(location.getCity() + location.getDistrict());
			LogUtils.d("Longitude:" + location.getLongitude() + ",Latitude:" + location.getLatitude() + ",Place:"
					+ location.getCity() + location.getDistrict());
			stopLocation();
			// 定位成功
		} else {
			// 定位失败
			LogUtils.e("location error, error code -> " + error + ", message -> " + reason);
		}
		// Either outcome moves on to MainActivity. After an error the updates stay registered
		// until finish leads to onDestroy and stopLocation.
		mLoadingDialog.dismiss();
		startActivity(new Intent(LoginActivity.this, MainActivity.class));
		finish();
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener if the screen closes while it is still registered; otherwise this
		// does nothing.
		stopLocation();
	}

	public void stopLocation() {
		if (mStarted) {
			mStarted = false;
			mLocationManager.removeUpdates(this);
		}
	}


	
	@Override
	public void onResume() {
		super.onResume();
	    // Page tracking starts before the session call here, mirroring the reverse order in
	    // onPause.
	    MobclickAgent.onPageStart("LoginActivity"); //统计页面
	    MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity"); // 在 MobclickAgent.onPause 之前调用
        MobclickAgent.onPause(this);
    }

}
