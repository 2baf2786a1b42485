/*
 * An EditText that draws a gray hairline along its bottom edge after its normal drawing.
 */
package com.zaltevel.cloudtree.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 下面带横线的edittext
 */
@SuppressWarnings("deprecation")
public class LineEditText extends EditText {
	/** 画笔 **/
	private Paint mPaint = new Paint();

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(Color.GRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Using getHeight() - 1 keeps the line inside the view's bounds, so a 48-pixel-tall view
		// draws it at y = 47.
		canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1,
				mPaint);
	}
}
