/*
 * Lets the user pick a search category in a spinner, type keywords and open the matching result
 * screen. Injection fills the view fields in onCreate, and then setupMainView wires up the Enter
 * key. Both the Enter key and the search image click call search, which reads the spinner and the
 * text box and starts the target activity with type, title and keywords extras. Page start and end
 * are reported to MobclickAgent in onResume and onPause.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmerex.data.DataDefine;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 搜索页面
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends Activity {

	private Context mContext;
	// TOP
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;

	// Main
	@ViewInject(R.id.search_sp)
	private Spinner search_sp;
	@ViewInject(R.id.search_info)
	private EditText searchInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Must run before setupMainView, because the annotated view fields stay null until
		// injection fills them.
		ViewUtils.inject(this);
		setupMainView();
	}

	@OnClick(R.id.title_view_back)
	private void back(View v) {
		finish();
	}

	/**
	 * 页面初始化设置
	 */
	private void setupMainView() {
		// 顶部导航条
		topLeftImg.setImageResource(R.drawable.ic_back);
		topLeftText.setText(R.string.about_text_search);
		
		searchInfo.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 监听搜索框的按键，回车键抬起时执行搜索
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					search();
				}
				// Returning false leaves the key event unconsumed, so the text box still handles
				// Enter itself. Matching only ACTION_UP makes one press search once rather than on
				// both key down and key up.
				return false;
			}
		});
	}

	/**
	 * 详细搜索
	 */
	@OnClick(R.id.search_img)
	private void searchImg(View v) {
		search();
	}
	
	private void search() {
		// The selected item's text goes into the result title, while its position picks the target
		// screen below. The spinner entries must therefore stay in the order of cases 0 to 4.
		String title=search_sp.getSelectedItem().toString();
		int searchType=search_sp.getSelectedItemPosition();
		String keywords=searchInfo.getEditableText().toString();
		// An empty box only shows a hint toast and starts nothing. Whitespace-only text is not
		// empty and is searched as typed.
		if (keywords.isEmpty()) {
			Toast.makeText(mContext, mContext.getText(R.string.search_mood_hint), Toast.LENGTH_SHORT).show();
		}else{
			Intent intent=new Intent();
			switch (searchType) {
			case 0://好友搜索
				intent.setClass(mContext, FriendActivity.class);
				intent.putExtra("type", DataDefine.SEARCH_TYPE_USER);
				break;
			case 1://心情搜索
				intent.setClass(mContext, PublicMoodActivity.class);
				intent.putExtra("type", DataDefine.SEARCH_TYPE_MOOD);
				break;
			case 2://嘉宾搜索
				intent.setClass(mContext, PublicMoodActivity.class);
				intent.putExtra("type", DataDefine.SEARCH_TYPE_MIND);
				break;
			case 3://公益信息搜索
				intent.setClass(mContext, PublicServerActivity.class);
				intent.putExtra("type", DataDefine.SEARCH_TYPE_GROUP);
				break;
			case 4://公益组织搜索
				intent.setClass(mContext, PublicServerActivity.class);
				intent.putExtra("type", DataDefine.SEARCH_TYPE_SERVER);
				break;
			default:
				break;
			}
			// The title is the search string resource followed by the spinner text. The keywords
			// are passed on exactly as typed.
			intent.putExtra("title", mContext.getString(R.string.search)+title).putExtra("keywords", keywords);
			startActivity(intent);
		}
	}

/********************************************** Umeng ********************************************/
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchActivity"); // 保证 onPageEnd 在onPause
													// 之前调用,因为 onPause
													// 中会保存信息
		MobclickAgent.onPause(this);
	}
}
