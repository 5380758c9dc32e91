/*
 * Shows one of five paged feeds of mood posts, chosen by the "arg" value in the fragment
 * arguments, with pull-to-refresh, load-more and a reload whenever a
 * "com.zenmerex.activity.operation" broadcast arrives. listRefresh and onLoadMore set pageIndex
 * and listStatus; sendHttpRequest rebuilds the URL from them and passes the reply to analysisData,
 * which turns it into Mood items for the adapter. The activity and UserConfig live in static
 * fields so the public static helpers nextPage and careMood can use them. Those helpers therefore
 * need a fragment to have been attached and set up first.
 */
package com.zenmerex.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.zenmerex.conf.URLs;
import com.zenmerex.App;
import com.zenmerex.activity.MoodDetailActivity;
import com.zenmerex.activity.PersonalDetailActivity;
import com.zenmerex.activity.R;
import com.zenmerex.adapter.PublicMoodAdapter;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.data.Mood;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicMoodFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Shared by all instances; holds the activity of the most recently attached fragment.
	 */
	private static Activity mActivity;

	@ViewInject(R.id.xListView)
	private XListView mList;
	@ViewInject(R.id.loading)
	private ProgressBar progressBar;

	private PublicMoodAdapter mAdapter;
	private List<Mood> mData;

	private int pageSize = 20;
	// 当前页
	private int pageIndex = 1;
	// 当前列表数量
	private int nowRecords = 0;
	// 所有列表数量
	private int allRecords = 0;
	// 刷新加载状态,0为刷新，1为加载
	private int listStatus = 0;

	/**
	 * Created in setupMainView; buildUrl and careMood read the user id and location from it.
	 */
	private static UserConfig uConfig;

	/**
	 * Registered once per fragment instance and unregistered in onDestroy, so it outlives view
	 * recreation.
	 */
	private OperationReceiver mReceiver;

	private boolean footShow = true;

	// 列表类型（0-4），决定请求地址
	private int type;
	private String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_public_mood, container,
				false);
		ViewUtils.inject(this, view);
		setupMainView();
		return view;
	}

	private void setupMainView() {
		// Requires the fragment to be created with an arguments bundle; a missing "arg" key reads
		// as 0, the first feed.
		type = getArguments().getInt("arg");
		uConfig = new UserConfig(mActivity);
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);

		// 视图重建时仍用已注册的广播，onDestroy 时注销
		if (mReceiver == null)
			regReceiver();
		
		// 新视图从第一页载入
		listRefresh();
	}

	/**
	 * 按列表类型和当前页码拼接请求地址
	 */
	private void buildUrl() {
		// Types 0 to 3 share one endpoint and differ only in the segment after the user id (8, 7,
		// 6, 5); type 4 uses the attention endpoint with no such segment. For type 1 on page 2 the
		// path is "/{userId}/7/20/2/{longitude}/{latitude}". Any other type leaves url as it was.
		if (type == 0) {
			url = URLs.PUBLIC_MOOD_HTTP + "/"
					+ uConfig.getUserId() + "/8/" + pageSize + "/" + pageIndex
					+ "/" + uConfig.getLongitude() + "/"
					+ uConfig.getLatitude();
		} else if (type == 1) {
			url = URLs.PUBLIC_MOOD_HTTP + "/"
					+ uConfig.getUserId() + "/7/" + pageSize + "/" + pageIndex
					+ "/" + uConfig.getLongitude() + "/"
					+ uConfig.getLatitude();
		} else if (type == 2) {
			url = URLs.PUBLIC_MOOD_HTTP + "/"
					+ uConfig.getUserId() + "/6/" + pageSize + "/" + pageIndex
					+ "/" + uConfig.getLongitude() + "/"
					+ uConfig.getLatitude();
		} else if (type == 3) {
			url = URLs.PUBLIC_MOOD_HTTP + "/"
					+ uConfig.getUserId() + "/5/" + pageSize + "/" + pageIndex
					+ "/" + uConfig.getLongitude() + "/"
					+ uConfig.getLatitude();
		} else if (type == 4) {
			url = URLs.ATTENTION_MOOD_HTTP + "/"
					+ uConfig.getUserId() + "/" + pageSize + "/" + pageIndex
					+ "/" + uConfig.getLongitude() + "/"
					+ uConfig.getLatitude();
		}
	}

	private void regReceiver() {
		IntentFilter iFilterPlay = new IntentFilter();
		iFilterPlay.addAction("com.zenmerex.activity.operation");
		mReceiver = new OperationReceiver();
		// Registered on the activity, so onDestroy unregisters it on that same activity.
		mActivity.registerReceiver(mReceiver, iFilterPlay);
		LogUtils.e("注册操作广播");
		App.registerReceiver = true;
	}

	@OnItemClick(R.id.xListView)
	private void listItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		nextPage((Mood) parent.getAdapter().getItem(position), 1);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onRefresh() {
		listRefresh();
	}

	/**
	 * 列表刷新
	 */
	private void listRefresh() {
		// Shared by pull-to-refresh, first view setup and the broadcast receiver, so each reloads
		// from page 1 and replaces the list.
		pageIndex = 1;
		listStatus = 0;
		sendHttpRequest();
		LogUtils.e("列表刷新了");
	}

	@Override
	public void onLoadMore() {
		pageIndex += 1;
		listStatus = 1;
		// With allRecords 45 and 20 per page, page 3 brings nowRecords to 45; the next load-more
		// sends nothing and only drops the footer and shows a toast.
		if (allRecords == nowRecords) {
			mList.removeFooter();
			mList.stopLoadMore();
			CustomToast.showCustomToast(mActivity,
					R.string.toast_no_more_mood);
		} else {
			sendHttpRequest();
		}
	}

	/**
	 * 发送HTTP请求
	 */
	private void sendHttpRequest() {
		// Rebuilt before every request because the URL embeds the current pageIndex.
		buildUrl();
		// 设置缓存500毫秒
		HttpUtils httpUtils = new HttpUtils().configCurrentHttpCacheExpiry(500);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				LogUtils.e(url);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e(responseInfo.result);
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
					// Rolls back the increment from onLoadMore so a retry fetches the same page; a
					// failed page 3 returns pageIndex to 2.
					pageIndex -= 1;
					mList.stopLoadMore();
				}
				CustomToast.showCustomToast(mActivity,
						R.string.toast_load_data_error);
			}
		});
	}

	/**
	 * json解析
	 */
	private void analysisData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Unlike the news list, successFlag, data and allRecord sit at the top level; a false
			// flag leaves the list untouched.
			if (jsonObject.getBoolean("successFlag")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				mData = new ArrayList<Mood>();
				if (jsonArray.length() > 0) {
					allRecords = jsonObject.getInt("allRecord");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Mood mood = new Mood();
						mood.setId(object.getInt("noteId"));
						mood.setHeadImg(object.getString("headPic"));
						mood.setUserName(object.getString("showName"));
						mood.setPushDate(object.getString("createTime"));
						// sex and age read as 0 when missing, while a missing required field
						// throws and drops the whole page.
						mood.setSex(object.optInt("sex"));
						mood.setAge(object.optInt("age"));
						mood.setMood(object.getString("content"));
						mood.setMoodLabel(object.getString("mood"));
						mood.setWorryLabel(object.getString("mind"));
						mood.setUserId(object.getInt("appUserId"));
						mood.setComment(object.getInt("commentSum"));
						mood.setEnjoy(object.getInt("bind1"));
						mood.setHug(object.getInt("bind2"));
						// 距离最多保留4个字符
						String km = object.getString("km");
						// For example "12.3456" becomes "12.3", while "0.5" is kept as is.
						mood.setDistance(km.length() > 4 ? km.substring(0, 4) : km);
						mood.setLook(object.getInt("viewSum"));
						mood.setIsJump(true);
						// Set only when present and not JSON null; otherwise Mood keeps its own
						// default.
						if (!object.isNull("hasAttention"))
							mood.setHasAttention(object
									.getBoolean("hasAttention"));
						if (!object.isNull("hasHug"))
							mood.setHasHug(object.getBoolean("hasHug"));
						mData.add(mood);
					}

					// A refresh resets the count and installs a fresh adapter; a load-more appends
					// to the adapter an earlier refresh created.
					if (listStatus == 0) {
						nowRecords = jsonArray.length();
						if (mAdapter != null) {
							mAdapter.clear();
							mAdapter = null;
						}
						mAdapter = new PublicMoodAdapter(mActivity, mData);
						mList.setAdapter(mAdapter);
						mList.stopRefresh();
					} else {
						nowRecords += jsonArray.length();
						mAdapter.add(mData);
						mList.stopLoadMore();
					}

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
					// An empty page on refresh installs an adapter over the empty list, clearing
					// stale rows; in both cases the footer is removed.
					if (listStatus == 0) {
						mAdapter = new PublicMoodAdapter(mActivity, mData);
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
			e.printStackTrace();
		}
	}

	/**
	 * Type 1 opens MoodDetailActivity and type 2 PersonalDetailActivity, passing the Mood as a
	 * serializable extra under "mood"; any other type leaves the intent with no target class.
	 */
	public static void nextPage(Mood mood, int type) {
		Intent intent = new Intent();
		if (type == 1)
			intent.setClass(mActivity, MoodDetailActivity.class);
		else if (type == 2)
			intent.setClass(mActivity, PersonalDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mood", mood);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	/**
	 * 关注该心情
	 */
	public static void careMood(String id, String type) {
		// Builds {noteId, appUserId, bindType} and posts it as the form field "postdata"; the
		// reply is only logged. uConfig must already be set by setupMainView.
		JSONObject object = new JSONObject();
		try {
			object.put("noteId", id);
			object.put("appUserId", uConfig.getUserId());
			object.put("bindType", type);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("postdata", object.toString());
		LogUtils.e(object.toString());

		HttpUtils httpUtils = new HttpUtils().configCurrentHttpCacheExpiry(500);
		httpUtils.send(HttpRequest.HttpMethod.POST, 
                URLs.CARE_MOOD_HTTP, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtils.e(URLs.CARE_MOOD_HTTP);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						if (TextUtils.isEmpty(responseInfo.result)) {

						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PublicMoodFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PublicMoodFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(mReceiver);
		App.unregisterReceiver = true;
	}

	class OperationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any such broadcast reloads the list from page 1.
			if (intent.getAction().equals("com.zenmerex.activity.operation")) {
				LogUtils.e("接收操作广播");
				listRefresh();
			}
		}

	}
}
