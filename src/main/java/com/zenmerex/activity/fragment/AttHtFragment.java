/*
 * Lists, page by page, the groups the current user follows. Each page comes from a GET request to
 * ATTENTION_GROUP_HTTP, and the JSON reply is parsed into Service objects for an AttHtAdapter. The
 * XListView calls onRefresh and onLoadMore; both set pageIndex and listStatus and then call
 * sendHttpRequest. Its success callback hands the body to analysisData, which replaces the adapter
 * on refresh or appends to it on load more, then shows or hides the footer. nowRecords and
 * allRecords decide when paging stops, and the static attention method posts a follow request and
 * only logs the reply.
 */
package com.zenmerex.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zenmerex.conf.URLs;
import com.zenmerex.activity.R;
import com.zenmerex.adapter.AttHtAdapter;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.data.Service;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我关注的服务fragment */
public class AttHtFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Rebuilt by every sendHttpRequest call and read by the onStart callback for logging.
	 */
	private String url;
	/** 每页加载的条数 */
	private int pageSize = 20;
	/** 分页索引 */
	private int pageIndex = 1;
	/** 当前已经加载的记录条数 */
	private int nowRecords = 0;
	/** 总记录条数 */
	private int allRecords = 0;
	/** 状态，0，刷新，1下拉加载数据 */
	private int listStatus = 0;
	/** 标志显示footer */
	private boolean footShow = true;

	/**
	 * Set in onAttach, which runs before onCreateView, so setupMainView can build UserConfig from
	 * it.
	 */
	private Activity mActivity;

	/**
	 * Static, so it is shared by every instance and by the static attention method; attention
	 * needs some instance to have run setupMainView first, otherwise this is still null.
	 */
	private static UserConfig uConfig;

	@ViewInject(R.id.xListView)
	private XListView mList;
	@ViewInject(R.id.loading)
	private ProgressBar progressBar;

	private AttHtAdapter mAdapter;
	private List<Service> mData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_public_mood, container,
				false);
		// Fills mList and progressBar from the inflated view; it must come before setupMainView,
		// which uses mList.
		ViewUtils.inject(AttHtFragment.this, view);
		setupMainView();
		// 新视图从第一页载入
		onRefresh();
		return view;
	}

	/** 初始化主要控件 */
	private void setupMainView() {
		uConfig = new UserConfig(mActivity);
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);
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
		// Example with allRecords 45 and pageSize 20: a refresh gives 20, and two loads give 40
		// then 45. The next pull finds the counts equal and shows the no-more toast without
		// sending a request.
		if (allRecords == nowRecords) {
			mList.removeFooter();
			mList.stopLoadMore();
			CustomToast.showCustomToast(mActivity,
					R.string.toast_no_more_group);
		} else {
			sendHttpRequest();
		}
	}

	/** 发送http请求加载数据 */
	private void sendHttpRequest() {
		// 每次请求都按当前分页索引生成地址
		url = URLs.ATTENTION_GROUP_HTTP + "/"
				+ uConfig.getUserId() + "/" + pageSize + "/" + pageIndex;
		RequestParams params = new RequestParams();
		HttpUtils httpUtils = new HttpUtils();
		// Shortens how long a cached reply to the same GET URL may be reused, so repeated
		// refreshes go back to the server.
		httpUtils.configCurrentHttpCacheExpiry(500);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtils.e(url);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						// The spinner is hidden on every reply, success or failure, and this class
						// never shows it again.
						progressBar.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(responseInfo.result)) {
							analysisData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressBar.setVisibility(View.GONE);
						// On a failed load more, pageIndex is stepped back so that the next pull
						// requests the same page again.
						if (listStatus == 0) {
							mList.stopRefresh();
						} else {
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
			// A missing key read with getBoolean, getJSONArray, getInt or getString throws
			// JSONException and abandons the whole page, including items already parsed. If
			// successFlag is false, nothing on the list changes.
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("successFlag");
			if (success) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				mData = new ArrayList<Service>();
				if (jsonArray.length() > 0) {
					// allRecord is read only when the page has items, so an empty page leaves the
					// previous total in place.
					allRecords = jsonObject.getInt("allRecord");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Service service = new Service();
						service.setId(object.getInt("groupId"));
						// isBind defaults to false when it is null; userSum and noteSum are set
						// only when present, otherwise Service keeps its own default.
						if (object.isNull("isBind")) {
							service.setBind(false);
						} else {
							service.setBind(object.getBoolean("isBind"));
						}
						service.setHeadImg(object.getString("groupPic"));
						service.setName(object.getString("groupName"));
						service.setDate(object.getString("createTime"));
						service.setIntro(object.getString("groupInfo"));
						if (!object.isNull("userSum")) {
							service.setUserSum(object.getInt("userSum"));
						}
						if (!object.isNull("noteSum")) {
							service.setNoteSum(object.getInt("noteSum"));
						}
						service.setType(0);
						mData.add(service);
					}
					// A refresh replaces the adapter and sets nowRecords to this page's size; a
					// load more appends to the existing adapter and adds this page's size to the
					// count.
					if (listStatus == 0) {
						// 刷新
						nowRecords = jsonArray.length();
						if (mAdapter != null) {
							mAdapter.clear();
							mAdapter = null;
						}
						mAdapter = new AttHtAdapter(mActivity, mData, 1);
						mList.setAdapter(mAdapter);
						mList.stopRefresh();
					} else {
						// 加载更多
						nowRecords = nowRecords + jsonArray.length();
						mAdapter.add(mData);
						mList.stopLoadMore();
					}
					// footShow records whether the footer is attached, so removeFooter and
					// addFooter are each called only when that state changes.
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
						mAdapter = new AttHtAdapter(mActivity, mData, 1);
						mList.setAdapter(mAdapter);
						mList.stopRefresh();
					} else {
						// 加载更多：保留已加载的条目
						mList.stopLoadMore();
					}
					// An empty page always ends paging by removing the footer, whether or not it
					// was shown.
					mList.removeFooter();
					footShow = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 关注群组、服务的方法 */
	public static void attention(String id, int type, String bindType) {
		JSONObject object = new JSONObject();
		String url = "";
		try {
			if (type == 1) {
				object.put("groupId", id);
				url = URLs.GROUP_ATTENTION_HTTP;
			} else if (type == 2) {
				object.put("serviceId", id);
				url = URLs.SERVER_ATTENTION_HTTP;
			}
			object.put("appUserId", uConfig.getUserId());
			object.put("bindType", bindType);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("postdata", object.toString());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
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

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same name, so the analytics library can time
		// visits to this page.
		MobclickAgent.onPageStart("AttHtFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AttHtFragment");
	}

}
