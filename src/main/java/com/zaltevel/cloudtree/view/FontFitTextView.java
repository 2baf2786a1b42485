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

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
	}

	/** 把当前最小的字号交给listener */
	public static void getTextSize(textSizeListener listener) {
		listener.gettextSize(sMinTextSize);
	}

	private void refitText(int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0) {
			return;
		}
		float size = getTextSize();
		String text = getText().toString();
		while (size > 2 && getPaint().measureText(text) > available) {
			size -= 1;
			getPaint().setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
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
