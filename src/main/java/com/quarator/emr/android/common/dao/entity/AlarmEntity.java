/*
 * A local row holding one reminder time; each instance starts in State.CREATED, and the time
 * cannot change after construction.
 */
package com.quarator.emr.android.common.dao.entity;

import com.quarator.emr.android.common.data.State;

/**
 * 闹钟：每个提醒时间一行
 */
public class AlarmEntity extends BaseDataEntity {

	private long alarmTime;

	public AlarmEntity(int id, long alarmTime) {
		super(id, State.CREATED);
		this.alarmTime = alarmTime;
	}

	public long getAlarmTime() {
		return alarmTime;
	}
}
