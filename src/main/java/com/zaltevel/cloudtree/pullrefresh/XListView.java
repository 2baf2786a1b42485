/*
 * Extends the list with a pull-down refresh header and a load-more footer, both driven by the
 * touch handler. A downward move at the top grows the header by the finger distance divided by
 * OFFSET_RADIO. Release either starts a refresh, when the header is taller than its text row, or
 * collapses it. An upward drag at the last row builds up distance that arms the footer, which
 * loads on release, on a click, or on an idle scroll when auto-load is on. The owner gets
 * onRefresh and onLoadMore and must call stopRefresh and stopLoadMore or completeLoadMore to reset
 * the header and footer.
 */
package com.zaltevel.cloudtree.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉(或滑到底部自动)加载更多的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 底部状态: 0 普通, 1 松开加载, 2 加载中, 3 没有更多 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_NO_MORE = 3;

	/**
	 * Finger travel is divided by this to get header growth: a 90 px drag grows the header by 50
	 * px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/** 头部(高度随下拉变化) */
	public LinearLayout mHeader;
	/** 底部 */
	public LinearLayout mFooterView;

	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private LinearLayout mFooterContent;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	/**
	 * Height of the header's text row (60dp); the header must be pulled past it to arm a refresh,
	 * which is 120 px at density 2, about 216 px of finger travel.
	 */
	private int mHeaderContentHeight;
	/**
	 * Upward finger travel at the last row needed to arm the footer, in raw pixels with no
	 * OFFSET_RADIO damping: 100 px at density 2.
	 */
	private int mPullLoadDelta;
	/**
	 * -1 means no baseline, so the next touch event takes its raw Y as the start of the drag.
	 */
	private float mLastY = -1;
	private float mPullUp;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mEnableAutoLoad = false;
	private boolean mRefreshing = false;
	private int mFootState = STATE_NORMAL;
	/**
	 * Lets setAdapter add the footer row only once, even when the adapter is replaced.
	 */
	private boolean mFooterAdded = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderContentHeight = (int) (60 * density);
		mPullLoadDelta = (int) (50 * density);

		// A list measures a header of height 0 at its natural size: this one takes the height it is given.
		mHeader = new LinearLayout(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY));
			}
		};
		// Bottom gravity keeps the fixed-height text row on the header's lower edge, so a partly
		// pulled header reveals it from the bottom up.
		mHeader.setGravity(Gravity.BOTTOM);
		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding((int) (8 * density), 0, 0, 0);
		headerContent.addView(mHeaderProgress);
		headerContent.addView(mHeaderText);
		mHeader.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader, null, false);
		setHeaderState(STATE_NORMAL);

		mFooterView = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterContent.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterText = new TextView(context);
		mFooterText.setPadding((int) (8 * density), 0, 0, 0);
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
		setFootState(STATE_NORMAL);

		// super is needed here because this class's setOnScrollListener only stores the client's
		// listener, which onScroll and onScrollStateChanged forward to.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added before super.setAdapter so that the list wraps the new adapter with
		// the footer row included.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Only the footer's content is hidden; the footer row itself stays in the list.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			// Re-enabling clears any earlier STATE_NO_MORE.
			setFootState(STATE_NORMAL);
		}
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	/** 设置底部状态, 3 表示没有更多数据 */
	public void setFootState(int state) {
		mFootState = state;
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_READY:
			mFooterText.setText("松开载入更多");
			break;
		case STATE_LOADING:
			mFooterText.setText("正在加载...");
			break;
		case STATE_NO_MORE:
			mFooterText.setText("没有更多了");
			break;
		default:
			mFooterText.setText("查看更多");
		}
	}

	/** 加载结束: 0 成功, 1 没有更多数据 */
	public void completeLoadMore(int result) {
		// Any result other than 1 returns the footer to normal, so further loads are allowed
		// again.
		setFootState(result == 1 ? STATE_NO_MORE : STATE_NORMAL);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderState(STATE_NORMAL);
		}
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		// STATE_NO_MORE is left alone, so the end-of-data text survives a stop.
		if (mFootState == STATE_LOADING || mFootState == STATE_READY) {
			setFootState(STATE_NORMAL);
		}
	}

	private void setHeaderState(int state) {
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHeaderText.setText(state == STATE_LOADING ? "正在刷新..." : state == STATE_READY ? "松开刷新数据" : "下拉刷新");
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeader.getLayoutParams();
		// Clamped at 0, because pushing up on a partly pulled header can make the summed height
		// negative.
		lp.height = Math.max(0, height);
		mHeader.setLayoutParams(lp);
	}

	private boolean canLoadMore() {
		// getAdapter returns the list's wrapping adapter, whose count includes the header and
		// footer rows, so the last check needs at least one data row.
		return mEnablePullLoad && mFootState != STATE_LOADING && mFootState != STATE_NO_MORE && !mRefreshing
				&& mFooterAdded && getAdapter() != null && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount();
	}

	private void startLoadMore() {
		if (canLoadMore()) {
			// STATE_LOADING is set before the callback, so canLoadMore rejects repeat triggers
			// until the owner resets the footer.
			setFootState(STATE_LOADING);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int headerHeight = mHeader.getLayoutParams().height;
			// Grows only on a downward move at the first row, or follows the finger both ways once
			// the header is open. Example: at 100 px, a 36 px drag up gives 100 - 20 = 80 px.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
				setHeaderHeight((int) (headerHeight + deltaY / OFFSET_RADIO));
				setHeaderState(mHeader.getLayoutParams().height > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
				// Pins the list to its first row while the header grows; returning true keeps the
				// list from scrolling with the same move.
				setSelection(0);
				return true;
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0 && canLoadMore()) {
				mPullUp -= deltaY;
				// At density 2, 60 px of upward travel keeps the normal text and 110 px shows the
				// release prompt.
				setFootState(mPullUp > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			mLastY = -1;
			// A running refresh keeps its header; otherwise an open header either snaps to the
			// text-row height and starts a refresh, or collapses.
			if (!mRefreshing && mHeader.getLayoutParams().height > 0) {
				if (mEnablePullRefresh && mHeader.getLayoutParams().height > mHeaderContentHeight) {
					mRefreshing = true;
					setHeaderState(STATE_LOADING);
					setHeaderHeight(mHeaderContentHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFootState == STATE_READY) {
				// Reset before startLoadMore, so the footer falls back to its normal text when
				// canLoadMore refuses.
				setFootState(STATE_NORMAL);
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
		// getCount includes the footer, so an auto-load starts when the scroll stops with the
		// footer row last in view.
		if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** 刷新与加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
