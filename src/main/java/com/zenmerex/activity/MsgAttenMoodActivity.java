/*
 * Shows a list of mood posts and reports back to the screen that opened it. onCreate lets xUtils
 * apply the layout and fill the view fields, sets the title bar, then iniViews builds ten Mood
 * entries and binds them to a MyMoodAdapter. Tapping an item opens MoodDetailActivity with a
 * request code. The back key finishes with a result code, and onResume/onPause bracket each visit
 * for MobclickAgent under one page name.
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

import com.zenmerex.adapter.MyMoodAdapter;
import com.zenmerex.data.DataDefine;
import com.zenmerex.data.Mood;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MsgAttenMoodActivity 
 * @Description: 心情贴消息
 *
 */
@ContentView(R.layout.activity_tmsg_mood_atten)
public class MsgAttenMoodActivity extends Activity{
	
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	
	@ViewInject(R.id.lv_mood_atten)
	private ListView lv_mood_atten;
	
	private List<Mood> mData;
	
	private MyMoodAdapter adapter;
	
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any @ViewInject field is used, because it applies the @ContentView
		// layout and fills those fields; moved below the next line, topLeftImg would still be null
		// and throw.
		ViewUtils.inject(this);
		topLeftImg.setImageResource(R.drawable.ic_back);
		topLeftText.setText("心情贴消息");
		mContext = this;
		iniViews();
	}
	@OnClick(R.id.title_view_back)
	private void back(View v){
		finish();
	}
	
	private void iniViews(){
		mData = new ArrayList<Mood>();
		for(int i=0;i<10;i++){
			Mood mood = new Mood();
			mood.setUserName("狠辣的番茄酱"+i);
			mood.setPushDate("2015-03-05");
			mood.setAge(i);
			mood.setMood("从未失败就意味着从未成功；从未挫折就意味着从未胜利；从未反思就意味着从未经历；从未跌倒就意味着从未登顶。");
			mood.setMoodLabel("平静");
			mood.setWorryLabel("11路公汽");
			mData.add(mood);
		}
		adapter = new MyMoodAdapter(this, mData);
		lv_mood_atten.setAdapter(adapter);
	}
	
	@OnItemClick(R.id.lv_server)
	private void listClick(AdapterView<?> parent, View view, int position, long id){
		Intent intent = new Intent(mContext,MoodDetailActivity.class);
		startActivityForResult(intent, DataDefine.TYPE_MOOD_ATTEN);
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean ret = false;  
		// The result code is set before finish so the launching screen can tell which message list
		// closed; returning true stops the default back handling from running too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(DataDefine.CODE_TMSG_MOOD_ATTEN);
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
		MobclickAgent.onPageStart("MsgAttenMoodActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MsgAttenMoodActivity");
		MobclickAgent.onPause(this);
	}
}
