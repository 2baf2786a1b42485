/*
 * Serves the integers from min to max inclusive as wheel text; e.g. 1 to 12 gives 12 items, "1" at
 * index 0, and null for any index outside that range.
 */
package com.zaltevel.cloudtree.timepick;

/**
 * 从min到max的整数滚轮适配器
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int mMin;
	private int mMax;

	public NumericWheelAdapter(int min, int max) {
		mMin = min;
		mMax = max;
	}

	@Override
	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? String.valueOf(mMin + index) : null;
	}

	@Override
	public int getMaximumLength() {
		// Width in characters of the longer end, e.g. 4 for years 1990 to 2100.
		return Math.max(String.valueOf(mMax).length(), String.valueOf(mMin).length());
	}
}
