/*
 * Pages through a list of moods from the server and opens a mood's detail on tap. setupMainView
 * turns on pull-to-load and makes the first request. onRefresh and onLoadMore set pageIndex and
 * listStatus before calling sendHttpRequest, and the response handler reads listStatus to decide
 * whether to replace or append. analysisData compares the loaded count in nowRecords with the
 * server's allRecord total to decide whether the load-more footer stays. These fields are shared
 * state, so each response is read against whatever listStatus was set before its request.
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.zenmerex.conf.URLs;
import com.zenmerex.activity.MoodDetailActivity;
import com.zenmerex.activity.R;
import com.zenmerex.adapter.MyMoodAdapter;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.data.Mood;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoodFragement extends Fragment implements XListView.IXListViewListener {

	private View view;
	private Activity mActivity;
	private boolean isLoad = false;
	private UserConfig uConfig; 
	private MyMoodAdapter mAdapter;
	private List<Mood> mData;
	/**
	 * The number of moods requested per page. pageIndex starts at the first page.
	 */
	private int pageSize = 20;
	private int pageIndex = 1;
	/**
	 * nowRecords counts the moods shown so far, and allRecords holds the last total the server
	 * reported.
	 */
	private int nowRecords = 0;
	private int allRecords = 0;
	/**
	 * A value of 0 means a refresh is in flight and 1 means a load-more.
	 */
	private int listStatus = 0;
	/**
	 * This flag tracks whether the footer is attached, so removeFooter and addFooter are called
	 * only when that actually changes.
	 */
	private boolean footShow = true;

	@ViewInject(R.id.xListView)
	private XListView mList;
	@ViewInject(R.id.loading)
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater
					.inflate(R.layout.fragment_mood, container, false);
			ViewUtils.inject(this, view);
			isLoad = true;
		}
		ViewGroup vp = (ViewGroup) view.getParent();
		if (vp != null) {
			vp.removeView(view);
			isLoad = false;
		}
		if (isLoad) {
			setupMainView();
		}
		return view;
	}
	
	private void setupMainView(){
		uConfig = new UserConfig(mActivity);
		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);
		sendHttpRequest();
	}
	
	@OnItemClick (R.id.xListView)  
    private void listItemClick (AdapterView<?> parent, View view, int position, long id) {  
		Adapter adapter = parent.getAdapter();
		Mood mood = (Mood)adapter.getItem(position);
		Intent intent = new Intent();
		intent.setClass(mActivity, MoodDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mood", mood);
		intent.putExtras(bundle);
		startActivity(intent);
    }
	
	@Override  
    public void onDetach() {  
        super.onDetach();  
        // 手动设置mChildFragmentManager字段为null  
        try {  
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");  
            childFragmentManager.setAccessible(true);  
            childFragmentManager.set(this, null);  
        } catch (NoSuchFieldException e) {  
            throw new RuntimeException(e);  
        } catch (IllegalAccessException e) {  
            throw new RuntimeException(e);  
        }  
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
		pageIndex = pageIndex + 1;
		listStatus = 1;
		// This check catches a pull when the counts already match. At that point pageIndex has
		// already been advanced, but no request is sent.
		if(allRecords == nowRecords){
			mList.removeFooter();
			mList.stopLoadMore();
			CustomToast.showCustomToast(mActivity, R.string.toast_no_more_mood);
		} else {
			sendHttpRequest();
		}
	}
	
	private void sendHttpRequest(){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(1000); 
		// The path carries, in order: user id, page size, page index, and the stored longitude and
		// latitude.
		httpUtils.send(HttpRequest.HttpMethod.GET, URLs.USERID_MOOD_HTTP + "/"+uConfig.getUserId()+"/"+pageSize+"/"+pageIndex+"/"+uConfig.getLongitude()+"/"+uConfig.getLatitude(),new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	progressBar.setVisibility(View.GONE);
            	if(!TextUtils.isEmpty(responseInfo.result)){
            		analysisData(responseInfo.result);
            	}
            }
			@Override
			public void onFailure(HttpException error, String msg) {
				progressBar.setVisibility(View.GONE);
				if(listStatus==0){
					mList.stopRefresh();
				} else {
					// Stepping pageIndex back makes the next load-more request the same page
					// again.
					pageIndex = pageIndex - 1;
					mList.stopLoadMore();
				}
				CustomToast.showCustomToast(mActivity, R.string.toast_load_data_error);
			}
		});  
	}
	
	private void analysisData(String data){
		try {
			JSONObject jsonObject = new JSONObject(data);
			boolean successFlag = jsonObject.getBoolean("successFlag");
			if(successFlag){
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// A new list is built for each response. On refresh it becomes the adapter's data,
				// and on load-more it is appended through mAdapter.add.
				mData = new ArrayList<Mood>();
				if(jsonArray.length()>0){
					// allRecords is updated only from non-empty pages.
					allRecords = jsonObject.getInt("allRecord");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						Mood mood = new Mood();
						mood.setId(json.getInt("noteId"));
						mood.setHeadImg(json.getString("headPic"));
						mood.setUserName(json.getString("showName"));
						mood.setPushDate(json.getString("createTime"));
						mood.setSex(json.optInt("sex"));
						mood.setAge(json.optInt("age"));
						mood.setMood(json.getString("content"));
						mood.setMoodLabel(json.getString("mood"));
						mood.setWorryLabel(json.getString("mind"));
						mData.add(mood);
					}
					// On a refresh the count restarts at the page size and the old adapter is
					// cleared and replaced. On load-more the count grows and rows are appended.
					if(listStatus==0){
						nowRecords = jsonArray.length();
						if(mAdapter!=null){
							mAdapter.clear();
							mAdapter = null;
						}
						mAdapter = new MyMoodAdapter(mActivity, mData);
						mList.setAdapter(mAdapter);
						mList.stopRefresh();
					} else if (listStatus==1){
						nowRecords = nowRecords + jsonArray.length();
						mAdapter.add(mData);
						mList.stopLoadMore();
					}
					// For example, with allRecord 45 and 20 per page, nowRecords goes 20, 40, then
					// 45, so the footer is removed after the third page. A later refresh that
					// finds more records than are loaded puts the footer back.
					if(allRecords == nowRecords){
						if(footShow){
							mList.removeFooter();
							footShow = false;
						}
					} else {
						if(footShow==false){
							mList.addFooter();
							footShow = true;
						}
					}
				} else {
					// For an empty page, a refresh shows an empty adapter and a load-more just
					// stops its spinner. Both cases then drop the footer.
					if(listStatus==0){
						mAdapter = new MyMoodAdapter(mActivity, mData);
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
			// Parse errors are only printed here, with no message shown to the user.
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// This call is paired with onPageEnd in onPause, so Umeng times this page under
		// "MoodFragement".
		MobclickAgent.onPageStart("MoodFragement");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MoodFragement");
	}
}
