/*
 * Shows a static team introduction page whose only action is a button that opens FeedbackActivity.
 * The layout and the three view fields come from xUtils injection in onCreate. Leaving through the
 * hardware back key hands the caller a dedicated result code.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmerex.data.DataDefine;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * @ClassName: MsgGQTeamActivity 
 * @Description: 共晴团队介绍界面
 *
 */
@ContentView(R.layout.activity_tmsg_gqteam)
public class MsgGQTeamActivity extends Activity{
	
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	
	@ViewInject(R.id.btn_gpteam_advice)
	private Button btn_gpteam_advice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		topLeftImg.setImageResource(R.drawable.ic_back);
		topLeftText.setText("共晴团队");
		iniViews();
	}
	@OnClick(R.id.title_view_back)
	private void back(View v){
		finish();
	}
	private void iniViews(){
		
	}
	
	@OnClick(R.id.btn_gpteam_advice)
	private void itemToFb(View v){
		Intent intent = new Intent(this,FeedbackActivity.class);
		startActivity(intent);
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean ret = false;  
		// Sets this screen's result code so the opener can react to the team page closing. The
		// title arrow above finishes without one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(DataDefine.CODE_TMSG_TEAM);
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
		// The same name string is passed to onPageEnd in onPause, so each resume/pause pair counts
		// as one visit to this page.
		MobclickAgent.onPageStart("MsgGQTeamActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MsgGQTeamActivity");
		MobclickAgent.onPause(this);
	}
}
