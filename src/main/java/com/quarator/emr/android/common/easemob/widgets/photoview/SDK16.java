package com.quarator.emr.android.common.easemob.widgets.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Compatibility class for Android SDK Level 16 - Jelly Bean.
 *
 */
@TargetApi(16)
public class SDK16 {
	
	/**
	 * Only callable on API 16 or later; posts the runnable to run on the next animation frame.
	 */
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
