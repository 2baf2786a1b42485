/*
 * Wraps one content view, the layout's child, between a header made here and a footer added after
 * inflation, and moves the whole column by changing only the header's top margin. At rest that
 * margin is minus the header height, which hides the header. A pull down raises it toward 0 to
 * show the header, and a pull up lowers it further to bring the footer in. onInterceptTouchEvent
 * takes over a drag only when the content is at the matching edge, and onTouchEvent follows it at
 * half speed. A release past the threshold sets mBusy and calls the listener. mBusy blocks pulls
 * until onHeaderRefreshComplete or onFooterRefreshComplete resets.
 */
package com.zaltevel.cloudtree.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 包裹一个列表或ScrollView(布局中的子View), 下拉刷新, 上拉加载更多
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	/** 上拉超过此距离(px)松开才加载更多 */
	public int PULL_UP_DISTANCE;

	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private LinearLayout mFooterView;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	private View mContentView;
	private int mHeaderHeight;
	private int mFooterHeight;
	private float mLastY;
	private int mPullState = PULL_NONE;
	private boolean mBusy = false;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoadMore = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);
		mFooterHeight = (int) (60 * density);
		// Public and changeable; it starts at the footer height, so the footer must be fully
		// pulled in before a release loads.
		PULL_UP_DISTANCE = mFooterHeight;

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding((int) (8 * density), 0, 0, 0);
		mHeaderView.addView(mHeaderProgress);
		mHeaderView.addView(mHeaderText);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// This negative margin is the rest position that reset returns to.
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, lp);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterText = new TextView(context);
		mFooterText.setPadding((int) (8 * density), 0, 0, 0);
		mFooterView.addView(mFooterProgress);
		mFooterView.addView(mFooterText);
		// mBusy is false here, so both labels start with their idle text.
		setStateText(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added here, after the layout's children, so the footer comes last; init runs before
		// inflation and could only place the header first.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		// With header, footer and at least one inflated child, child 1 is the content; with none,
		// mContentView stays null and both edge tests count the content as at its edge.
		if (getChildCount() > 2) {
			mContentView = getChildAt(1);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	/** 是否允许上拉加载更多 */
	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		mEnablePullLoadMore = enable;
	}

	/** 是否允许下拉刷新 */
	public void setEnablePullTorefresh(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/** 显示或隐藏底部的加载更多 */
	public void showFoot(boolean show) {
		// INVISIBLE keeps the footer's space, and while the footer is hidden a pull up springs
		// back on release instead of loading.
		mFooterView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public void onHeaderRefreshComplete() {
		reset();
	}

	public void onFooterRefreshComplete() {
		reset();
	}

	private void reset() {
		mBusy = false;
		mPullState = PULL_NONE;
		setTopMargin(-mHeaderHeight);
		setStateText(false);
	}

	private void setStateText(boolean ready) {
		// mBusy overrides ready, so during a load both labels show the running text.
		mHeaderProgress.setVisibility(mBusy ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(mBusy ? View.VISIBLE : View.GONE);
		mHeaderText.setText(mBusy ? "正在刷新..." : ready ? "松开刷新" : "下拉刷新");
		mFooterText.setText(mBusy ? "正在加载..." : ready ? "松开加载更多" : "上拉加载更多");
	}

	private int getTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setTopMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = margin;
		mHeaderView.setLayoutParams(lp);
	}

	private boolean contentAtTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) mContentView;
			View first = av.getChildAt(0);
			// An empty list counts as at top; otherwise row 0 must be in view and not scrolled
			// above the top padding.
			return first == null || (av.getFirstVisiblePosition() == 0 && first.getTop() >= av.getPaddingTop());
		}
		// Other views count as at top when they are not scrolled.
		return mContentView == null || mContentView.getScrollY() == 0;
	}

	private boolean contentAtBottom() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) mContentView;
			View last = av.getChildAt(av.getChildCount() - 1);
			// Example: a 10-item list is at bottom when position 9 is laid out and its bottom is
			// within the list height.
			return last == null || (av.getLastVisiblePosition() == av.getCount() - 1 && last.getBottom() <= av.getHeight());
		}
		if (mContentView instanceof ScrollView) {
			View child = ((ScrollView) mContentView).getChildAt(0);
			return child == null || child.getHeight() <= mContentView.getScrollY() + mContentView.getHeight();
		}
		// Any other content, or none, is always treated as at its bottom.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			// Moves under 8 px are left to the child, so taps and small jitters still reach it.
			if (mBusy || Math.abs(deltaY) < 8) {
				break;
			}
			if (deltaY > 0 && mEnablePullRefresh && contentAtTop()) {
				mPullState = PULL_DOWN;
				// Reset so onTouchEvent measures from the point of takeover, not from the
				// finger-down point.
				mLastY = ev.getRawY();
				return true;
			}
			if (deltaY < 0 && mEnablePullLoadMore && contentAtBottom()) {
				mPullState = PULL_UP;
				mLastY = ev.getRawY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pull in progress, or a load running, the event is declined.
		if (mBusy || mPullState == PULL_NONE) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Half the finger movement: a 100 px drag moves the margin 50 px.
			int margin = (int) (getTopMargin() + deltaY * 0.5f);
			if (mPullState == PULL_DOWN) {
				// A pull down cannot go above the rest position; a margin of 0 or more means the
				// header is fully shown and ready.
				margin = Math.max(margin, -mHeaderHeight);
				setTopMargin(margin);
				setStateText(margin >= 0);
			} else {
				// A pull up cannot move the column down past the rest position. Example at density
				// 2: rest -120 and footer 120 px, so it is ready from margin -240.
				margin = Math.min(margin, -mHeaderHeight);
				setTopMargin(margin);
				setStateText(-mHeaderHeight - margin >= PULL_UP_DISTANCE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int top = getTopMargin();
			if (mPullState == PULL_DOWN && top >= 0) {
				mBusy = true;
				// Snaps the header fully into view while the refresh runs.
				setTopMargin(0);
				setStateText(false);
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else if (mPullState == PULL_UP && -mHeaderHeight - top >= PULL_UP_DISTANCE
					&& mFooterView.getVisibility() == View.VISIBLE) {
				mBusy = true;
				// Shifts the column up by exactly the footer height, so the whole footer shows
				// during the load.
				setTopMargin(-mHeaderHeight - mFooterHeight);
				setStateText(false);
				if (mOnFooterRefreshListener != null) {
					mOnFooterRefreshListener.onFooterRefresh(this);
				}
			} else {
				// A short pull, or a pull up while the footer is hidden, springs back without
				// calling a listener.
				reset();
			}
			return true;
		}
		return true;
	}

	/** 下拉刷新的回调 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/** 上拉加载更多的回调 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
