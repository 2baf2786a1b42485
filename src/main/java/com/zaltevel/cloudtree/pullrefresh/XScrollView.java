/*
 * Builds a vertical column of header, caller content and footer inside the scroll view, and adds
 * pull-down refresh and pull-up load-more on top of it. The touch handler grows the header while
 * the view is scrolled to the top. On release it starts a refresh when the header is taller than
 * its text row, and otherwise collapses it. An upward drag at the bottom builds up distance that
 * starts a load on release. Loads can also start from a footer click or, with auto-load, from
 * scrolling down to the bottom. The owner must call stopRefresh and stopLoadMore to clear the busy
 * flags.
 */
package com.zaltevel.cloudtree.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ScrollView, 内容通过setView设置
 */
public class XScrollView extends ScrollView {

	/**
	 * Finger travel is divided by this for header growth: 90 px of drag adds 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private LinearLayout mLayout;
	private LinearLayout mHeader;
	private LinearLayout mContentLayout;
	private TextView mHeaderText;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	private LinearLayout mFooter;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	private IXScrollViewListener mListener;
	private int mHeaderContentHeight;
	private int mPullLoadDelta;
	private float mLastY = -1;
	private float mPullUp;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mEnableAutoLoad = false;
	private boolean mRefreshing = false;
	/**
	 * Set by startLoadMore and cleared only by stopLoadMore; while it is true, no other load
	 * starts and pull-up is ignored.
	 */
	private boolean mLoading = false;

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderContentHeight = (int) (60 * density);
		mPullLoadDelta = (int) (50 * density);
		// Stretches the column to at least the viewport height, the height isAtBottom compares
		// against.
		setFillViewport(true);

		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.BOTTOM);
		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding((int) (8 * density), 0, 0, 0);
		mHeaderText = new TextView(context);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderText);
		texts.addView(mHeaderTime);
		headerContent.addView(mHeaderProgress);
		headerContent.addView(texts);
		mHeader.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		mLayout.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mContentLayout = new LinearLayout(context);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.addView(mContentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText = new TextView(context);
		mFooterText.setPadding((int) (8 * density), 0, 0, 0);
		mFooterText.setText("查看更多");
		mFooter.addView(mFooterProgress);
		mFooter.addView(mFooterText);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mLayout.addView(mFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		addView(mLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setHeaderState(false, false);
	}

	/** 设置滚动的内容 */
	public void setView(View content) {
		// Replaces any earlier content; null leaves the content area empty.
		mContentLayout.removeAllViews();
		if (content != null) {
			mContentLayout.addView(content);
		}
	}

	public void setIXScrollViewListener(IXScrollViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Hides the whole footer; startLoadMore also checks the flag, so a hidden footer cannot
		// load.
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	/** 设置上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
		mHeaderTime.setVisibility(time == null ? View.GONE : View.VISIBLE);
	}

	public void stopRefresh() {
		// Clears the flag and collapses the header without checking whether a refresh was running.
		mRefreshing = false;
		setHeaderState(false, false);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("查看更多");
	}

	private void setHeaderState(boolean ready, boolean refreshing) {
		mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		mHeaderText.setText(refreshing ? "正在刷新..." : ready ? "松开刷新数据" : "下拉刷新");
	}

	private int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeader.setLayoutParams(lp);
	}

	private boolean isAtBottom() {
		// Example: with a 2000 px column and an 800 px view, this is true from scrollY 1200 on.
		return getScrollY() + getHeight() >= mLayout.getHeight();
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mLoading && !mRefreshing) {
			mLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterText.setText("正在加载...");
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
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		// A second finger going down or up drops the baseline, so the next event starts a fresh
		// delta instead of jumping.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			mLastY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Grows only at scroll position 0 on a downward move, or follows the finger both ways
			// once open; returning true keeps the ScrollView from scrolling.
			if (mEnablePullRefresh && !mRefreshing && getScrollY() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderHeight() > mHeaderContentHeight, false);
				return true;
			} else if (mEnablePullLoad && !mLoading && deltaY < 0 && isAtBottom()) {
				// Upward moves give a negative deltaY, so mPullUp grows; past mPullLoadDelta, 100
				// px at density 2, the footer prompts for release.
				mPullUp -= deltaY;
				mFooterText.setText(mPullUp > mPullLoadDelta ? "松开载入更多" : "查看更多");
			}
			break;
		default:
			mLastY = -1;
			// The release decision uses only the header height; a running refresh keeps its header
			// at the text-row height.
			if (!mRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderContentHeight) {
					mRefreshing = true;
					setHeaderState(false, true);
					setHeaderHeight(mHeaderContentHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			// The load is decided by the accumulated distance, not by the footer text, and
			// startLoadMore's guards still apply.
			if (mPullUp > mPullLoadDelta) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// t > oldt limits auto-load to downward scrolling, and mLoading stops repeated scroll
		// events at the bottom from starting more loads.
		if (mEnableAutoLoad && t > oldt && isAtBottom()) {
			startLoadMore();
		}
	}

	/** 刷新与加载更多的回调 */
	public interface IXScrollViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
