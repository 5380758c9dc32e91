/*
 * A ListView with pull-down refresh and load-more at the bottom, handled in its own onTouchEvent
 * and scroll callbacks. Dragging at the top grows a header, and releasing past its full height
 * calls onRefresh. Pulling up at the last row, clicking the footer or stopping on the last row
 * calls onLoadMore. The flags mRefreshing and mLoading block repeat calls until the caller calls
 * stopRefresh or stopLoadMore.
 */
package com.zenmerex.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmerex.activity.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 构造时先加入自己的头部（一行，调用者的 addHeaderView 排在它后面），
 * setPullLoadEnable(true) 时加入底部“查看更多”。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新与加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉距离的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 在底部上拉超过这个距离（像素）松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;
	/**
	 * -1 means no drag is under way; onTouchEvent sets it from the first event when ACTION_DOWN
	 * was not seen.
	 */
	private float mLastY = -1;
	/** 在最后一行上拉的距离 */
	private float mPullUp = 0;

	// 头部
	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	private ImageView mHeaderArrow;
	/** 头部完全显示时的高度 */
	private int mHeaderHeight;
	private boolean mRefreshing = false;

	// 底部
	private View mFooterView;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mFooterAdded = false;
	private boolean mLoading = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		// 布局里给出的内容高度就是完全显示的高度，平时收起为0
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setVisibleHeight(0);
		// Added in the constructor, so it is always the first header and list position 0, and it
		// cannot be selected.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.findViewById(R.id.xlistview_footer_content).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		// The list keeps this as its own scroll listener; a caller's setOnScrollListener would
		// replace it and stop the auto load on idle.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 是否支持加载更多，true 时显示底部 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			addFooter();
		} else {
			removeFooter();
		}
	}

	/** 显示底部（已显示时不重复添加） */
	public void addFooter() {
		if (!mFooterAdded) {
			// Added as a non-selectable footer, and the flag keeps it from being added twice.
			addFooterView(mFooterView, null, false);
			mFooterAdded = true;
		}
		// Adding the footer also resets it to the idle state, even while a load is running.
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	/** 去掉底部（已去掉时什么也不做） */
	public void removeFooter() {
		if (mFooterAdded) {
			removeFooterView(mFooterView);
			mFooterAdded = false;
		}
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderArrow.setRotation(0);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setVisibleHeight(0);
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// A load is not started while the footer is disabled, a load is running or a refresh is
		// under way.
		if (!mEnablePullLoad || mLoading || mRefreshing) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		setVisibleHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		// Clamped at zero, so pushing up on a collapsed header never gives a negative height.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	/** 下拉时更新头部高度和提示 */
	private void updateHeaderHeight(float delta) {
		// Example: a header at 40 px with a damped delta of 30 becomes 70 px; with a full height
		// of 60 the hint switches to "ready" and the arrow flips.
		setVisibleHeight(getVisibleHeight() + (int) delta);
		if (!mRefreshing) {
			if (getVisibleHeight() > mHeaderHeight) {
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
				mHeaderArrow.setRotation(180);
			} else {
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
				mHeaderArrow.setRotation(0);
			}
		}
		// Keeps the list at the top so the growing header stays in view.
		setSelection(0);
	}

	/** 松手后：刷新中保持完整高度，否则收起 */
	private void resetHeaderHeight() {
		setVisibleHeight(mRefreshing ? mHeaderHeight : 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers drags that start without an ACTION_DOWN reaching this view, such as after an
		// intercepted gesture.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A drag at the top resizes the header, including an upward drag that shrinks an
			// already open one; a raw 90 px move adds 50 px (90 / 1.8).
			if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUp -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// 拉过头部完整高度才刷新
			if (!mRefreshing && getVisibleHeight() > mHeaderHeight) {
				// Starting the refresh first sets the header to full height, and resetHeaderHeight
				// then keeps that height because mRefreshing is true.
				startRefresh();
			}
			resetHeaderHeight();
			// 在底部上拉够了就加载更多（全部加载完时由调用者提示没有更多）
			if (mPullUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			// Reset on every release, so each gesture is measured from zero.
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到最后一行（底部）停下时自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && mFooterAdded
				&& getLastVisiblePosition() == getCount() - 1) {
			// Runs when scrolling comes to rest on the last row; the guard in startLoadMore stops
			// repeats while a load is running.
			startLoadMore();
		}
	}

	/**
	 * Left empty because only the idle state is needed, but the interface requires this method.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
