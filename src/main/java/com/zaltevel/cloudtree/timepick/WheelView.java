/*
 * Custom-drawn picker wheel: mCurrentItem is the selected adapter index and mOffset is the drag
 * distance in pixels not yet turned into whole item steps. Dragging moves the offset, and each
 * half item height crossed moves the selection one step and notifies listeners through
 * setCurrentItem. onDraw paints the items around the selection, fading them by distance from the
 * centre, plus two lines framing the centre row. Lifting the finger snaps back by setting the
 * offset to zero.
 */
package com.zaltevel.cloudtree.timepick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 文字滚轮: 上下拖动选择, 选中项显示在中间两条线之间, 文字由WheelAdapter提供
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter mAdapter;
	private String mLabel = "";
	private int mCurrentItem = 0;
	private final int mItemHeight;
	/**
	 * Stays within half an item height either way while dragging, and is zero when idle.
	 */
	private float mOffset = 0;
	private float mLastY;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	private final List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mItemHeight = (int) (40 * density);
		mTextPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(density);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// A shorter adapter moves the selection to its last item and notifies listeners; e.g. day
		// index 30 in a 30-item list becomes 29.
		if (mAdapter != null && mCurrentItem >= mAdapter.getItemsCount()) {
			setCurrentItem(mAdapter.getItemsCount() - 1);
		}
		invalidate();
	}

	/** 选中项后面显示的单位, 如"年" */
	public void setLabel(String label) {
		mLabel = label;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter or an empty one the call does nothing; otherwise the index is clamped
		// into 0 to count-1.
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		// Listeners fire only for a real change, so setting the same index again triggers nothing.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener l : mChangingListeners) {
				l.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = getHeight() / 2f;
		// 5/2+1 gives 3 rows on each side of the centre, one more than fits, so rows that are
		// partly scrolled in are still painted at the edges.
		int half = VISIBLE_ITEMS / 2 + 1;
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			float y = center + i * mItemHeight + mOffset;
			// Alpha falls linearly from 1 at the centre down to a floor of 0.2 at three item
			// heights away.
			float alpha = Math.max(0.2f, 1f - Math.abs(y - center) / (half * mItemHeight));
			mTextPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			mTextPaint.setAlpha((int) (alpha * 255));
			String text = mAdapter.getItem(index) + (i == 0 ? mLabel : "");
			// Shifting by half of ascent plus descent centres the glyphs vertically on y.
			canvas.drawText(text, getWidth() / 2f, y - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
		}
		canvas.drawLine(0, center - mItemHeight / 2f, getWidth(), center - mItemHeight / 2f, mLinePaint);
		canvas.drawLine(0, center + mItemHeight / 2f, getWidth(), center + mItemHeight / 2f, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Stops parent views from taking over the vertical drag as a scroll.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			int target = mCurrentItem;
			// A downward drag past half an item steps toward lower indexes and gives back one item
			// height each time; e.g. with 40px items an offset of 50 moves one index up and leaves
			// 10. At either end the loops stop and the clamp below caps the offset at half an
			// item.
			while (mOffset > mItemHeight / 2f && target > 0) {
				target--;
				mOffset -= mItemHeight;
			}
			while (mOffset < -mItemHeight / 2f && target < count - 1) {
				target++;
				mOffset += mItemHeight;
			}
			mOffset = Math.max(-mItemHeight / 2f, Math.min(mItemHeight / 2f, mOffset));
			setCurrentItem(target);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The selection was already committed during the move; release only re-centres the
			// selected row.
			mOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
