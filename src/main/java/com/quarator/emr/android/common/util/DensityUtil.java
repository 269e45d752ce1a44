/*
 * Converts dp and sp sizes to pixels with the context's display metrics, and reports the screen
 * width in pixels.
 */
package com.quarator.emr.android.common.util;

import android.content.Context;

public class DensityUtil {

	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5
		// instead of 4.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** sp转px */
	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** 屏幕宽度（px） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
