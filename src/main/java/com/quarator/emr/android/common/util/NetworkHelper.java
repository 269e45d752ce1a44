/*
 * Answers connectivity questions from the system's active network, treating a missing
 * ConnectivityManager or no active network as disconnected.
 */
package com.quarator.emr.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	/** 网络是否可用 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** 是否连接WIFI */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// True only for connected Wi-Fi; a connected mobile network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
