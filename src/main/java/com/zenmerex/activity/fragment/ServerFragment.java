/*
 * Shows one paged list of groups or services, picked by the integer "arg" argument (3, 5, 6 or 7),
 * and fills it from JSON fetched with xUtils GET requests. onCreateView injects the views, reads
 * the type, builds the URL and loads page 1. Pull-to-refresh resets to page 1, and load more
 * advances the page unless nowRecords already equals allRecords. analysisData turns each page into
 * Service objects: a refresh builds a new ServerAdapter, load more appends to the current one, and
 * the footer is shown or removed by comparing the two counts. The static attention helper posts a
 * follow or unfollow request and reads the static uConfig set up by setupMainView.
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
import com.zenmerex.activity.PublicMoodActivity;
import com.zenmerex.activity.R;
import com.zenmerex.activity.ServerDetailActivity;
import com.zenmerex.adapter.ServerAdapter;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Filled by ViewUtils.inject in onCreateView, so it is null before that call.
	 */
	@ViewInject(R.id.xListView)
	private XListView mList;

	@ViewInject(R.id.loading)
	private ProgressBar progressBar;

	/**
	 * Set in onAttach and used as the Context for adapters, toasts and intents.
	 */
	private Activity mActivity;
	private ServerAdapter mAdapter;

	/**
	 * 列表类型： 3.群 5.服务号 6.已关注的服务号 7.已关注的群
	 */
	private int type;
	/**
	 * Holds only the rows of the latest parsed page; analysisData creates a new list on every
	 * successful response.
	 */
	private List<Service> mData;
	/**
	 * pageSize and pageIndex become the last two path segments of url; pageIndex counts from 1.
	 */
	private int pageSize = 20;
	private int pageIndex = 1;
	/**
	 * Counts rows received so far against the server's "allRecord" total. Equal values mean every
	 * page is loaded.
	 */
	private int nowRecords = 0;
	/**
	 * Read from "allRecord" only when a page has rows, so an empty page leaves the old total in
	 * place.
	 */
	private int allRecords = 0;
	/**
	 * 数据列表状态： 0.刷新 1.加载更多
	 */
	private int listStatus = 0;
	/**
	 * Tracks whether the footer is attached, so addFooter and removeFooter run only when the state
	 * actually changes.
	 */
	private boolean footShow = true;
	private String url;
	/**
	 * Static so that the static attention method can read the user id; it is assigned in
	 * setupMainView.
	 */
	private static UserConfig uConfig;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_public_mood, container,
				false);
		// Injection has to run before setupMainView, which uses mList.
		ViewUtils.inject(this, view);
		setupMainView();
		// listStatus is still 0 here, so the first response builds the adapter rather than
		// appending to one.
		sendHttpRequest();
		return view;
	}

	private void setupMainView() {
		// mActivity is already set because onAttach runs before onCreateView.
		uConfig = new UserConfig(mActivity);
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);
		// The type drives the URL, the item click target and the JSON field names; buildUrl has a
		// branch only for 3, 5, 6 and 7.
		type = this.getArguments().getInt("arg");
		buildUrl();
	}

	/**
	 * 按列表类型和当前页码拼接请求地址
	 */
	private void buildUrl() {
		// Example: type 5 with pageSize 20 and pageIndex 2 gives GP_SERVER_HTTP + "/20/2". Types
		// 3, 6 and 7 also put the user id before the page size.
		if (type == 3) {
			url = URLs.GP_GROUP_HTTP + "/" + uConfig.getUserId() + "/"
					+ pageSize + "/" + pageIndex;
		} else if (type == 5) {
			url = URLs.GP_SERVER_HTTP + "/" + pageSize + "/" + pageIndex;
		} else if (type == 6) {
			url = URLs.ATTENTION_SERVER_HTTP + "/" + uConfig.getUserId() + "/"
					+ pageSize + "/" + pageIndex;
		} else if (type == 7) {
			url = URLs.ATTENTION_GROUP_HTTP + "/" + uConfig.getUserId() + "/"
					+ pageSize + "/" + pageIndex;
		}
	}

	@OnItemClick(R.id.xListView)
	private void listItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the parent's adapter, so position is resolved against the adapter
		// the list view actually holds.
		Service s = (Service) parent.getAdapter().getItem(position);
		// Group rows open PublicMoodActivity with type 0; service rows open ServerDetailActivity
		// by id.
		if (type == 3 || type == 7) {
			startActivity(new Intent(mActivity, PublicMoodActivity.class)
					.putExtra("title", s.getName()).putExtra("id", s.getId())
					.putExtra("type", 0));
		} else if (type == 5 || type == 6) {
			startActivity(new Intent(mActivity, ServerDetailActivity.class)
					.putExtra("id", s.getId()));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 with listStatus 0 makes analysisData replace the adapter instead of
		// appending to it.
		this.pageIndex = 1;
		this.listStatus = 0;
		sendHttpRequest();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request so that buildUrl uses it; onFailure steps it
		// back if the request fails.
		this.pageIndex++;
		this.listStatus = 1;
		// When every row is loaded, no request is sent; the footer is removed and a toast names
		// groups or services by type.
		if (allRecords == nowRecords) {
			mList.removeFooter();
			mList.stopLoadMore();
			if (type == 3 || type == 7) {
				CustomToast.showCustomToast(mActivity,
						R.string.toast_no_more_group);
			} else {
				CustomToast.showCustomToast(mActivity,
						R.string.toast_no_more_server);
			}
		} else {
			sendHttpRequest();
		}
	}

	private void sendHttpRequest() {
		// The URL is rebuilt each time because pageIndex may have changed since the last request.
		buildUrl();
		RequestParams params = new RequestParams();
		// A short cache expiry is set on the xUtils client before the GET is sent.
		new HttpUtils().configCurrentHttpCacheExpiry(500).send(
				HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtils.e(url);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						progressBar.setVisibility(View.GONE);
						// An empty body skips parsing.
						if (!TextUtils.isEmpty(responseInfo.result)) {
							analysisData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressBar.setVisibility(View.GONE);
						// The refresh or load more stops; a page that did not come is asked for
						// again by the next load more.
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

	private void analysisData(String result) {
		try {
			// The response must be an object with "successFlag"; when it is false nothing changes.
			// A JSONException is printed and the list is left as it was.
			JSONObject jsonObject = new JSONObject(result);
			boolean flag = jsonObject.getBoolean("successFlag");
			if (flag) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				mData = new ArrayList<Service>();
				if (jsonArray.length() > 0) {
					allRecords = jsonObject.getInt("allRecord");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						Service s = new Service();
						// Group types read group fields and mark the Service as type 0; service
						// types read service fields and mark it as type 1.
						if (type == 3 || type == 7) {
							s.setId(jsonObject1.getInt("groupId"));
							// A missing or null isBind counts as not bound.
							if (jsonObject1.isNull("isBind")) {
								s.setBind(false);
							} else {
								s.setBind(jsonObject1.getBoolean("isBind"));
							}
							s.setHeadImg(jsonObject1.getString("groupPic"));
							s.setName(jsonObject1.getString("groupName"));
							s.setDate(jsonObject1.getString("createTime"));
							s.setIntro(jsonObject1.getString("groupInfo"));
							if (!jsonObject1.isNull("userSum"))
								s.setUserSum(jsonObject1.getInt("userSum"));
							if (!jsonObject1.isNull("noteSum"))
								s.setNoteSum(jsonObject1.getInt("noteSum"));
							s.setType(0);
						} else if (type == 5 || type == 6) {
							s.setId(jsonObject1.getInt("serviceId"));
							s.setHeadImg(jsonObject1.getString("servicePic"));
							s.setName(jsonObject1.getString("serviceName"));
							s.setDate(jsonObject1.getString("createTime"));
							if (jsonObject1.isNull("contentId")) {
								// A null contentId defaults to an intro id of 1.
								s.setIntroId(1);
							} else {
								s.setIntroId(jsonObject1.getInt("contentId"));
							}
							s.setType(1);
						}
						mData.add(s);
					}
					// On refresh, nowRecords restarts at this page's size and the old adapter is
					// cleared. The new adapter uses mode 1 for groups and 2 for services.
					if (listStatus == 0) {
						nowRecords = jsonArray.length();
						if (mAdapter != null) {
							mAdapter.clear();
							mAdapter = null;
						}
						if (type == 3 || type == 7) {
							mAdapter = new ServerAdapter(mActivity, mData, 1);
						} else if (type == 5 || type == 6) {
							mAdapter = new ServerAdapter(mActivity, mData, 2);
						}
						mList.setAdapter(mAdapter);
						mList.stopRefresh();
					} else {
						// Load more adds to the running total and appends to the adapter built by
						// an earlier refresh.
						nowRecords += jsonArray.length();
						mAdapter.add(mData);
						mList.stopLoadMore();
					}
				} else {
					// An empty page on refresh shows an empty list; on load more the loaded rows
					// stay. Either way the footer goes, and it returns before the footer check below.
					if (listStatus == 0) {
						if (type == 3 || type == 7) {
							mAdapter = new ServerAdapter(mActivity, mData, 1);
						} else if (type == 5 || type == 6) {
							mAdapter = new ServerAdapter(mActivity, mData, 2);
						}
						mList.setAdapter(mAdapter);
						mList.stopRefresh();
					} else {
						mList.stopLoadMore();
					}
					mList.removeFooter();
					footShow = false;
					return;
				}
				// Example: allRecord 45 with pageSize 20 gives pages of 20, 20 and 5; nowRecords
				// reaches 45 and the footer is removed. A later refresh reporting more rows than
				// are loaded adds the footer back.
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加关注与取消关注
	 * 
	 * @param id
	 *            关注/取消关注的服务号或群Id
	 * @param type
	 *            关注的对象类型： 1.群 2.服务号
	 * @param bindType
	 *            关注与取消关注
	 */
	public static void attention(String id, final int type, String bindType) {
		// url stays empty when type is neither 1 nor 2.
		String url = "";
		JSONObject jsonObject = new JSONObject();
		try {
			if (type == 1) {
				jsonObject.put("groupId", id);
				url = URLs.GROUP_ATTENTION_HTTP;
			} else if (type == 2) {
				jsonObject.put("serviceId", id);
				url = URLs.SERVER_ATTENTION_HTTP;
			}
			// uConfig is the static field assigned in setupMainView, so a ServerFragment must have
			// created its view before this runs.
			jsonObject.put("appUserId", uConfig.getUserId());
			jsonObject.put("bindType", bindType);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The JSON is sent as the text of a single form field named "postdata".
		params.addBodyParameter("postdata", jsonObject.toString());
		HttpUtils httpUtils = new HttpUtils();
		// The outcome is only logged; the caller gets nothing back.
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
		// onPageStart here and onPageEnd in onPause bracket this page for MobclickAgent analytics.
		MobclickAgent.onPageStart("ServerFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ServerFragment");
	}
}
