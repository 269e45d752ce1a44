/*
 * Keeps two flags in one private preferences file, each false until set. A single shared instance
 * is returned, and every getInstance call replaces its context, so the getters work with whichever
 * context was passed last.
 */
package com.quarator.emr.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 程序的一次性标志（引导页、血压图帮助），存于"bykcommon"
 */
public class PreferenceUtils {

	private static final String KEY_BP_CHART_HELP = "BP_CHART_HELP";
	private static final String KEY_GUIDE_PAGE_VISITED = "GUIDE_PAGE_VISITED";

	private static PreferenceUtils instance = null;
	private Context mContext = null;

	private PreferenceUtils() {
	}

	public static synchronized PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtils();
		}
		// The application context is kept instead of the caller's, so this static instance does
		// not hold a finished Activity alive.
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences("bykcommon", Context.MODE_PRIVATE);
	}

	/** 血压图帮助是否已看过 */
	public boolean getBPChartHelpFlag() {
		return getPreferences().getBoolean(KEY_BP_CHART_HELP, false);
	}

	public void setBPChartHelpFlag(boolean flag) {
		// commit writes synchronously and blocks until the file is saved.
		getPreferences().edit().putBoolean(KEY_BP_CHART_HELP, flag).commit();
	}

	/** 引导页是否已看过 */
	public boolean getGuidePageVisited() {
		return getPreferences().getBoolean(KEY_GUIDE_PAGE_VISITED, false);
	}

	public void setGuidePageVisited() {
		getPreferences().edit().putBoolean(KEY_GUIDE_PAGE_VISITED, true).commit();
	}
}
