/*
 * The home tab: a ViewPager with a tab strip whose seven pages are the mood lists, the topic and
 * service-account lists and the user's own moods. The inflated view is cached and reused across
 * onCreateView calls, but a fresh adapter is built each time on the child FragmentManager.
 * onDestroyView detaches the old adapter, and onDetach clears the framework's child-manager field
 * by reflection, so the next attach gets a new manager. Page time is reported to analytics.
 */
package com.zenmerex.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmerex.activity.R;
import com.zenmerex.view.viewpagerindicator.TabPageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/**
 * 首页“共晴”：最新、最热、附近、抱抱的心情，话题，服务号，我的心情
 */
public class ZenmerexFragement extends Fragment {

	/**
	 * Sets both the page count and the tab labels, so adding a page means adding a title here and
	 * a branch in getItem.
	 */
	private static final String[] TITLE = { "最新", "最热", "附近", "抱抱", "话题", "服务号", "我的" };

	private View view;

	@ViewInject(R.id.pager)
	private ViewPager pager;
	@ViewInject(R.id.indicator)
	private TabPageIndicator indicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated and injected only on the first call, and the same view tree is handed back on
		// later calls.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_zenmerex, container, false);
			ViewUtils.inject(this, view);
		}
		// A View can have only one parent, so the cached view is taken out of the container it was
		// last added to before it is returned again.
		ViewGroup vp = (ViewGroup) view.getParent();
		if (vp != null) {
			vp.removeView(view);
		}
		// 与其他页不同，每次都要重建页面适配器：onDetach 后子 FragmentManager 换成了新的
		setupMainView();
		return view;
	}

	private void setupMainView() {
		// 子页面由本页的子 FragmentManager 管理；全部页面一次创建并保留，
		// PublicMoodFragment.careMood、ServerFragment.attention 依赖它们已创建
		pager.setAdapter(new TabPageIndicatorAdapter(getChildFragmentManager()));
		// A limit equal to the page count (7) keeps every page's fragment alive and never lets the
		// pager destroy one as the user swipes.
		pager.setOffscreenPageLimit(TITLE.length);
		indicator.setViewPager(pager);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 视图会被缓存复用，而旧的子 FragmentManager 在 onDetach 后作废：
		// 趁它还可用时解除适配器，下次 onCreateView 再用新的子 FragmentManager 建适配器
		if (pager != null) {
			pager.setAdapter(null);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 手动设置mChildFragmentManager字段为null
		try {
			// Reads Fragment's private field by name; if the support library has no field of that
			// name, getDeclaredField throws and the exception is rethrown unchecked, so onDetach
			// fails.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the page fragments by position, each with an int "arg" in its arguments that the page
	 * reads to choose what to list.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			int arg;
			// Mapping traced: positions 0 to 3 give a PublicMoodFragment with arg equal to the
			// position, 4 gives a ServerFragment with arg 3, 5 gives a ServerFragment with arg 5,
			// and 6 gives a MoodFragement with arg 0.
			if (position < 4) {
				// 0.最新 1.最热 2.附近 3.抱抱
				fragment = new PublicMoodFragment();
				arg = position;
			} else if (position == 4) {
				// 3.群（话题）
				fragment = new ServerFragment();
				arg = 3;
			} else if (position == 5) {
				// 5.服务号
				fragment = new ServerFragment();
				arg = 5;
			} else {
				fragment = new MoodFragement();
				arg = 0;
			}
			Bundle args = new Bundle();
			args.putInt("arg", arg);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the array; for 0 to 6 it returns
			// TITLE[position] unchanged.
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ZenmerexFragement");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZenmerexFragement");
	}
}
