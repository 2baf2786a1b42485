/*
 * Blends two colours channel by channel; the setters return this so calls chain before generate.
 */
package com.zaltevel.cloudtree.utils;

import android.graphics.Color;

/**
 * 在两种颜色之间按比例取过渡色。
 */
public class ColorShades {
	private int fromColor;
	private int toColor;
	private float shade;

	public ColorShades setFromColor(int fromColor) {
		this.fromColor = fromColor;
		return this;
	}

	public ColorShades setToColor(int toColor) {
		this.toColor = toColor;
		return this;
	}

	/** shade 为 0 时是起始色,1 时是目标色 */
	public ColorShades setShade(float shade) {
		this.shade = shade;
		return this;
	}

	/**
	 * Alpha is not blended: Color.rgb always returns an opaque colour.
	 */
	public int generate() {
		return Color.rgb(mix(Color.red(fromColor), Color.red(toColor)),
				mix(Color.green(fromColor), Color.green(toColor)),
				mix(Color.blue(fromColor), Color.blue(toColor)));
	}

	private int mix(int from, int to) {
		// A linear step truncated toward zero: from 0 to 255 at shade 0.5 gives 127.
		return (int) (from + (to - from) * shade);
	}
}
