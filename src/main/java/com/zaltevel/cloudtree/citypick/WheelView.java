/*
 * A vertical picker that draws adapter item views around mCurrentItem, shifted by mOffset while a
 * finger drags. A drag steps mCurrentItem through setCurrentItem each time the offset passes half
 * an item height. Lifting the finger snaps the offset back to zero. Item views are cached and
 * handed back to the adapter for reuse.
 */
package com.zaltevel.cloudtree.citypick;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件: 上下拖动选择, 选中项显示在中间两条线之间, 各项由WheelViewAdapter提供
 */
public class WheelView extends View {

	private WheelViewAdapter mAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = 5;
	private final int mItemHeight;
	/**
	 * Pixel shift of the items from their rest position, kept within half an item height during a
	 * drag.
	 */
	private float mOffset = 0;
	private float mLastY;
	private final Paint mLinePaint = new Paint();
	private final List<View> mItemViews = new LinkedList<View>();
	private final List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mItemHeight = (int) (40 * density);
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(density);
	}

	/**
	 * Moves the observer from the old adapter to the new one, so only the current data triggers
	 * redraws, and clears any drag offset.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mOffset = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range indexes are clamped, so 9 becomes 4 with five items. Listeners hear only a
		// real change, with the old and new index.
		index = Math.max(0, Math.min(count - 1, index));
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
		// Asks for mVisibleItems rows of item height, for example 5 x 40dp = 200dp, within the
		// parent's limits.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = getHeight() / 2f;
		// One extra slot is drawn on each side: 5 visible items gives half 3 and slots -3..3, so
		// items sliding in during a drag are drawn too.
		int half = mVisibleItems / 2 + 1;
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		int viewIndex = 0;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			View cached = viewIndex < mItemViews.size() ? mItemViews.get(viewIndex) : null;
			View item = mAdapter.getItem(index, cached, null);
			if (cached == null) {
				mItemViews.add(item);
			} else if (item != cached) {
				mItemViews.set(viewIndex, item);
			}
			viewIndex++;
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), mItemHeight);
			float top = center - mItemHeight / 2f + i * mItemHeight + mOffset;
			// Items fade with distance from the centre. At offset zero, slot 1 gets about 0.67,
			// slot 2 about 0.33, and slot 3 the floor of 0.2.
			item.setAlpha(Math.max(0.2f, 1f - Math.abs(top + mItemHeight / 2f - center) / (half * mItemHeight)));
			canvas.save();
			canvas.translate(0, top);
			item.draw(canvas);
			canvas.restore();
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
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			int target = mCurrentItem;
			// With 80px items, a 50px drag down gives offset 50, past 40, so the item above
			// becomes current and an offset of -30 remains. At the first or last item, the offset
			// is clamped to plus or minus 40 instead.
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
			mOffset = 0;
			invalidate();
			break;
		}
		// Always claims the event, so the following move and up events arrive here.
		return true;
	}
}
