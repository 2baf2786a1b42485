/*
 * Draws a three-line menu icon whose shape follows one offset from 0 to 2. setTransformationOffset
 * stores the offset and redraws. draw folds it into a blend factor f, which is 0 at both ends
 * (three lines) and 1 in the middle (arrow), and turns the whole canvas 180 degrees per unit of
 * offset.
 */
package com.zaltevel.cloudtree.materialmenu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 菜单图标:三条横线(汉堡)随偏移量 0→1 变成返回箭头,1→2 再转回横线。
 */
public class MaterialMenuDrawable extends Drawable {

	public enum Stroke {
		THIN(2);

		final int width;

		Stroke(int width) {
			this.width = width;
		}
	}

	public enum AnimationState {
		BURGER_ARROW
	}

	private static final int SIZE_DP = 24;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int size;
	private float offset;

	public MaterialMenuDrawable(int color, Stroke stroke, float density) {
		size = (int) (SIZE_DP * density);
		paint.setColor(color);
		paint.setStrokeWidth(stroke.width * density);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setTransformationOffset(AnimationState state, float value) {
		// Clamped to 0..2, so 2.5 becomes 2; the state argument is not used.
		offset = Math.max(0, Math.min(2, value));
		invalidateSelf();
	}

	public float getTransformationOffset() {
		return offset;
	}

	@Override
	public void draw(Canvas canvas) {
		// Example: offset 1.5 gives f 0.5, halfway back from the arrow to the lines.
		float f = offset <= 1 ? offset : 2 - offset; // 0 横线,1 箭头
		// With a size of 24 px: pad 4, mid 12, half 8.
		float w = size, pad = w / 6, mid = w / 2, half = (w - 2 * pad) / 2;
		canvas.save();
		canvas.translate(getBounds().left, getBounds().top);
		// Offset 0 turns the canvas half a turn, 1 a full turn and 2 three half turns; the three
		// lines look the same either way round, and at offset 1 the arrow tip sits on the left.
		canvas.rotate(offset * 180 + 180, mid, mid);
		// 中线:箭头时左端略收
		canvas.drawLine(pad + f * pad / 2, mid, w - pad, mid, paint);
		// 上下两线:箭头时右端收向中点、左端收到箭尖
		float tipX = pad, endX = w - pad - f * half;
		float endY = mid - half * 0.7f * (1 - f) - f * half * 0.7f;
		// At f 1, with the numbers above, the top line runs from (4,12) to (12,6.4), one side of
		// the arrow head; the bottom line mirrors it about mid.
		canvas.drawLine(pad + f * (tipX - pad), mid - half * 0.7f + f * half * 0.7f, endX, endY, paint);
		canvas.drawLine(pad + f * (tipX - pad), mid + half * 0.7f - f * half * 0.7f, endX, 2 * mid - endY, paint);
		canvas.restore();
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
