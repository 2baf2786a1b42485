/*
 * Vertical LinearLayout that shows a BaseAdapter's rows as direct children, for use inside a
 * ScrollView. An observer on the adapter rebuilds the rows on each data change, offering each
 * existing child to getView as the convertView for its position.
 */
package com.zaltevel.cloudtree.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用LinearLayout代替ListView(放在ScrollView中): 适配器的每一行是一个子View, 行内的点击由适配器设置的监听处理
 */
public class CustomLinearLayout extends LinearLayout {

	private BaseAdapter mAdapter;

	/**
	 * Change and invalidation both trigger the same rebuild.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}

		@Override
		public void onInvalidated() {
			refresh();
		}
	};

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setCustomAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter is unregistered first, so its later notifications no longer rebuild
			// this layout.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// Existing rows are dropped, so views from the previous adapter are never passed to the
		// new one as convertView.
		removeAllViews();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		refresh();
	}

	/** 按适配器当前的数据重建各行 */
	public void refresh() {
		if (mAdapter == null) {
			removeAllViews();
			return;
		}
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Beyond the existing children null is passed, so the adapter builds a new row.
			View old = i < getChildCount() ? getChildAt(i) : null;
			View row = mAdapter.getView(i, old, this);
			// If the adapter returned the same view, it stays in place; otherwise the new row
			// replaces the old one at the same index.
			if (row != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(row, i);
			}
		}
		if (getChildCount() > count) {
			// Shrinking from 5 rows to 3 removes the children at indices 3 and 4.
			removeViews(count, getChildCount() - count);
		}
	}
}
