/*
 * A plain holder for six patient and record counts. Unlike the classes around it, it does not
 * extend BaseDataEntity, so it carries no id or state.
 */
package com.quarator.emr.android.common.dao.entity;

public class SummaryEntity {

	/**
	 * All six counts start at 0. The setters accept any int, including negative values, without
	 * checks.
	 */
	private int mTotalPatientCount;
	private int mFavoritePatientCount;
	private int mNewPatientCount;
	private int mNewRecordCount;
	private int mAttendedPatientCount;
	private int mNewAttendedPatientCount;
	
	public int getTotalPatientCount() {
		return mTotalPatientCount;
	}
	
	public void setTotalPatientCount(int mTotalPatientCount) {
		this.mTotalPatientCount = mTotalPatientCount;
	}
	
	public int getFavoritePatientCount() {
		return mFavoritePatientCount;
	}
	
	public void setFavoritePatientCount(int mFavoritePatientCount) {
		this.mFavoritePatientCount = mFavoritePatientCount;
	}
	
	public int getNewPatientCount() {
		return mNewPatientCount;
	}
	
	public void setNewPatientCount(int mNewPatientCount) {
		this.mNewPatientCount = mNewPatientCount;
	}
	
	public int getNewRecordCount() {
		return mNewRecordCount;
	}
	
	public void setNewRecordCount(int mNewRecordCount) {
		this.mNewRecordCount = mNewRecordCount;
	}

	public int getAttendedPatientCount() {
		return mAttendedPatientCount;
	}

	public void setAttendedPatientCount(int mAttendedPatientCount) {
		this.mAttendedPatientCount = mAttendedPatientCount;
	}

	public int getNewAttendedPatientCount() {
		return mNewAttendedPatientCount;
	}

	public void setNewAttendedPatientCount(int mNewAttendedPatientCount) {
		this.mNewAttendedPatientCount = mNewAttendedPatientCount;
	}

}
