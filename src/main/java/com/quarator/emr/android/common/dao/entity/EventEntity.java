/*
 * Wraps a CalendarEvent with its id, state and a first-of-type marker.
 */
package com.quarator.emr.android.common.dao.entity;

import com.quarator.emr.android.common.entity.CalendarEvent;

public class EventEntity extends BaseDataEntity {

	/**
	 * No constructor sets this, so it stays false until setFirstOfType is called.
	 */
	private boolean isFirstOfType;
	
	public boolean isFirstOfType() {
		return isFirstOfType;
	}

	public void setFirstOfType(boolean isFirstOfType) {
		this.isFirstOfType = isFirstOfType;
	}

	public CalendarEvent getEvent() {
		return event;
	}

	public void setEvent(CalendarEvent event) {
		this.event = event;
	}

	public EventEntity(int id, int state, CalendarEvent event) {
		super(id, state);
		this.event = event;
	}

	public EventEntity() {
	}

	private CalendarEvent event;
}
