/*
 * Wraps a DoctorPatient with list-display state: a selection flag, a header string and an int
 * flag.
 */
package com.quarator.emr.android.common.dao.entity;

import com.quarator.emr.android.common.entity.DoctorPatient;

public class DoctorPatientEntity extends BaseDataEntity {
	
	/**
	 * Every constructor sets this to false. If setSelected(null) is called, isSelected returns
	 * null, and a caller that unboxes it will throw.
	 */
	private Boolean selected;
	private String header;
	/**
	 * Starts at 0. No constructor changes it; only setFlag does.
	 */
	private int flag = 0;

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public Boolean isSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public DoctorPatient getDoctorPatient() {
		return doctorPatient;
	}

	public void setDoctorPatient(DoctorPatient entity) {
		this.doctorPatient = entity;
	}

	public DoctorPatientEntity(int id, int state) {
		super(id, state);
		this.selected = false;
	}

	public DoctorPatientEntity() {
		this.selected = false;
	}

	public DoctorPatientEntity(int id, int state, DoctorPatient entity) {
		super(id, state);
		this.doctorPatient = entity;
		this.selected = false;		
	}
	
	private DoctorPatient doctorPatient;
}
