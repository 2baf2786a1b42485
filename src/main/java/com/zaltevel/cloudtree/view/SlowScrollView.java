package com.zaltevel.cloudtree.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 惯性滑动较慢的HorizontalScrollView
 */
public class SlowScrollView extends HorizontalScrollView {

	public SlowScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void fling(int velocityX) {
		super.fling(velocityX / 3);
	}
}
