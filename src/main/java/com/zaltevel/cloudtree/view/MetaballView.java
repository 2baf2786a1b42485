/*
 * Waiting animation that redraws itself every frame. Four fixed dots sit evenly across the width,
 * and a larger moving ball sweeps from the first dot to the last and back once per PERIOD. When
 * the ball comes within 0.8 spacing of a dot, drawBridge fills a pinched shape between them,
 * thicker the closer they are. Timing comes from the wall clock, measured from the first draw.
 */
package com.zaltevel.cloudtree.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 等待动画: 一个小球在一排圆点间来回移动, 靠近圆点时以粘连的曲线相连(metaball效果)
 */
public class MetaballView extends View {

	private static final int BALL_COUNT = 4;
	/**
	 * Length in ms of one full there-and-back trip.
	 */
	private static final long PERIOD = 2400;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	/**
	 * -1 means not yet started; set on the first draw.
	 */
	private long mStart = -1;

	public MetaballView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF4FC1A8);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mStart == -1) {
			mStart = System.currentTimeMillis();
		}
		// A width of 500 gives spacing 100, with dots at x 100, 200, 300 and 400.
		float spacing = getWidth() / (float) (BALL_COUNT + 1);
		// A quarter of the spacing, capped at half the height.
		float radius = Math.min(spacing / 4, getHeight() / 2f);
		float cy = getHeight() / 2f;
		// 0..1..0 往返
		float t = ((System.currentTimeMillis() - mStart) % PERIOD) / (float) PERIOD;
		// Triangle wave: t of 0.25 gives 0.5, 0.5 gives 1, and 0.75 gives 0.5 again.
		float progress = t < 0.5f ? t * 2 : 2 - t * 2;
		// Moves between the first dot at progress 0 and the last dot at progress 1.
		float mx = spacing + progress * spacing * (BALL_COUNT - 1);
		float mr = radius * 0.8f;
		canvas.drawCircle(mx, cy, mr, mPaint);
		for (int i = 0; i < BALL_COUNT; i++) {
			float x = spacing * (i + 1);
			float d = Math.abs(mx - x);
			canvas.drawCircle(x, cy, radius * 0.6f, mPaint);
			// A distance of 0 skips the exact overlap. Strength is 1 right next to a dot and falls
			// to 0 at 0.8 spacing.
			if (d > 0 && d < spacing * 0.8f) {
				drawBridge(canvas, x, radius * 0.6f, mx, mr, cy, 1 - d / (spacing * 0.8f));
			}
		}
		// Requests the next frame at once, so the view keeps redrawing continuously.
		invalidate();
	}

	/** 两圆之间的粘连: 上下两条向内收的二次曲线 */
	private void drawBridge(Canvas canvas, float x1, float r1, float x2, float r2, float cy, float strength) {
		// The neck grows with strength: for a smaller radius of 12 and strength 0.5, it is 12 ×
		// (0.2 + 0.3) = 6.
		float neck = Math.min(r1, r2) * (0.2f + 0.6f * strength);
		float mid = (x1 + x2) / 2;
		mPath.reset();
		// Top curve from the dot to the ball, straight down the ball's side, bottom curve back,
		// then closed. The ends sit at 0.8 of each radius, so they start inside the circles.
		mPath.moveTo(x1, cy - r1 * 0.8f);
		mPath.quadTo(mid, cy - neck, x2, cy - r2 * 0.8f);
		mPath.lineTo(x2, cy + r2 * 0.8f);
		mPath.quadTo(mid, cy + neck, x1, cy + r1 * 0.8f);
		mPath.close();
		canvas.drawPath(mPath, mPaint);
	}
}
