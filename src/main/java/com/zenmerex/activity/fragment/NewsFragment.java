/*
 * Shows a paged news list loaded as JSON over HTTP, with pull-to-refresh and load-more driven by
 * the XListView listener callbacks. onRefresh and onLoadMore set pageIndex and listStatus, then
 * sendHttpRequest fetches that page. Its callback either hands the body to analysisData or rolls
 * the page back on failure. analysisData builds News items, replaces or extends the adapter, and
 * shows or hides the footer by comparing nowRecords with the server's allRecords.
 */
package com.zenmerex.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.zenmerex.conf.URLs;
import com.zenmerex.activity.NewsDetailActivity;
import com.zenmerex.activity.R;
import com.zenmerex.adapter.NewsAdapter;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.data.News;
import com.zenmerex.view.CustomToast;
import com.zenmerex.view.list.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements XListView.IXListViewListener {

	private View view;

	private Activity mActivity;

	@ViewInject(R.id.xListView)
	private XListView mList;
	@ViewInject(R.id.loading)
	private ProgressBar progressBar;

	private NewsAdapter mAdapter;
	private List<News> mData;

	/**
	 * Set true when the view is freshly inflated; it gates the setup that starts the first
	 * request.
	 */
	private boolean isLoad = false;

	private int pageSize = 20;
	private int pageIndex = 1;
	// 当前列表数量
	private int nowRecords = 0;
	// 所有列表数量
	private int allRecords = 0;
	// 刷新加载状态,0为刷新，1为加载
	private int listStatus = 0;

	private UserConfig uConfig;
	/**
	 * Mirrors whether the list footer is attached, so removeFooter and addFooter run only when
	 * that state changes.
	 */
	private boolean footShow = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_public_mood, container,
					false);
			ViewUtils.inject(this, view);
			isLoad = true;
		}
		// A cached view can still be attached to its old container and must be detached before
		// being returned; in that case setup is skipped so the first request is not sent again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
			isLoad = false;
		}
		if (isLoad) {
			setupMainView();
		}
		return view;
	}

	private void setupMainView() {
		uConfig = new UserConfig(mActivity);
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);

		sendHttpRequest();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		listStatus = 0;
		sendHttpRequest();
	}

	@Override
	public void onLoadMore() {
		pageIndex += 1;
		listStatus = 1;
		// Once every record is shown no request is sent: with allRecords 45 and 20 per page,
		// nowRecords reaches 45 after page 3, so the next pull only drops the footer and shows a
		// toast.
		if (allRecords == nowRecords) {
			mList.removeFooter();
			mList.stopLoadMore();
			CustomToast.showCustomToast(mActivity, R.string.toast_no_more_news);
		} else {
			sendHttpRequest();
		}
	}

	private void sendHttpRequest() {
		HttpUtils httpUtils = new HttpUtils().configCurrentHttpCacheExpiry(500);
		// For page 3 this yields a path ending in "/0/20/3".
		String newsUrl = URLs.SERVER_LIST_HTTP
				+ "/0/" + pageSize + "/" + pageIndex;
		httpUtils.send(HttpRequest.HttpMethod.GET, newsUrl, new RequestCallBack<String>() {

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
					// Undoes the increment made in onLoadMore so the next load-more retries the
					// same page; a failed page 3 puts pageIndex back to 2.
					pageIndex -= 1;
					mList.stopLoadMore();
				}
				CustomToast.showCustomToast(mActivity,
						R.string.toast_load_data_error);
			}
		});
	}

	private void analysisData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The payload sits under an "alr" object; when its successFlag is false the list is
			// left unchanged.
			jsonObject = jsonObject.getJSONObject("alr");
			if (jsonObject.getBoolean("successFlag")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				mData = new ArrayList<News>();
				if (jsonArray.length() > 0) {
					allRecords = jsonObject.getInt("allRecord");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						News news = new News();
						news.setId(object.getInt("contentId"));
						news.setImg(object.getString("pic"));
						news.setTitle(object.getString("title"));
						news.setViewNum(object.getInt("viewSum"));
						mData.add(news);
					}

					// A refresh restarts the count at this page's size and swaps in a new adapter;
					// a load-more adds to the existing adapter and the running count.
					if (listStatus == 0) {
						nowRecords = jsonArray.length();
						if (mAdapter != null) {
							mAdapter.clear();
							mAdapter = null;
						}
						mAdapter = new NewsAdapter(mActivity, mData);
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
					// An empty page on refresh still installs an adapter over the empty list,
					// clearing old rows; either way the footer goes, since nothing more can load.
					if (listStatus == 0) {
						mAdapter = new NewsAdapter(mActivity, mData);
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
	 * Opens the detail screen for the tapped item, passing its id and type 0.
	 */
	@OnItemClick(R.id.xListView)
	private void listItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		News news = (News) parent.getAdapter().getItem(position);
		startActivity(new Intent(mActivity, NewsDetailActivity.class).putExtra(
				"id", news.getId()).putExtra("type", 0));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewsFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsFragment");
	}
}
