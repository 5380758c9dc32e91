/*
 * A horizontally scrolling row of text tabs, one per page of a ViewPager's adapter, kept in step
 * with the pager in both directions. setViewPager must come first: it sets mViewPager, registers
 * this view as the pager's page-change listener and builds the tabs from the page titles. A tab
 * click and the pager's onPageSelected both go through setSelectedTab. That method restyles every
 * tab and posts a scroll that centres the chosen one. mSelectedIndex is the state they share, so a
 * repeated report of the same page does nothing.
 */
package com.zenmerex.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（标题取自 getPageTitle），点击标签切换页面，当前页的标签高亮
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/**
	 * The selected tab takes the first colour pair (text, background). Every other tab takes the
	 * normal pair, both at build time and on each selection.
	 */
	private static final int COLOR_SELECTED = Color.parseColor("#1e88e5");
	private static final int COLOR_NORMAL = Color.parseColor("#666666");
	private static final int BG_SELECTED = Color.parseColor("#e3f2fd");
	private static final int BG_NORMAL = Color.TRANSPARENT;

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	/**
	 * -1 means no tab is marked. Rebuilding resets it so that the early return in setSelectedTab
	 * cannot skip marking the new tabs.
	 */
	private int mSelectedIndex = -1;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// 标签少时撑满宽度，多时可横向滚动
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		// WRAP_CONTENT lets the row grow wider than this view so it can scroll. setFillViewport
		// stretches it when it is narrower.
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/** 按适配器的页标题重建标签 */
	private void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		mSelectedIndex = -1;
		PagerAdapter adapter = mViewPager.getAdapter();
		// A null adapter gives zero tabs and no selection.
		int count = adapter == null ? 0 : adapter.getCount();
		int padH = dp(14);
		int padV = dp(10);
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			// A null title still gets a tab, so tab positions keep matching page positions.
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(padH, padV, padH, padV);
			tab.setTextColor(COLOR_NORMAL);
			tab.setBackgroundColor(BG_NORMAL);
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
					// 已是当前页时 ViewPager 不回调，这里也标记一次
					setSelectedTab(index);
				}
			});
			// Weight 1 shares any width that fillViewport adds equally among the tabs. When the
			// tabs overflow, there is no spare width and they keep their natural widths.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		if (count > 0) {
			// mSelectedIndex is -1 at this point, so this call always marks the pager's current
			// page.
			setSelectedTab(mViewPager.getCurrentItem());
		}
	}

	private void setSelectedTab(int index) {
		if (index == mSelectedIndex) {
			return;
		}
		mSelectedIndex = index;
		// Every child is restyled, which unmarks the tab selected before.
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == index;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			tab.setBackgroundColor(selected ? BG_SELECTED : BG_NORMAL);
		}
		// An index outside the tabs, such as -1, only clears the marks and does not scroll.
		if (index >= 0 && index < mTabLayout.getChildCount()) {
			final View tab = mTabLayout.getChildAt(index);
			// 布局完成后把选中标签滚到中间
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab. Example: left 300, tab width 100, view width 400 gives 300
					// - 150 = 150, so the tab sits at 150..250 of the visible 0..400.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	private int dp(int value) {
		// Adding 0.5 rounds to the nearest pixel. Example: 10 dp at density 0.75 gives 7.5 + 0.5 =
		// 8.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Swipe progress is ignored, so the marks change only when a page is selected.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setSelectedTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
