/*
 * Lists service-account messages in a ListView backed by MsgServerAdapter. iniViews appends twenty
 * MsgServerBean rows to a field-initialised list and binds the adapter. Tapping a row opens
 * ServerDetailActivity. The back key finishes with a result code, and onResume/onPause report the
 * page to MobclickAgent.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerex.adapter.MsgServerAdapter;
import com.zenmerex.data.DataDefine;
import com.zenmerex.data.MsgServerBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_tmsg_server)
public class MsgServerListActivity extends Activity{

	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	
	@ViewInject(R.id.lv_server)
	private ListView lv_server;
	
	/**
	 * Created at declaration rather than in iniViews, so each iniViews call appends to the same
	 * list instead of replacing it.
	 */
	private List<MsgServerBean> mMessageItems = new ArrayList<MsgServerBean>();
	
	private MsgServerAdapter adapter;
	
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		topLeftImg.setImageResource(R.drawable.ic_back);
		topLeftText.setText("服务号消息");
		mContext = this;
		iniViews();
	}
	@OnClick(R.id.title_view_back)
	private void back(View v){
		finish();
	}
	
	private void iniViews(){
		// Twenty rows share one icon and time. The index goes into serverId, so row 3 reads
		// "服务号3：最新文章标题".
		for(int i=0;i<20;i++){
			MsgServerBean mb = new MsgServerBean();
			mb.headRes = R.drawable.tmsg_service;
			mb.time = "10:30";
			mb.serverId = "服务号" + i + "：" + "最新文章标题";
			mMessageItems.add(mb);
		}
		adapter = new MsgServerAdapter(this,mMessageItems);
		lv_server.setAdapter(adapter);
	}
	
	@OnItemClick(R.id.lv_server)
	private void listClick(AdapterView<?> parent, View view, int position, long id){
		// No extras are added to the Intent, so the detail screen is not told which position was
		// tapped.
		Intent intent = new Intent(mContext,ServerDetailActivity.class);
		startActivity(intent);
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean ret = false;  
		// Sets the server-list result code before finishing and returns true, so the default back
		// behaviour does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			setResult(DataDefine.CODE_TMSG_SERVER);
			finish();
			ret = true;  
		} else {  
			ret = super.onKeyDown(keyCode, event);  
		}  
		return ret;  
	}  
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MsgServerListActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MsgServerListActivity");
		MobclickAgent.onPause(this);
	}
}
