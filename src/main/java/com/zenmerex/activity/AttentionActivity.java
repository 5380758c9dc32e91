/*
 * Tabbed screen of four followed-content lists: a ViewPager gets a FragmentPagerAdapter whose
 * pages come from the fixed title array, and a TabPageIndicator draws tabs from those titles. The
 * adapter builds each tab's fragment by position, two of them with an integer "arg" bundle entry.
 */
package com.zenmerex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmerex.activity.fragment.AttHtFragment;
import com.zenmerex.activity.fragment.AttNewsFragment;
import com.zenmerex.activity.fragment.FriendFragement;
import com.zenmerex.activity.fragment.PublicMoodFragment;
import com.zenmerex.view.viewpagerindicator.TabPageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

@ContentView(R.layout.activity_attention)
public class AttentionActivity extends FragmentActivity {

	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;

	@ViewInject(R.id.pager)
	private ViewPager pager;
	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;

	/**
	 * Tab labels in page order; their count sets getCount, so the array and the position branches
	 * in getItem must stay in step.
	 */
	private static final String[] title = {" 用户 ", "心情帖", " 话题", " 文章 "};
	private FragmentPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		setupMainView();
	}

	private void setupMainView() {

		topLeftText.setText(R.string.about_text_attention);
		topLeftImg.setImageResource(R.drawable.ic_back);

		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);
		// The indicator reads titles and count from the pager's adapter, so it is bound only after
		// setAdapter.
		indicator.setViewPager(pager);

	}

	@OnClick(R.id.title_view_back)
	private void back(View view) {
		this.finish();
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment is stored for a position yet;
			// a position with no branch would return null.
			Fragment fragment = null;

			if (position == 0) {
				fragment = new FriendFragement();
				Bundle args = new Bundle();
				// Each fragment receives its own "arg" value, 1 here and 4 for the second tab.
				args.putInt("arg", 1);
				fragment.setArguments(args);
			} else if (position == 1) {
				fragment = new PublicMoodFragment();
				Bundle args = new Bundle();
				args.putInt("arg", 4);
				fragment.setArguments(args);
			} else if (position == 2) {
				fragment = new AttHtFragment();
			} else if (position == 3) {
				fragment = new AttNewsFragment();
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Modulo keeps the index inside the array, e.g. position 5 maps to 5 % 4 = 1.
			return title[position % title.length];
		}

		@Override
		public int getCount() {
			return title.length;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

}
