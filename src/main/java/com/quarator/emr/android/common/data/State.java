/*
 * Integer sync-state codes set on user records before they are saved.
 */
package com.quarator.emr.android.common.data;

public class State {
	public static int SYNCED = 0;
	public static int CREATED = 1;
	public static int UPDATED = 2;
	public static int DELETED = 3;
}
