/*
 * A ListView whose row 0 only reserves room for a sticky header kept outside the list. On each
 * scroll it measures how far row 0 has moved up, caps that at
 * CounselorDetailFragment.STICKY_HEIGHT1 and passes the negated value to a StickyScrollCallBack,
 * which moves the header. It also owns a "load more" footer, added just before the first adapter.
 * The footer starts a load on a tap or, with auto load on, when scrolling stops with the last row
 * in view. A load lasts from startLoadMore until the owner calls stopLoadMore, and no second load
 * starts in between.
 */
package com.zaltevel.cloudtree.counselorpersonal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 顾问主页各页的列表: 第0行为悬浮头部的占位, 滚动时通过StickyScrollCallBack移动悬浮头部; 底部加载更多
 */
public class StickyListView extends ListView implements AbsListView.OnScrollListener {

	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	/**
	 * Keeps the footer from being added twice when setAdapter is called more than once.
	 */
	private boolean mFooterAdded = false;
	private boolean mEnablePullLoad = true;
	private boolean mEnableAutoLoad = false;
	private boolean mLoading = false;
	private IXListViewListener mListener;
	private CounselorDetailFragment.StickyScrollCallBack mScrollCallBack;
	/**
	 * The last value passed to the callback, so an unchanged position is not reported again; -1
	 * lets the first measured position of 0 or more through.
	 */
	private int mLastScrollTop = -1;

	public StickyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mFooterView = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterContent.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText = new TextView(context);
		mFooterText.setPadding((int) (8 * density), 0, 0, 0);
		mFooterText.setText("查看更多");
		mFooterContent.addView(mFooterProgress);
		mFooterContent.addView(mFooterText);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			// Added before super.setAdapter so the footer is in the list from the start and
			// counted in getCount; false makes the footer row not selectable, and taps go to the
			// click listener set in init.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setScrollCallBack(CounselorDetailFragment.StickyScrollCallBack callBack) {
		mScrollCallBack = callBack;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Hides only the inner content, so the footer row itself stays in the list; startLoadMore
		// checks mEnablePullLoad, so a tap then does nothing.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("查看更多");
	}

	/** 第0行向上滚出的距离; 第0行已完全滚出时返回Integer.MAX_VALUE */
	public int getFirstViewScrollTop() {
		View first = getChildAt(0);
		// No rows laid out yet, which counts as not scrolled.
		if (first == null) {
			return 0;
		}
		// Example: row 0 with top -40 gives 40.
		return getFirstVisiblePosition() == 0 ? -first.getTop() : Integer.MAX_VALUE;
	}

	private void startLoadMore() {
		// mLoading stays true until stopLoadMore, so taps and idle scrolls during a load are
		// ignored; the owner must call stopLoadMore after each load, or the footer never loads
		// again.
		if (mEnablePullLoad && !mLoading) {
			mLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterText.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires when scrolling stops with the footer row in
		// view.
		if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollCallBack == null || getChildCount() == 0) {
			return;
		}
		// With the cap, reports stop once row 0 has moved STICKY_HEIGHT1 up, even if it moves
		// further or leaves the screen (MAX_VALUE).
		int top = Math.min(getFirstViewScrollTop(), CounselorDetailFragment.STICKY_HEIGHT1);
		if (top != mLastScrollTop) {
			mLastScrollTop = top;
			// Negated for the callback: 30 px scrolled up is passed as -30.
			mScrollCallBack.onScrollChanged(-top);
		}
	}

	/** 加载更多的回调 */
	public interface IXListViewListener {
		void onLoadMore();
	}
}
