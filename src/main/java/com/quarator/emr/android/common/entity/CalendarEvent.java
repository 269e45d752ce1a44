package com.quarator.emr.android.common.entity;

import java.util.Date;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Calendar entry: category 20 is the public calendar, 30 a personal schedule; sharing 1 marks a
 * recommended public entry. EventDao stores it as a Parcel, so the Parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
public class CalendarEvent extends BaseEntity implements Parcelable {

	private long id;
	private long categoryId;
	private int sharing;
	private Date eventDate;
	private Date endDate;
	private Date startTime;
	private String uuid;
	private boolean deleteFlag;

	public CalendarEvent() {
	}

	public long getId() {
		return id;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public int getSharing() {
		return sharing;
	}

	public Date getEventDate() {
		return eventDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getStartTime() {
		return startTime;
	}

	public boolean getDeleteFlag() {
		return deleteFlag;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public static final Creator<CalendarEvent> CREATOR = new Creator<CalendarEvent>() {
		public CalendarEvent createFromParcel(Parcel source) {
			return new CalendarEvent(source);
		}

		public CalendarEvent[] newArray(int size) {
			return new CalendarEvent[size];
		}
	};

	/** 按 writeToParcel 的写入顺序读取 */
	public CalendarEvent(Parcel source) {
		id = source.readLong();
		categoryId = source.readLong();
		sharing = source.readInt();
		// Dates travel as Serializable, which keeps a null date null.
		eventDate = (Date) source.readSerializable();
		endDate = (Date) source.readSerializable();
		startTime = (Date) source.readSerializable();
		uuid = source.readString();
		// Only 1 reads back as true.
		deleteFlag = source.readInt() == 1;
	}

	@Override
	public int describeContents() {
		// The dates are written as Serializable objects, not file descriptors, so no content flags
		// apply.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(categoryId);
		dest.writeInt(sharing);
		// Events already stored by EventDao were written in this order. Changing it breaks those
		// events as well as new ones.
		dest.writeSerializable(eventDate);
		dest.writeSerializable(endDate);
		dest.writeSerializable(startTime);
		dest.writeString(uuid);
		dest.writeInt(deleteFlag ? 1 : 0);
	}
}
