/*
 * Supplies WheelView items from an array. Each item is a single-line centred TextView showing
 * String.valueOf of the element, and observers are kept in a DataSetObservable.
 */
package com.zaltevel.cloudtree.citypick;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以数组为数据的滚轮适配器, 每项显示为居中的文字
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context mContext;
	private T[] mItems;
	private final DataSetObservable mObservable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems == null ? 0 : mItems.length;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView view = (TextView) getEmptyItem(cachedView, parent);
		// An index outside the array yields a blank item instead of an exception; getEmptyItem has
		// already reset the style and text.
		view.setText(index >= 0 && index < getItemsCount() ? String.valueOf(mItems[index]) : "");
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// The cached view is reused only when it is a TextView; any other cached view is replaced
		// by a new one.
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(mContext);
		view.setText("");
		view.setGravity(Gravity.CENTER);
		view.setTextSize(18);
		view.setTextColor(0xFF333333);
		view.setSingleLine();
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}
}
