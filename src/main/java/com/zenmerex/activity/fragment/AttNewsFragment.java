/*
 * Lists, page by page, the news items the current user follows and opens NewsDetailActivity for a
 * tapped item. Paging works as in the group list: onRefresh and onLoadMore set pageIndex and
 * listStatus, and sendHttpRequest fetches ATTENTION_NEWS_HTTP/userId/pageSize/pageIndex.
 * analysisData then turns the data array into News objects, replaces or extends an AttNewsAdapter,
 * and toggles the footer by comparing nowRecords with allRecords. The inflated view is cached in a
 * field and reused when the fragment's view is created again.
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
import com.zenmerex.adapter.AttNewsAdapter;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我关注的资讯fragment */
public class AttNewsFragment extends Fragment implements XListView.IXListViewListener {

	private Activity mActivity;
	private UserConfig uConfig;

	@ViewInject(R.id.xListView)
	private XListView mList;
	@ViewInject(R.id.loading)
	private ProgressBar progressBar;

	private AttNewsAdapter mAdapter;
	private List<News> mData;

	/**
	 * Cached root view, kept across onCreateView calls so that the list and its loaded rows
	 * survive.
	 */
	private View view;
	// 视图是否需要初始化并加载数据，默认false
	private boolean isLoad = false;

	private int pageSize = 20;
	// 分页索引
	private int pageIndex = 1;
	private int nowRecords = 0;
	private int allRecords = 0;
	private int listStatus = 0;
	private boolean footShow = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_public_mood, container,
					false);
			ViewUtils.inject(AttNewsFragment.this, view);
			// 首次加载
			isLoad = true;
		}
		// A cached view may still sit in its previous container, and a view that has a parent
		// cannot be added again, so it is detached first. In that case isLoad is cleared and no
		// new request is sent. A cached view with no parent leaves isLoad as it was, so it is set
		// up and loaded again.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
			isLoad = false;
		}
		if (isLoad) {
			setupMainView();
		}
		return view;
	}

	/** 初始化主要控件 */
	private void setupMainView() {
		uConfig = new UserConfig(mActivity);
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);
		// The first page is requested here directly, using whatever pageIndex and listStatus hold,
		// which is 1 and 0 on first creation.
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
		pageIndex++;
		listStatus = 1;
		// When the count already matches the total, no request is sent; for example, with 20 of 20
		// loaded, the pull only shows the no-more-news toast.
		if (allRecords == nowRecords) {
			mList.removeFooter();
			mList.stopLoadMore();
			CustomToast.showCustomToast(mActivity, R.string.toast_no_more_news);
		} else {
			sendHttpRequest();
		}
	}

	/** 发送http请求加载数据 */
	private void sendHttpRequest() {
		String url = URLs.ATTENTION_NEWS_HTTP + "/"
				+ uConfig.getUserId() + "/" + pageSize + "/" + pageIndex;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(500);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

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
							// Undoes the increment made in onLoadMore, so a retry asks for the
							// same page.
							pageIndex--;
							mList.stopLoadMore();
						}
						CustomToast.showCustomToast(mActivity,
								R.string.toast_load_data_error);
					}
				});
	}

	/** 解析返回的json数据 */
	private void analysisData(String result) {
		try {
			// No successFlag is checked here, so any reply with a data array is shown. A missing
			// key in any item throws JSONException and drops the whole page.
			JSONObject jo = new JSONObject(result);
			JSONArray ja = jo.getJSONArray("data");
			mData = new ArrayList<News>();
			if (ja.length() > 0) {
				// The total is updated only from a non-empty page.
				allRecords = jo.getInt("allRecord");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject object = ja.getJSONObject(i);
					News news = new News();
					news.setId(object.getInt("contentId"));
					news.setImg(object.getString("pic"));
					news.setTitle(object.getString("title"));
					news.setViewNum(object.getInt("viewSum"));
					mData.add(news);
				}
				// A refresh recreates the adapter and resets the count to this page's size; a load
				// more appends, so 20 rows plus a 7-item page gives nowRecords 27.
				if (listStatus == 0) {
					// 刷新
					nowRecords = ja.length();
					if (mAdapter != null) {
						mAdapter.clear();
						mAdapter = null;
					}
					mAdapter = new AttNewsAdapter(mActivity, mData);
					mList.setAdapter(mAdapter);
					mList.stopRefresh();
				} else {
					// 加载更多
					nowRecords = nowRecords + ja.length();
					mAdapter.add(mData);
					mList.stopLoadMore();
				}
				// footShow keeps addFooter and removeFooter from being called twice in a row.
				if (allRecords == nowRecords) {
					// 如果加载的数据已经等于总记录条数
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
				// 返回数据为空
				if (listStatus == 0) {
					// 刷新：初始化内容适配器
					mAdapter = new AttNewsAdapter(mActivity, mData);
					mList.setAdapter(mAdapter);
					mList.stopRefresh();
				} else {
					// 加载更多：保留已加载的条目
					mList.stopLoadMore();
				}
				// An empty page stops paging whatever listStatus is.
				mList.removeFooter();
				footShow = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 每个列表条目的点击事件 */
	@OnItemClick(R.id.xListView)
	private void listItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Bound through the annotation when ViewUtils.inject runs. The item is taken from the list
		// view's own adapter at position, and its id is passed with type 1 to the detail screen.
		News news = (News) parent.getAdapter().getItem(position);
		startActivity(new Intent(mActivity, NewsDetailActivity.class)
				.putExtra("id", news.getId()).putExtra("type", 1));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("AttNewsFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AttNewsFragment");
	}
}
