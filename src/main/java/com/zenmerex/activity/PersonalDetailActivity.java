/*
 * Shows another user's profile above a paged list of that user's posts, and lets the viewer toggle
 * friend, care and block relations or open a private chat. The profile comes from the Mood passed
 * in the "mood" extra; onCreate injects views, then setupMainView builds the header, registers a
 * broadcast receiver and fetches the first page. sendHttpRequest loads a page and analysisData
 * parses it, sets the relation flags and labels, and either replaces the adapter on refresh or
 * appends to it on load more. listStatus, pageIndex, nowRecords and allRecords are shared by these
 * steps and decide footer visibility. Relation toggles post through the static httpPostRequest,
 * whose reply is only logged.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmerex.conf.URLs;
import com.zenmerex.adapter.PublicMoodAdapter;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.data.Mood;
import com.zenmerex.util.CommonUtil;
import com.zenmerex.view.CustomToast;
import com.zenmerex.view.list.XListView;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_personal_detail)
public class PersonalDetailActivity extends Activity implements
		XListView.IXListViewListener {

	private OperationReceiver mReceiver;
	/**
	 * Source of the profile's user id, name, avatar, sex and age; its other fields are not read
	 * here.
	 */
	private Mood moodData;
	// 标题栏
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	// 进度条
	@ViewInject(R.id.loading)
	private ProgressBar progressBar;
	// 用户配置
	private UserConfig uConfig;
	// 加为朋友
	private Button addFriend;
	// 加为关心
	private Button addAtt;
	// 加入黑名单
	private Button addBlack;
	// 发送信息
	private Button sendMessage;

	// 列表
	@ViewInject(R.id.xListView)
	private XListView mList;
	private List<Mood> mData;
	private PublicMoodAdapter mAdapter;
	private Handler mHandler = new Handler();
	/**
	 * listStatus is 0 while refreshing and 1 while loading more; nowRecords counts rows loaded so
	 * far, allRecords is the server total, and the list is complete when they are equal.
	 */
	private int pageSize = 20, pageIndex = 1, nowRecords = 0, allRecords = 0,
			listStatus = 0;
	/**
	 * Start false, are overwritten by each successful page response, and are flipped locally by
	 * the header buttons.
	 */
	private boolean isFriend = false, isAttention = false, isBlack = false;
	/**
	 * Lets analysisData attach or detach the load-more footer only when its state actually
	 * changes.
	 */
	private boolean footShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// 标题栏
		topLeftImg.setImageResource(R.drawable.ic_back);
		topLeftText.setText(R.string.text_personal_detail);

		// Must be read before setupMainView, which dereferences it; the activity needs a Mood
		// under the "mood" key.
		moodData = (Mood) getIntent().getSerializableExtra("mood");
		uConfig = new UserConfig(this);

		setupMainView();
	}

	@OnClick(R.id.title_view_back)
	private void back(View v) {
		finish();
	}

	private void setupMainView() {
		View topView = LayoutInflater.from(this).inflate(
				R.layout.layout_personal_detail_top_view, null);
		ImageView topHead = (ImageView) topView
				.findViewById(R.id.personal_detail_top_head);
		TextView topName = (TextView) topView
				.findViewById(R.id.personal_detail_top_name);
		TextView topAge = (TextView) topView
				.findViewById(R.id.personal_detail_top_age);
		ImageView topSex = (ImageView) topView
				.findViewById(R.id.personal_detail_top_sex);
		topHead.setImageResource(CommonUtil.getHeadImg(moodData.getHeadImg()));
		topName.setText(moodData.getUserName());
		topSex.setImageResource(CommonUtil.getSexImg(moodData.getSex()));
		topAge.setText(moodData.getAge() + "岁");

		addFriend = (Button) topView
				.findViewById(R.id.personal_detail_add_friend);
		addFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 加为朋友
				if (isFriend) {
					// Toast, label and flag change at once, before any reply; the POST result is
					// only logged, so the shown state does not depend on it. Removing sends "91",
					// adding sends "1".
					CustomToast.showCustomToast(PersonalDetailActivity.this,
							R.string.toast_friend_is_add_del);
					addFriend.setText(R.string.button_add_friend);
					httpPostRequest("91", moodData.getUserId(),
							uConfig.getUserId());
					isFriend = false;
				} else {
					CustomToast.showCustomToast(PersonalDetailActivity.this,
							R.string.toast_friend_is_add);
					addFriend.setText(R.string.button_add_friend_del);
					httpPostRequest("1", moodData.getUserId(),
							uConfig.getUserId());
					isFriend = true;
				}
			}
		});
		addAtt = (Button) topView
				.findViewById(R.id.personal_detail_add_att);
		addAtt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 加为关心
				if (isAttention) {
					// Same pattern as the friend button, with "92" to remove and "2" to add.
					CustomToast.showCustomToast(PersonalDetailActivity.this,
							R.string.toast_friend_is_care_del);
					addAtt.setText(R.string.button_add_care);
					httpPostRequest("92", moodData.getUserId(),
							uConfig.getUserId());
					isAttention = false;
				} else {
					CustomToast.showCustomToast(PersonalDetailActivity.this,
							R.string.toast_friend_is_care);
					addAtt.setText(R.string.button_add_care_del);
					httpPostRequest("2", moodData.getUserId(),
							uConfig.getUserId());
					isAttention = true;
				}
			}
		});
		addBlack = (Button) topView
				.findViewById(R.id.personal_detail_add_black);
		addBlack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 加入黑名单
				if (isBlack) {
					// Same pattern again, with "93" to remove and "3" to add.
					CustomToast.showCustomToast(PersonalDetailActivity.this,
							R.string.toast_friend_is_black_del);
					addBlack.setText(R.string.button_shield);
					httpPostRequest("93", moodData.getUserId(),
							uConfig.getUserId());
					isBlack = false;
				} else {
					CustomToast.showCustomToast(PersonalDetailActivity.this,
							R.string.toast_friend_is_black);
					addBlack.setText(R.string.button_shield_del);
					httpPostRequest("3", moodData.getUserId(),
							uConfig.getUserId());
					isBlack = true;
				}
			}
		});
		sendMessage = (Button) topView
				.findViewById(R.id.personal_detail_send_message);
		sendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发送私信
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the thread that created mHandler; the chat target is the viewed
						// user's id as a string and the title uses their name.
						String userId = String.valueOf(moodData.getUserId());
						String userName = moodData.getUserName();
						String title = "与" + userName + "聊天";
						RongIM.getInstance().startPrivateChat(
								PersonalDetailActivity.this, userId, title);
					}
				});
			}
		});

		// The profile view becomes the list's first header, so it scrolls with the posts.
		mList.addHeaderView(topView);
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);
		IntentFilter iFilterPlay = new IntentFilter();
		iFilterPlay.addAction("com.zenmerex.activity.operation");
		mReceiver = new OperationReceiver();
		// Any matching broadcast while this activity exists reloads page 1; unregistered in
		// onDestroy.
		registerReceiver(mReceiver, iFilterPlay);

		// listStatus starts at 0, so this first response is handled as a refresh.
		sendHttpRequest();
	}

	@Override
	public void onRefresh() {
		listRefresh();
	}

	private void listRefresh() {
		// nowRecords is not reset here; analysisData resets it when the refresh response arrives.
		pageIndex = 1;
		listStatus = 0;
		sendHttpRequest();
	}

	@Override
	public void onLoadMore() {
		// pageIndex advances before the check. With allRecords 45 and pageSize 20, pages 1 and 2
		// give nowRecords 40, page 3 brings it to 45, and the next pull takes the first branch,
		// hiding the footer without a request.
		pageIndex += 1;
		listStatus = 1;
		if (allRecords == nowRecords) {
			mList.removeFooter();
			footShow = false;
			mList.stopLoadMore();
			CustomToast.showCustomToast(PersonalDetailActivity.this,
					R.string.toast_no_more_mood);
		} else {
			sendHttpRequest();
		}
	}

	/**
	 * Static, so it uses no activity state: the JSON body holds the target user, the current user
	 * and the bind code and goes out as form field "postdata". A JSONException only prints a
	 * trace; the request is still sent.
	 */
	public static void httpPostRequest(String bindType, int toUser, int myId) {
		JSONObject object = new JSONObject();
		try {
			object.put("appUserId2", toUser);
			object.put("appUserId", myId);
			object.put("bindType", bindType);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("postdata", object.toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				URLs.FRIEND_HTTP, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!TextUtils.isEmpty(responseInfo.result)) {
							LogUtils.d(responseInfo.result);
						}
					}
				});
	}

	private void sendHttpRequest() {
		// Path segments in order: base, current user id, viewed user id, page size, page index,
		// longitude, latitude; page 2 ends in .../20/2/longitude/latitude.
		final String url = URLs.USERID_MOOD_HTTP + "/"
				+ uConfig.getUserId() + "/"
				+ moodData.getUserId() + "/" + pageSize + "/" + pageIndex + "/"
				+ uConfig.getLongitude() + "/" + uConfig.getLatitude();
		HttpUtils http = new HttpUtils();
		// A repeat GET of the same URL within 500 ms may be answered from the xUtils cache.
		http.configCurrentHttpCacheExpiry(500L);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtils.e(url);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						// The spinner is hidden on success and on failure alike.
						progressBar.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(responseInfo.result)) {
							analysisData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressBar.setVisibility(View.GONE);
						if (listStatus == 0) {
							mList.stopRefresh();
						} else {
							// Steps pageIndex back so the next pull asks for the same page again.
							pageIndex -= 1;
							mList.stopLoadMore();
						}
						CustomToast.showCustomToast(PersonalDetailActivity.this,
								R.string.toast_load_data_error);
					}
				});
	}

	private void analysisData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// When successFlag is false nothing on screen changes.
			if (jsonObject.getBoolean("successFlag")) {
				isFriend = jsonObject.getBoolean("isFriends");
				isAttention = jsonObject.getBoolean("isAttention");
				isBlack = jsonObject.getBoolean("isBlacklist");

				// Labels only move to their remove wording here; a false flag leaves the current
				// label as it is.
				if (isFriend) {
					addFriend.setText(R.string.button_add_friend_del);
				}
				if (isAttention) {
					addAtt.setText(R.string.button_add_care_del);
				}
				if (isBlack) {
					addBlack.setText(R.string.button_shield_del);
				}
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				mData = new ArrayList<Mood>();
				if (jsonArray.length() > 0) {
					// allRecords is only read when the page has rows.
					allRecords = jsonObject.getInt("allRecord");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Mood mood = new Mood();
						mood.setId(object.getInt("noteId"));
						mood.setHeadImg(object.getString("headPic"));
						mood.setUserName(object.getString("showName"));
						mood.setPushDate(object.getString("createTime"));
						mood.setSex(object.optInt("sex"));
						mood.setAge(object.optInt("age"));
						mood.setMood(object.getString("content"));
						mood.setMoodLabel(object.getString("mood"));
						mood.setWorryLabel(object.getString("mind"));
						mood.setUserId(object.getInt("appUserId"));
						mood.setComment(object.getInt("commentSum"));
						mood.setEnjoy(object.getInt("bind1"));
						mood.setHug(object.getInt("bind2"));
						// 距离最多保留前 4 个字符
						String km = object.getString("km");
						// Example: "3.1416" becomes "3.14", while "2.5" stays whole.
						mood.setDistance(km.substring(0, Math.min(4, km.length())));
						mood.setLook(object.getInt("viewSum"));
						// Optional fields: a missing or null value leaves the Mood's default.
						if (!object.isNull("hasAttention")) {
							mood.setHasAttention(object
									.getBoolean("hasAttention"));
						}
						if (!object.isNull("hasHug")) {
							mood.setHasHug(object.getBoolean("hasHug"));
						}
						mData.add(mood);
					}
					// A refresh discards the old adapter and counts from this page alone; a load
					// more appends and adds to the count.
					if (listStatus == 0) {
						nowRecords = jsonArray.length();
						if (mAdapter != null) {
							mAdapter.clear();
							mAdapter = null;
						}
						mAdapter = new PublicMoodAdapter(this, mData);
						mList.setAdapter(mAdapter);
						mList.stopRefresh();
					} else {
						nowRecords += jsonArray.length();
						mAdapter.add(mData);
						mList.stopLoadMore();
					}
					// Example: allRecords 45 with nowRecords 40 keeps or restores the footer; at
					// 45 it is removed.
					if (allRecords == nowRecords) {
						if (footShow) {
							mList.removeFooter();
							footShow = false;
						}
					} else {
						if (!footShow) {
							mList.addFooter();
							footShow = true;
						}
					}
				} else {
					// Empty page: a refresh shows an empty adapter, and in either mode the footer
					// is removed.
					if (listStatus == 0) {
						mAdapter = new PublicMoodAdapter(this, mData);
						mList.setAdapter(mAdapter);
						mList.stopRefresh();
					} else {
						mList.stopLoadMore();
					}
					mList.removeFooter();
					footShow = false;
				}
			}
		} catch (JSONException e) {
			// A missing or mistyped key aborts the whole page, so rows parsed before it never
			// reach the adapter.
			e.printStackTrace();
		}
	}

	@OnItemClick(R.id.xListView)
	private void listItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the tapped Mood on under the same "mood" key this activity reads.
		Mood mood = (Mood) parent.getAdapter().getItem(position);
		Intent intent = new Intent();
		intent.setClass(this, MoodDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mood", mood);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end, resume and pause, are paired under the same page name.
		MobclickAgent.onPageStart("PersonalDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonalDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in setupMainView.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Registered in setupMainView for the operation action; each matching broadcast reloads the
	 * list from page 1.
	 */
	class OperationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.zenmerex.activity.operation")) {
				LogUtils.e("接收操作广播");
				listRefresh();
			}
		}

	}
}
