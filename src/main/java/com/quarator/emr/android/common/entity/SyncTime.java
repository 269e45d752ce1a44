/*
 * Carries one public long, latest_update_time, read and written directly.
 */
package com.quarator.emr.android.common.entity;

public class SyncTime extends BaseEntity {
	public long latest_update_time;
}
