/*
 * Scroller that makes every scroll last a fixed time, whatever duration the caller asks for.
 * Overriding both startScroll forms covers calls with and without a duration.
 */
package com.zaltevel.cloudtree.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定滚动时长的Scroller, 通过反射设给ViewPager以放慢翻页动画
 */
public class FixedSpeedScroller extends Scroller {

	/**
	 * Scroll duration in milliseconds.
	 */
	private static final int DURATION = 800;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
