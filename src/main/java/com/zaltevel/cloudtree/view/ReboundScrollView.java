package com.zaltevel.cloudtree.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import android.widget.ScrollView;

/**
 * 滑到顶部或底部后继续拖动时内容跟随移动, 松手后回弹的ScrollView
 */
public class ReboundScrollView extends ScrollView {

	private float mLastY = -1;

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View child = getChildAt(0);
		if (child == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			if (mLastY == -1) {
				mLastY = y;
			}
			float delta = y - mLastY;
			mLastY = y;
			boolean atTop = getScrollY() == 0;
			boolean atBottom = getScrollY() >= child.getHeight() - getHeight();
			float translation = child.getTranslationY();
			if ((atTop && (delta > 0 || translation > 0)) || (atBottom && (delta < 0 || translation < 0))) {
				child.setTranslationY(translation + delta / 2);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (child.getTranslationY() != 0) {
				child.animate().translationY(0).setDuration(300).start();
			}
			break;
		default:
			mLastY = ev.getY();
			break;
		}
		return super.onTouchEvent(ev);
	}
}
