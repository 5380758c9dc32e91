/*
 * Home screen holding four fragments behind a bottom menu. setMenuStyle swaps the fragment in
 * R.id.content, records the 1-based tab in position and restyles all four menu entries, while each
 * menu click ignores the tab already shown. On creation it asks the update agent to check for a
 * new version and shows a one-time publishing prompt. It then posts the stored user id and login
 * name to fetch a chat token and connects RongIM with it. Pressing back twice within two seconds
 * finishes the screen.
 */
package com.zenmerex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerex.conf.URLs;
import com.zenmerex.activity.fragment.AboutFragement;
import com.zenmerex.activity.fragment.ZenmerexFragement;
import com.zenmerex.activity.fragment.MessageFragement;
import com.zenmerex.activity.fragment.NewsFragment;
import com.zenmerex.conf.SystemConfig;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.view.CustomToast;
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
import com.umeng.update.UmengUpdateAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity {

	/** 再按一次退出,退出时间 */
	private long EXIT_TIME;
	private UserConfig uConfig;
	private SystemConfig sConfig;
	@ViewInject(R.id.title_right_img)
	private ImageView rightImg;
	@ViewInject(R.id.title_view_text)
	private TextView title;

	@ViewInject(R.id.menu_recom_view)
	private LinearLayout recomView;
	@ViewInject(R.id.menu_type_view)
	private LinearLayout typeView;
	@ViewInject(R.id.menu_rank_view)
	private LinearLayout rankView;
	@ViewInject(R.id.menu_set_view)
	private LinearLayout setView;
	@ViewInject(R.id.menu_recom_image)
	private ImageView recomImage;
	@ViewInject(R.id.menu_recom_text)
	private TextView recomText;
	@ViewInject(R.id.menu_type_image)
	private ImageView typeImage;
	@ViewInject(R.id.menu_type_text)
	private TextView typeText;
	@ViewInject(R.id.menu_rank_image)
	private ImageView rankImage;
	@ViewInject(R.id.menu_rank_text)
	private TextView rankText;
	@ViewInject(R.id.menu_set_image)
	private ImageView setImage;
	@ViewInject(R.id.menu_set_text)
	private TextView setText;

	private FragmentManager fragmentManager;
	/**
	 * Filled in setupMainView in a fixed order: index i belongs to menu tab i + 1 in setMenuStyle.
	 * The same instances are reused on every switch.
	 */
	private ArrayList<Fragment> fragmentsList;

	/**
	 * 当前位置
	 */
	private int position = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager and the injected views must be ready before setupMainView commits the first
		// transaction and styles the menu.
		fragmentManager = getSupportFragmentManager();
		ViewUtils.inject(this);
		// Lets the update check run on any network type, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		setupMainView();
        // Must follow setupMainView, which creates the uConfig that the token request reads.
        gettoken();
	}

	/**
	 * 初始化页面
	 */
	private void setupMainView() {
		uConfig = new UserConfig(this);
		sConfig = new SystemConfig(this);
		// The prompt shows only while the flag is set. The flag is cleared right after, whatever
		// the user chooses, so later launches skip it.
		if (sConfig.getFirstOpen()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so the dialog closes only through its two buttons. The positive
			// button opens PublishActivity with type 0, as the title-bar button does.
			builder.setMessage("\u60f3\u548c\u5927\u5bb6\u5206\u4eab\u4e00\u4e0b\u4f60\u7684\u5fc3\u60c5\u5417\uff1f").setCancelable(false)
					.setPositiveButton(R.string.button_okay, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							startActivity(new Intent(MainActivity.this, PublishActivity.class).putExtra("type", 0));
						}
					}).setNegativeButton(R.string.button_skip, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		sConfig.setFirstOpen(false);
		rightImg.setImageResource(R.drawable.write);
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new ZenmerexFragement());
		fragmentsList.add(new NewsFragment());
		fragmentsList.add(new MessageFragement());
		fragmentsList.add(new AboutFragement());
		// Starts on tab 1, whose fragment is at index 0.
		setMenuStyle(1);
	}

	@OnClick(R.id.menu_recom_view)
	private void recomClick(View v) {
		// Each menu view needs a numeric tag in the layout for parseInt. For example, tag 3 while
		// position is 3 does nothing, while tag 3 with position 1 switches to tab 3.
		if (Integer.parseInt(recomView.getTag().toString()) != position){
			setMenuStyle(1);
		}
	}

	@OnClick(R.id.menu_type_view)
	private void typeClick(View v) {
		if (Integer.parseInt(typeView.getTag().toString()) != position){
			setMenuStyle(2);
		}
	}

	@OnClick(R.id.menu_rank_view)
	private void rankClick(View v) {
		if (Integer.parseInt(rankView.getTag().toString()) != position){
			setMenuStyle(3);
		}
		
	}

	@OnClick(R.id.menu_set_view)
	private void setClick(View v) {
		if (Integer.parseInt(setView.getTag().toString()) != position){
			setMenuStyle(4);
		}
		
	}

	@OnClick(R.id.title_right_img)
	private void publish(View v) {
		startActivity(new Intent(this, PublishActivity.class).putExtra("type", 0));
	}

	private void setFragmentView(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Replace removes whatever fragment is in the container, so only one tab's fragment is
		// attached at a time.
		transaction.replace(R.id.content, fragmentsList.get(index));
		// Allowing state loss lets a switch commit after the activity's state has been saved
		// instead of throwing. The cost is that this change may not survive a restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 设置菜单样式
	 */
	private void setMenuStyle(int index) {
		// Each case shows one fragment, sets position and the title, and highlights its own icon
		// and text (pressed icon, lightgray). It resets the other three to normal icons in gray,
		// and only tab 1 shows the write button. Any other index changes nothing.
		switch (index) {
		case 1:
			setFragmentView(0);
			position = 1;
			title.setText(R.string.menu_gq);
			rightImg.setVisibility(View.VISIBLE);
			recomImage.setImageResource(R.drawable.ic_gq_press );
			recomText.setTextColor(getResources().getColor(R.color.lightgray));
			typeImage.setImageResource(R.drawable.ic_news_noraml);
			typeText.setTextColor(getResources().getColor(R.color.gray));
			rankImage.setImageResource(R.drawable.ic_mess_normal);
			rankText.setTextColor(getResources().getColor(R.color.gray));
			setImage.setImageResource(R.drawable.ic_about_normal);
			setText.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 2:
			setFragmentView(1);
			position = 2;
			title.setText(R.string.menu_news);
			rightImg.setVisibility(View.GONE);
			typeImage.setImageResource(R.drawable.ic_news_press );
			typeText.setTextColor(getResources().getColor(R.color.lightgray));
			recomImage.setImageResource(R.drawable.ic_gq_normal);
			recomText.setTextColor(getResources().getColor(R.color.gray));
			rankImage.setImageResource(R.drawable.ic_mess_normal);
			rankText.setTextColor(getResources().getColor(R.color.gray));
			setImage.setImageResource(R.drawable.ic_about_normal);
			setText.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 3:
			setFragmentView(2);
			position = 3;
			title.setText(R.string.menu_mess);
			rightImg.setVisibility(View.GONE);
			rankImage.setImageResource(R.drawable.ic_mess_press);
			rankText.setTextColor(getResources().getColor(R.color.lightgray));
			typeImage.setImageResource(R.drawable.ic_news_noraml );
			typeText.setTextColor(getResources().getColor(R.color.gray));
			recomImage.setImageResource(R.drawable.ic_gq_normal);
			recomText.setTextColor(getResources().getColor(R.color.gray));
			setImage.setImageResource(R.drawable.ic_about_normal);
			setText.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 4:
			setFragmentView(3);
			position = 4;
			title.setText(R.string.menu_about);
			rightImg.setVisibility(View.GONE);
			setImage.setImageResource(R.drawable.ic_about_press);
			setText.setTextColor(getResources().getColor(R.color.lightgray));
			typeImage.setImageResource(R.drawable.ic_news_noraml);
			typeText.setTextColor(getResources().getColor(R.color.gray));
			rankImage.setImageResource(R.drawable.ic_mess_normal);
			rankText.setTextColor(getResources().getColor(R.color.gray));
			recomImage.setImageResource(R.drawable.ic_gq_normal);
			recomText.setTextColor(getResources().getColor(R.color.gray));
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取Token
	 */
	private void gettoken(){
		RequestParams params = new RequestParams();
		// The body carries the stored user id as text, the login name and an empty portrait URI.
		params.addBodyParameter("userId", String.valueOf(uConfig.getUserId()));
		params.addBodyParameter("userName", uConfig.getUserLoginName());
		params.addBodyParameter("portraitUri", "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, URLs.GET_TOKEN,params ,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("get token error -> " + msg);
				CustomToast.showCustomToast(MainActivity.this, R.string.toast_rongim_get_token_error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("token response received");
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// Only a code of "200" leads on to the token inside result. Any other
						// code, a parse error or an empty body all show the same token-error
						// toast.
						if (jsonObject.getString("code").equals("200")) {
							JSONObject object = jsonObject.getJSONObject("result");
							initRongIM(object.getString("token"));
						} else {
							CustomToast.showCustomToast(MainActivity.this, R.string.toast_rongim_get_token_error);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CustomToast.showCustomToast(MainActivity.this, R.string.toast_rongim_get_token_error);
					}
				} else {
					CustomToast.showCustomToast(MainActivity.this, R.string.toast_rongim_get_token_error);
				}
			}
		});
	}
	
	/**
	 * 初始化RongIM
	 */
	private void initRongIM(String token) {
        // The client is initialised right before connecting with the token received above.
        RongIM.init(this);
        try {
			// The connect result is only logged, with no message to the user.
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

			    @Override
			    public void onSuccess(String s) {
			        LogUtils.d("RongIM Login successfully.");
			    }

			    @Override
			    public void onError(ErrorCode errorCode) {
			        LogUtils.d("RongIM Login failed.");
			    }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - EXIT_TIME) > 2000) {// 如果两秒钟内没有按下第二次就不退出
				CustomToast.showCustomToast(this, R.string.toast_press_exit);
				EXIT_TIME = System.currentTimeMillis();
			} else {
				// Here a quick second press only finishes this activity rather than exiting the
				// process.
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	    // Only session tracking here; no page name is recorded for this screen.
	    MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
