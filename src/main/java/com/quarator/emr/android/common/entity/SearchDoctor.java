/*
 * Pairs a DoctorInfo with an int state whose named values are the State constants.
 */
package com.quarator.emr.android.common.entity;

public class SearchDoctor extends BaseEntity {

	private int state;
	private DoctorInfo doctorInfo;

	public SearchDoctor(int state, DoctorInfo doc) {
		this.doctorInfo = doc;
		this.state = state;
	}

	/**
	 * Leaves state at 0, which matches none of the State constants, and doctorInfo null.
	 */
	public SearchDoctor() {

	}


	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public DoctorInfo getDoctorInfo() {
		return doctorInfo;
	}

	public void setDoctorInfo(DoctorInfo doctorInfo) {
		this.doctorInfo = doctorInfo;
	}

	public static class State {
		public static final int NONE = 1;
		public static final int ATTENDED = 2;
		public static final int WAITING_CONFIRM = 3;
		
	}
}
