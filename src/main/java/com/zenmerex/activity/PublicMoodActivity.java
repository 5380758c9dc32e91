/*
 * Shows a paged, pull-to-refresh list of moods fetched as JSON over HTTP GET, with the endpoint
 * chosen by the intent's "type" extra: a group's moods, two user-based lists, or a mood or mind
 * keyword search. setupMainView reads the extras and sends the first request. onRefresh and
 * onLoadMore set pageIndex and listStatus, then sendHttpRequest rebuilds the URL and its callback
 * hands the body to analysisData. analysisData either replaces the adapter (listStatus 0) or
 * appends to it (listStatus 1), and toggles the list footer by comparing nowRecords with the
 * server's allRecord total.
 */
package com.zenmerex.activity;

import android.app.Activity;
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
import com.zenmerex.adapter.PublicMoodAdapter;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.data.DataDefine;
import com.zenmerex.data.Mood;
import com.zenmerex.view.CustomToast;
import com.zenmerex.view.list.XListView;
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

@ContentView(R.layout.activity_public_mood)
public class PublicMoodActivity extends Activity implements
		XListView.IXListViewListener {
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	@ViewInject(R.id.xListView)
	private XListView mList;
	@ViewInject(R.id.title_right_img)
	private ImageView rightImg;
	@ViewInject(R.id.loading)
	private ProgressBar progressBar;

	private UserConfig uConfig;

	/**
	 * Paging state: pageIndex is 1-based and goes into the URL with pageSize. nowRecords counts
	 * rows received since the last refresh and allRecords is the server total; the two being equal
	 * means no pages remain.
	 */
	private int pageSize = 20;
	private int pageIndex = 1;
	private int nowRecords = 0;
	private int allRecords = 0;

	/**
	 * 0 while a refresh is pending, 1 while a load-more is pending; the success and failure
	 * handlers branch on it to replace or append rows and to stop the matching spinner.
	 */
	private int listStatus = 0;
	private String url;
	private int type;

	private List<Mood> mData;
	private PublicMoodAdapter mAdapter;

	/**
	 * Tracks whether the footer is attached, so removeFooter and addFooter are called only when
	 * its state changes.
	 */
	private boolean footShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setupMainView();
	}

	private void setupMainView() {
		topLeftImg.setImageResource(R.drawable.ic_back);
		topLeftText.setText(getIntent().getStringExtra("title"));

		// Selects the endpoint in buildUrl and the toast text; without the extra it is 0, the
		// group list.
		type = getIntent().getIntExtra("type", 0);

		uConfig = new UserConfig(this);
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);
		sendHttpRequest();
	}

	/**
	 * 按类型和当前页码拼接请求地址
	 */
	private void buildUrl() {
		// Rebuilt before every request because pageIndex changes; each branch yields
		// base/first/pageSize/pageIndex/longitude/latitude, e.g. group 7 on page 2 gives
		// GROUP_LIST_HTTP/7/20/2/lon/lat. A type matching no branch leaves url as it was.
		if (type == 0) {
			url = URLs.GROUP_LIST_HTTP + "/"
					+ getIntent().getIntExtra("id", -1) + "/"
					+ pageSize + "/" + pageIndex + "/" + uConfig.getLongitude()
					+ "/" + uConfig.getLatitude();
			// Only the group list shows this icon, whose click opens the publish screen.
			rightImg.setImageResource(R.drawable.write);
		} else if (type == 1) {
			url = URLs.COMMENT_MOOD_HTTP + "/"
					+ uConfig.getUserId() + "/"
					+ pageSize + "/" + pageIndex + "/" + uConfig.getLongitude()
					+"/"+ uConfig.getLatitude();
		}
		else if(type == 2)
		{
			url =URLs.MATCH_MOOD_HTTP + "/"+uConfig.getUserId() + "/"
					+ pageSize + "/" + pageIndex + "/" + uConfig.getLongitude()
					+"/"+ uConfig.getLatitude();
		}
		
		else if(type == DataDefine.SEARCH_TYPE_MOOD)
		{
			// the keywords form one path segment, so they are percent-encoded
			url = URLs.FIND_MOOD_LIST_HTTP + "/"
					+Uri.encode(getIntent().getStringExtra("keywords"))+"/"
					+ pageSize + "/" + pageIndex + "/" + uConfig.getLongitude()
					+"/"+ uConfig.getLatitude();
		}
		
		else if(type == DataDefine.SEARCH_TYPE_MIND)
		{
			url = URLs.FIND_MIND_LIST_HTTP + "/"
					+Uri.encode(getIntent().getStringExtra("keywords"))+"/"
					+ pageSize + "/" + pageIndex + "/" + uConfig.getLongitude()
					+"/"+ uConfig.getLatitude();
			
		}
	}

	@OnClick(R.id.title_right_img)
	private void publish(View view) {
		// Request code 1 is the one onActivityResult checks before refreshing.
		startActivityForResult(new Intent(this, PublishActivity.class)
				.putExtra("type", -1).putExtra("groupName",
						getIntent().getStringExtra("title")), 1);
	}
	
	@OnItemClick(R.id.xListView)
	private void listItemClick(AdapterView<?> parent, View view,int position, long id)
	{
		Mood mood = (Mood) parent.getAdapter().getItem(position);
		Intent toMoodDetail = new Intent();
		toMoodDetail.setClass(this,MoodDetailActivity.class);
		
		Bundle data = new Bundle();
		data.putSerializable("mood", mood);
		toMoodDetail.putExtras(data);
		this.startActivity(toMoodDetail);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the publish screen reloads the list from page 1.
		if (resultCode == RESULT_OK && requestCode == 1) {
			refreshList();
		}
	}

	@Override
	public void onRefresh() {
		refreshList();
	}
	
	private void refreshList() {
		pageIndex = 1;
		listStatus = 0;
		sendHttpRequest();
	}

	@Override
	public void onLoadMore() {
		// pageIndex is advanced before the check; when every row is already loaded, no request is
		// sent, the footer is dropped and a type-dependent toast is shown.
		pageIndex++;
		listStatus = 1;
		if (allRecords == nowRecords) {
			mList.removeFooter();
			footShow = false;
			mList.stopLoadMore();
			
			
			
			if(type == 2)
			{
				CustomToast.showCustomToast(this, R.string.toast_no_find_mood);
			}
			else
			{
				CustomToast.showCustomToast(this, R.string.toast_no_more_mood);
			}
			
		} else {
			sendHttpRequest();
		}
	}

	/**
	 * http请求
	 */
	private void sendHttpRequest() {
		buildUrl();
		// Sets this client's response cache expiry to 500 ms before sending the GET; the callbacks
		// update the views directly.
		new HttpUtils().configCurrentHttpCacheExpiry(500).send(
				HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtils.e(url);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressBar.setVisibility(View.GONE);
						LogUtils.e(responseInfo.result);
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
							// A failed load-more undoes the increment from onLoadMore, so the next
							// attempt asks for the same page again.
							pageIndex -= 1;
							mList.stopLoadMore();
						}
						
						
						
						if(type == 2)
						{
							CustomToast.showCustomToast(PublicMoodActivity.this, R.string.toast_no_find_mood);
						}
						else
						{
							CustomToast.showCustomToast(PublicMoodActivity.this, R.string.toast_load_data_error);
						}
					}
				});
	}

	private void analysisData(String result) {
		// mData holds only this response's rows; on load-more they are appended to the adapter
		// rather than kept as the full list.
		mData = new ArrayList<Mood>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getBoolean("successFlag")) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (jsonArray.length() > 0) {
					// The total is read only from a non-empty page; an empty page keeps the
					// previous value.
					allRecords = jsonObject.getInt("allRecord");
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Mood mood = new Mood();
						mood.setId(object.getInt("noteId"));

						mood.setHeadImg(object.getString("headPic"));
						mood.setUserName(object.getString("showName"));
						mood.setPushDate(object.getString("createTime"));
						// optInt yields 0 when sex or age is absent, whereas the getX calls throw
						// JSONException and drop the whole page.
						mood.setSex(object.optInt("sex"));
						mood.setAge(object.optInt("age"));
						mood.setMood(object.getString("content"));
						mood.setMoodLabel(object.getString("mood"));
						mood.setWorryLabel(object.getString("mind"));
						mood.setUserId(object.getInt("appUserId"));
						mood.setComment(object.getInt("commentSum"));
						mood.setEnjoy(object.getInt("bind1"));
						mood.setHug(object.getInt("bind2"));
						// keep at most four characters of the distance
						String km = object.getString("km");
						// E.g. "0.12345" is shown as "0.12".
						mood.setDistance(km.length() > 4 ? km.substring(0, 4) : km);
						mood.setLook(object.getInt("viewSum"));
						mood.setIsJump(true);

						// Set only when the key is present and not JSON null; otherwise the Mood
						// keeps its default.
						if (!object.isNull("hasAttention")) {
							mood.setHasAttention(object
									.getBoolean("hasAttention"));
						}

						if (!object.isNull("hasHug")) {
							mood.setHasHug(object.getBoolean("hasHug"));
						}

						mData.add(mood);
					}

					// A refresh restarts the count at this page's size, and a new adapter replaces
					// the old one, which is cleared first.
					if (listStatus == 0) {
						nowRecords = jsonArray.length();

						if (mAdapter != null) {
							mAdapter.clear();
							mAdapter = null;
						}
						mAdapter = new PublicMoodAdapter(PublicMoodActivity.this, mData);
						mList.setAdapter(mAdapter);
						mList.stopRefresh();
					} else {
						// E.g. with allRecord 45, pages of 20, 20 and 5 give nowRecords 20, 40 and
						// 45; at 45 the footer is removed below.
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
					// Empty page: a refresh shows an empty adapter, a load more keeps the rows
					// shown; either way the footer is removed.
					if (listStatus == 0) {
						mAdapter = new PublicMoodAdapter(PublicMoodActivity.this,
								mData);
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
			// A parse error only prints the stack trace; the rows already built for this response
			// are not shown.
			e.printStackTrace();
		}
	}

	@OnClick(R.id.title_view_back)
	private void back(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page and session tracking; these calls pair with the end and pause calls in
		// onPause.
		MobclickAgent.onPageStart("PublicMoodActivity");
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PublicMoodActivity");
		MobclickAgent.onPause(this);
	}

}
