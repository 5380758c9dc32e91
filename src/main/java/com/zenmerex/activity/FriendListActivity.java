/*
 * Shows the current user's friend list. Once the views are injected and the stored user id is
 * read, a GET request fetches the list, and the JSON reply is turned into Mood items for a
 * FriendAdapter. Tapping a row opens PersonalDetailActivity with that item. The progress bar is
 * hidden when the request ends either way, and page tracking runs from onResume to onPause under
 * one shared page name.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmerex.conf.URLs;
import com.zenmerex.adapter.FriendAdapter;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.data.Mood;
import com.zenmerex.view.CustomToast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他的好友列表
 *
 */
@ContentView(R.layout.activity_friend_list)
public class FriendListActivity extends Activity {
    
    @ViewInject(R.id.title_view_text)
    private TextView topLeftText;
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	@ViewInject(R.id.ListView)
    private ListView mList;
	@ViewInject(R.id.loading)
    private ProgressBar progressBar;
	/**
	 * Rebuilt from scratch on each successful parse, and stays null until a reply with at least
	 * one entry arrives.
	 */
	private List<Mood> mData;
	private FriendAdapter mAdapter;
	private UserConfig uConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before setupMainView, which writes into the injected title views.
		// uConfig must exist before it too, since the request URL reads the user id.
		ViewUtils.inject(this);
		uConfig = new UserConfig(this);
		setupMainView();
	}

	@OnItemClick(R.id.ListView)
	private void listItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's items are the Mood objects built in analysisData, and the chosen one
		// travels as a Serializable extra under the key "mood".
		Mood mood = (Mood) parent.getAdapter().getItem(position);
		Intent intent = new Intent();
		intent.setClass(FriendListActivity.this, PersonalDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mood", mood);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void setupMainView() {
		topLeftText.setText(R.string.about_text_friend);
		topLeftImg.setImageResource(R.drawable.ic_back);
		sendHttpRequest();
	}

	@OnClick(R.id.title_view_back)
	private void back(View v) {
		finish();
	}

	/**
	 * 请求好友列表
	 */
	private void sendHttpRequest() {
		// The URL is built as base/userId/1/200/1. For example, user id 42 gives
		// ATTENTION_FRIEND_HTTP + "/42/1/200/1", and the fixed segments are sent unchanged on
		// every request.
		String url = URLs.ATTENTION_FRIEND_HTTP + "/" + uConfig.getUserId() + "/1/200/1";

        // Sets the xUtils cache expiry for this request to 500 ms, so only a repeat of the same
        // GET within that window can be answered from cache.
        HttpUtils http = new HttpUtils().configCurrentHttpCacheExpiry(500);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.e(url);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e(responseInfo.result);
               progressBar.setVisibility(View.GONE);
                // An empty body leaves the list empty and shows no toast; only onFailure and a
                // parse error report a problem.
                if (!TextUtils.isEmpty(responseInfo.result)) {
                	analysisData(responseInfo.result);
				}
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progressBar.setVisibility(View.GONE);
                CustomToast.showCustomToast(FriendListActivity.this, R.string.toast_load_data_error);
            }
        });
	}
	
	/**
	 * 解析返回的数据
	 */
	private void analysisData(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A false successFlag or an empty data array leaves the adapter unset, so the list
			// stays empty without any message.
			if (jsonObject.getBoolean("successFlag")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (jsonArray.length() > 0) {
					mData = new ArrayList<Mood>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Mood mood = new Mood();
						// headPic, showName and appUserId are read with get*, so one missing field
						// throws and sends the whole list into the catch below. sex and age use
						// optInt and fall back to 0.
						mood.setHeadImg(object.getString("headPic"));
						mood.setUserName(object.getString("showName"));
						mood.setSex(object.optInt("sex"));
						mood.setAge(object.optInt("age"));
						mood.setUserId(object.getInt("appUserId"));
						mData.add(mood);
					}
					mAdapter = new FriendAdapter(this, mData,1);
					mList.setAdapter(mAdapter);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CustomToast.showCustomToast(FriendListActivity.this, R.string.toast_load_data_error);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	    // Paired with onPageEnd in onPause, which uses the same page name.
	    MobclickAgent.onPageStart("FriendFragement"); //统计页面
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FriendFragement");
    }
}
