/*
 * Single-line TextView that shrinks its text in 1px steps until it fits the width between the
 * paddings, starting each fit from mMaxTextSize. Fitting runs when the width or the text changes.
 * The smallest size any instance has reached is kept in a static field and offered through
 * getTextSize(listener). A caller can apply it with setTextSize, which then becomes that view's
 * new starting size.
 */
package com.zaltevel.cloudtree.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行显示, 文字过长时缩小字号以适应宽度; 记录各实例缩放后最小的字号, 供列表统一字号
 */
public class FontFitTextView extends TextView {

	/** 已缩放的实例中最小的字号(px), 0表示尚无 */
	private static float sMinTextSize = 0;

	/** 缩放前的字号(px): 布局中的或外部最后设定的 */
	private float mMaxTextSize;

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read after super, so it holds the size from the XML attributes or the theme.
		mMaxTextSize = getTextSize();
		setSingleLine();
	}

	/** 外部设定的字号(如列表统一字号)作为缩放的起点 */
	@Override
	public void setTextSize(int unit, float size) {
		// Converted to px with the display metrics, so 16sp at a scaled density of 2 gives 32px.
		mMaxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
		super.setTextSize(unit, size);
	}

	/** 把当前最小的字号交给listener */
	public static void getTextSize(textSizeListener listener) {
		// Static and shared by every instance; passes 0 while no instance has been fitted.
		listener.gettextSize(sMinTextSize);
	}

	private void refitText(int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		// Before layout the width is 0, so nothing is fitted. This also covers text changes made
		// by the superclass constructor, before mMaxTextSize is set.
		if (available <= 0) {
			return;
		}
		float size = mMaxTextSize;
		getPaint().setTextSize(size);
		String text = getText().toString();
		// For example, starting at 40px with text measuring 500px against 420px available, the
		// size drops one px at a time until the text fits, near 33px, or the size reaches 2.
		while (size > 2 && getPaint().measureText(text) > available) {
			size -= 1;
			getPaint().setTextSize(size);
		}
		// super.setTextSize bypasses the override, so the fitted size does not replace
		// mMaxTextSize and the next fit starts from the full size again.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		// The shared minimum only ever decreases.
		if (sMinTextSize == 0 || size < sMinTextSize) {
			sMinTextSize = size;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(w);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(getWidth());
	}

	/** 接收字号的回调 */
	public interface textSizeListener {
		float gettextSize(float textSize);
	}
}
