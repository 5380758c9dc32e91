/*
 * Shows a list of users fetched from the server, choosing one of two lists by the "arg" fragment
 * argument, and opens a user's detail page on tap. setupMainView builds the GET URL from that
 * argument and the stored user id, and sendHttpRequest issues it. The xUtils callback passes the
 * body to analysisData, which turns each JSON entry into a Mood and installs a new FriendAdapter.
 * mActivity, set in onAttach, is the context for all of this, so the fragment must be attached
 * first.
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
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zenmerex.conf.URLs;
import com.zenmerex.activity.PersonalDetailActivity;
import com.zenmerex.activity.R;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendFragement extends Fragment {

	private View view;
	private Activity mActivity;
	private boolean isLoad = false;
	private UserConfig uConfig; 
	private FriendAdapter mAdapter;
	private List<Mood> mData;
	private String url;
	private int type;
	
	@ViewInject(R.id.ListView)
	private ListView mList;
	@ViewInject(R.id.loading)
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first call inflates and sets isLoad, and because a fresh view has no parent, data
		// loads. A later call that finds the view still inside an old container detaches it and
		// clears isLoad, so nothing reloads. A later call that finds no parent while isLoad is
		// still true loads again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_friend, container,
					false);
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
	
	@OnItemClick (R.id.ListView)  
    private void listItemClick (AdapterView<?> parent, View view, int position, long id) {  
		Adapter adapter = parent.getAdapter();
		Mood mood = (Mood)adapter.getItem(position);
		Intent intent = new Intent();
		intent.setClass(mActivity, PersonalDetailActivity.class);
		Bundle bundle = new Bundle();
		// The whole Mood is passed as a Serializable extra under "mood", so the detail screen must
		// read that same key.
		bundle.putSerializable("mood", mood);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
    }
	
	private void setupMainView(){
		// The creator must supply arguments. Only 0 and 1 pick a URL, and the two differ in a
		// single path segment.
		type = getArguments().getInt("arg");
		uConfig = new UserConfig(mActivity);
		if(type==0){
			url = URLs.ATTENTION_FRIEND_HTTP + "/"+uConfig.getUserId()+"/1/200/1";
		} else if (type==1){
			url = URLs.ATTENTION_FRIEND_HTTP + "/"+uConfig.getUserId()+"/2/200/1";
		}
		sendHttpRequest();
	}
	
	private void sendHttpRequest(){
		HttpUtils httpUtils = new HttpUtils();
		// If this URL is requested again before the expiry runs out, xUtils may answer from its
		// cache instead of the network.
		httpUtils.configCurrentHttpCacheExpiry(500); 
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				LogUtils.e(url);
			}
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	LogUtils.e(responseInfo.result);
            	// The spinner is hidden on every finished request, even when the body is empty and
            	// nothing is parsed.
            	progressBar.setVisibility(View.GONE);
            	if(!TextUtils.isEmpty(responseInfo.result)){
            		analysisData(responseInfo.result);
            	}
            }
			@Override
			public void onFailure(HttpException error, String msg) {
				progressBar.setVisibility(View.GONE);
				LogUtils.e(msg);
				CustomToast.showCustomToast(mActivity, R.string.toast_load_data_error);
			}
		});  
	}
	
	private void analysisData(String data){
		try {
			JSONObject jsonObject = new JSONObject(data);
			boolean successFlag = jsonObject.getBoolean("successFlag");
			// A false successFlag or an empty data array leaves the list unchanged and shows no
			// message.
			if(successFlag){
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if(jsonArray.length()>0){
					mData = new ArrayList<Mood>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						Mood mood = new Mood();
						mood.setHeadImg(json.getString("headPic"));
						mood.setUserName(json.getString("showName"));
						// A missing sex or age becomes 0 through optInt. A missing headPic,
						// showName or appUserId throws, which drops the whole list and shows the
						// error toast.
						mood.setSex(json.optInt("sex"));
						mood.setAge(json.optInt("age"));
						mood.setUserId(json.getInt("appUserId"));
						mData.add(mood);
					}
					// type+1 hands the adapter 1 for argument 0 and 2 for argument 1.
					mAdapter = new FriendAdapter(mActivity, mData,type+1);
					mList.setAdapter(mAdapter);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CustomToast.showCustomToast(mActivity, R.string.toast_load_data_error);
		}
	}
	
	@Override  
    public void onDetach() {  
        super.onDetach();  
        // 手动设置mChildFragmentManager字段为null  
        try {  
            // Nulling the support Fragment's private child manager after detach makes the next
            // getChildFragmentManager call build a new manager instead of keeping the one tied to
            // the old activity. If the library has no such field, the RuntimeException ends the
            // app.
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
	public void onResume() {
		super.onResume();
		// This call is paired with onPageEnd in onPause, so Umeng times this page under one name.
		MobclickAgent.onPageStart("FriendFragement");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FriendFragement");
	}
}
