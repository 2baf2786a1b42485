package com.zaltevel.cloudtree.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 头部为图片的ListView: 下拉时图片放大, 松开回弹(可触发刷新); 上滑时顶部菜单渐显; 底部加载更多
 */
public class PullToZoomListView extends ListView implements AbsListView.OnScrollListener {

	private FrameLayout mHeaderContainer;
	private ImageView mHeaderImage;
	private ImageView mShadow;
	private int mHeaderHeight;
	private LinearLayout mMenuTop;

	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;
	private boolean mFooterAdded = false;
	private boolean mEnablePullLoad = true;
	private boolean mLoading = false;

	private boolean mRefreshEnable = false;
	private float mLastY = -1;
	private IXListViewListener mListener;
	private RefreshListener mRefreshListener;

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (200 * density);
		mHeaderContainer = new FrameLayout(context);
		mHeaderImage = new ImageView(context);
		mHeaderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mHeaderContainer.addView(mHeaderImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mShadow = new ImageView(context);
		mShadow.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				0x00000000, 0x66000000 }));
		FrameLayout.LayoutParams shadowLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (80 * density));
		shadowLp.gravity = Gravity.BOTTOM;
		mHeaderContainer.addView(mShadow, shadowLp);
		setHeaderView();
		addHeaderView(mHeaderContainer, null, false);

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
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 头部图片 */
	public ImageView getHeaderView() {
		return mHeaderImage;
	}

	/** 头部容器, 可加入自己的头部布局 */
	public FrameLayout getHeaderContainer() {
		return mHeaderContainer;
	}

	/** 头部的正常高度(px), 由setHeaderView生效 */
	public void setmHeaderHeight(int height) {
		mHeaderHeight = height;
	}

	/** 按正常高度设置头部 */
	public void setHeaderView() {
		setContainerHeight(mHeaderHeight);
	}

	/** 顶部菜单, 头部上滑时其背景渐显 */
	public void setmenuTop(LinearLayout menuTop) {
		mMenuTop = menuTop;
		updateMenuTop();
	}

	/** 头部图片上的阴影 */
	public void setShadow(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	/** 允许下拉放大头部后松开时刷新(RefreshListener) */
	public void SetSurface() {
		mRefreshEnable = true;
	}

	public void setRefreshListener(RefreshListener l) {
		mRefreshListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("查看更多");
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mLoading) {
			mLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterText.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private void setContainerHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderContainer.getLayoutParams();
		if (lp == null) {
			lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height);
		}
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateMenuTop() {
		if (mMenuTop == null || mMenuTop.getBackground() == null) {
			return;
		}
		int alpha = 255;
		if (getFirstVisiblePosition() == 0 && getChildAt(0) != null) {
			int range = Math.max(1, mHeaderHeight - mMenuTop.getHeight());
			alpha = Math.min(255, Math.max(0, -getChildAt(0).getTop() * 255 / range));
		}
		Drawable bg = mMenuTop.getBackground().mutate();
		bg.setAlpha(alpha);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderContainer.getLayoutParams().height;
			if (getFirstVisiblePosition() == 0 && mHeaderContainer.getTop() >= 0
					&& (deltaY > 0 || height > mHeaderHeight)) {
				setContainerHeight(Math.min(mHeaderHeight * 2, Math.max(mHeaderHeight, (int) (height + deltaY / 2))));
				return true;
			}
			break;
		default:
			mLastY = -1;
			final int from = mHeaderContainer.getLayoutParams().height;
			if (from > mHeaderHeight) {
				if (mRefreshEnable && mRefreshListener != null && from - mHeaderHeight > mHeaderHeight / 4) {
					mRefreshListener.OnRefresh();
				}
				ValueAnimator animator = ValueAnimator.ofInt(from, mHeaderHeight);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						setContainerHeight((Integer) animation.getAnimatedValue());
					}
				});
				animator.setDuration(200);
				animator.start();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateMenuTop();
	}

	/** 加载更多的回调 */
	public interface IXListViewListener {
		void onLoadMore();
	}

	/** 下拉头部刷新的回调 */
	public interface RefreshListener {
		void OnRefresh();
	}
}
