/*
 * Shows the friend-request messages screen. onCreate injects the views, sets the title and fills
 * the list with ten identical items built in iniViews. The hardware back key returns a result code
 * to the calling activity.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerex.adapter.MsgApplyAdapter;
import com.zenmerex.data.DataDefine;
import com.zenmerex.data.MsgApplyBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息------好友申请界面
 *
 */
@ContentView(R.layout.activity_tmsg_apply)
public class MsgApplyActivity extends Activity
{
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	@ViewInject(R.id.lv_apply)
	private ListView lv_apply;
	private MsgApplyAdapter adapter;
	/**
	 * Created together with the field, so iniViews can add to it right away.
	 */
	private List<MsgApplyBean> mMessageItems = new ArrayList<MsgApplyBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		topLeftImg.setImageResource(R.drawable.ic_back);
		topLeftText.setText("好友申请消息");

		iniViews();
	}

	@OnClick(R.id.title_view_back)
	private void back(View v) {
		finish();
	}

	private void iniViews()
	{
		// Every item gets the same head image, time and text; the userId field carries the whole
		// message sentence.
		for (int i = 0; i < 10; i++)
		{
			MsgApplyBean item = new MsgApplyBean();
			item.headRes = R.drawable.head1;
			item.time = "19:28";
			item.userId = "馒头请求添加你为好友";
			mMessageItems.add(item);
		}
		adapter = new MsgApplyAdapter(this, mMessageItems);
		lv_apply.setAdapter(adapter);
	}
	@OnItemClick(R.id.lv_apply) 
	private void listClick(AdapterView<?> adapterView, android.view.View view, int position, long id){
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware back key sets CODE_TMSG_APPLY as the result, so the caller's
		// onActivityResult can tell this screen has closed. The title-bar back button finishes
		// without setting a result, and all other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(DataDefine.CODE_TMSG_APPLY);
			finish();
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with onPageEnd in onPause to record the time spent on this screen.
		MobclickAgent.onPageStart("MsgApplyActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("MsgApplyActivity");
		MobclickAgent.onPause(this);
	}
}
