/*
 * Converts a dip value to whole pixels using the system display density, rounding; 10 at density
 * 1.5 gives 15.
 */
package com.zaltevel.cloudtree.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public enum PixValue {
    dip {
        @Override public int valueOf(float value) {
            return Math.round(m.density * value);
        }
    };

    public static DisplayMetrics m = Resources.getSystem().getDisplayMetrics();

    public abstract int valueOf(float value);
}
