package com.zaltevel.cloudtree.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 列表中的TextView: 只响应文字中可点击的部分(如#话题#), 其余点击交给所在的行
 */
public class MyClickTextView extends TextView {

	public MyClickTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CharSequence text = getText();
		Layout layout = getLayout();
		if (!(text instanceof Spanned) || layout == null) {
			return false;
		}
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
		if (spans.length == 0 || x > layout.getLineRight(line)) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			spans[0].onClick(this);
		}
		return true;
	}
}
