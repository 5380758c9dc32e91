/*
 * Shows paged search results for either services or groups, chosen by the "type" extra, from a
 * keyword-based HTTP GET endpoint. setupMainView sends the first request. onRefresh and onLoadMore
 * adjust pageIndex and listStatus, sendHttpRequest rebuilds the URL, and analysisData parses the
 * JSON into Service objects, which it puts in a new ServerAdapter or appends to the current one.
 * Tapping a service opens its news detail; tapping a group opens PublicMoodActivity in group mode
 * for that group.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmerex.conf.URLs;
import com.zenmerex.adapter.ServerAdapter;
import com.zenmerex.data.DataDefine;
import com.zenmerex.data.Service;
import com.zenmerex.view.CustomToast;
import com.zenmerex.view.list.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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

@ContentView(R.layout.activity_public_mood)
public class PublicServerActivity extends Activity implements
		XListView.IXListViewListener {
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	@ViewInject(R.id.xListView)
	private XListView mList;
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	@ViewInject(R.id.loading)
	private ProgressBar progressBar;

	private String url;

	/**
	 * Same paging scheme as the mood list: pageIndex is 1-based, nowRecords counts rows since the
	 * last refresh, allRecords is the server total, and listStatus 0 or 1 marks a pending refresh
	 * or load-more.
	 */
	private int pageSize = 20;
	private int pageIndex = 1;
	private int nowRecords = 0;
	private int allRecords = 0;

	private int listStatus = 0;
	private boolean footShow = true;
	private List<Service> mData;

	private ServerAdapter mAdapter;
	private Context mContext;

	/**
	 * Drives buildUrl, parsing, the adapter mode and item clicks, each of which handles only
	 * SEARCH_TYPE_SERVER and SEARCH_TYPE_GROUP.
	 */
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);
		setupMainView();
		mContext = this;
	}

	private void setupMainView() {
		topLeftImg.setImageResource(R.drawable.ic_back);
		topLeftText.setText(getIntent().getStringExtra("title"));
		mType = getIntent().getIntExtra("type", 0);
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);
		sendHttpRequest();
	}

	/**
	 * 按类型和当前页码拼接请求地址
	 */
	private void buildUrl() {
		// the keywords form one path segment, so they are percent-encoded
		String keywords = Uri.encode(getIntent().getStringExtra("keywords"));

		// The URL is base/keywords/pageSize/pageIndex with no location; e.g. keywords "a b" on
		// page 3 give .../a%20b/20/3.
		switch (mType) {
		case DataDefine.SEARCH_TYPE_SERVER:

			url = URLs.FIND_SERVICE_LIST_HTTP + "/" + keywords + "/"
					+ pageSize+ "/" + pageIndex;

			break;

		case DataDefine.SEARCH_TYPE_GROUP:

			url = URLs.FIND_GROP_LIST_HTTP + "/" + keywords + "/"
					+ pageSize + "/" + pageIndex;

			break;
		}
	}

	@OnClick(R.id.title_view_back)
	private void back(View v) {
		finish();
	}

	@OnItemClick(R.id.xListView)
	private void listItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Service service = (Service) parent.getAdapter().getItem(position);
		switch (mType) {
		// Services open the detail screen with the intro content id, not the service id.
		case DataDefine.SEARCH_TYPE_SERVER:
			startActivity(new Intent(mContext, NewsDetailActivity.class)
					.putExtra("id", service.getIntroId()));

			break;

		case DataDefine.SEARCH_TYPE_GROUP:

			// Groups open the mood list with type 0, which builds its URL from this "id" and shows
			// the name as its title.
			startActivity(new Intent(mContext, PublicMoodActivity.class)
					.putExtra("title", service.getName())
					.putExtra("id", service.getId()).putExtra("type", 0));

			break;
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		listStatus = 0;
		sendHttpRequest();
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		listStatus = 1;
		// Once all rows are loaded, no request is sent; the footer is removed and a toast is shown
		// instead.
		if (allRecords == nowRecords) {
			mList.removeFooter();
			footShow = false;
			mList.stopLoadMore();
			CustomToast.showCustomToast(this, R.string.toast_no_more_mood);
		} else {
			sendHttpRequest();
		}
	}

	private void sendHttpRequest() {
		buildUrl();
		HttpUtils hUtils = new HttpUtils();
		hUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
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
							// Rolls back the increment from onLoadMore, so a retry requests the
							// same page.
							pageIndex -= 1;
							mList.stopLoadMore();
						}
						CustomToast.showCustomToast(PublicServerActivity.this,
								R.string.toast_load_data_error);
					}
				});
	}

	private void analysisData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getBoolean("successFlag")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// Created before the length check, so an empty refresh still gives its adapter an
				// empty list.
				mData = new ArrayList<Service>();
				if (jsonArray.length() > 0) {
					allRecords = jsonObject.getInt("allRecord");

					for (int i = 0; i < jsonArray.length(); i++) {
						Service service = new Service();
						JSONObject object = jsonArray.getJSONObject(i);
						switch (mType) {
						case DataDefine.SEARCH_TYPE_SERVER:
							service.setId(object.getInt("serviceId"));
							service.setHeadImg(object.getString("servicePic"));
							service.setName(object.getString("serviceName"));
							service.setDate(object.getString("createTime"));
							service.setIntro(object.getString("serviceInfo"));
							service.setIntroId(object.getInt("contentId"));
							// Services are tagged type 1 and groups type 0 on the Service object;
							// the adapter gets a separate mode below, 1 for groups and 2 for
							// services.
							service.setType(1);
							break;

						case DataDefine.SEARCH_TYPE_GROUP:
							service.setId(object.getInt("groupId"));
							service.setHeadImg(object.getString("groupPic"));
							service.setName(object.getString("groupName"));
							service.setDate(object.getString("createTime"));
							service.setIntro(object.getString("groupInfo"));
							service.setType(0);
							break;
						}

						mData.add(service);
					}

					if (listStatus == 0) {
						// A refresh restarts the count and replaces the adapter; a load-more
						// appends this page and adds its size, e.g. 20, then 20, then 3 reach an
						// allRecord of 43 and the footer is removed.
						nowRecords = jsonArray.length();
						if (mAdapter != null) {
							mAdapter.clear();
							mAdapter = null;
						}
						if (mType == DataDefine.SEARCH_TYPE_GROUP) {
							mAdapter = new ServerAdapter(mContext, mData, 1);
						} else if (mType == DataDefine.SEARCH_TYPE_SERVER) {
							mAdapter = new ServerAdapter(mContext, mData, 2);
						}
						mList.setAdapter(mAdapter);

						mList.stopRefresh();
					} else {
						nowRecords += jsonArray.length();
						mAdapter.add(mData);
						mList.stopLoadMore();
					}

					// The footer stays exactly while nowRecords differs from allRecords; footShow
					// keeps it from being added or removed twice.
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
				}

				else {
					// Empty page: a refresh shows an empty adapter, a load more keeps the rows
					// shown; either way the footer is removed.
					if (listStatus == 0) {
						if (mType == DataDefine.SEARCH_TYPE_GROUP) {
							mAdapter = new ServerAdapter(mContext, mData, 1);
						} else if (mType == DataDefine.SEARCH_TYPE_SERVER) {
							mAdapter = new ServerAdapter(mContext, mData, 2);
						}
						mList.setAdapter(mAdapter);
						mList.stopRefresh();
					} else {
						mList.stopLoadMore();
					}

					// An empty page ends paging, whether it came from a refresh or a load-more.
					mList.removeFooter();
					footShow = false;
				}
			}
		} catch (JSONException e) {
			// Parse errors are only printed; the list keeps what it showed before.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page and session tracking, paired with the calls in onPause.
		MobclickAgent.onPageStart("PublicServerActivity");
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PublicServerActivity");
		MobclickAgent.onPause(this);
	}

}
