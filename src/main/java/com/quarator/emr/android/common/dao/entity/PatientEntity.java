/*
 * A local row that wraps one PatientFull profile with the inherited id and sync state. The
 * no-argument constructor leaves the profile null until setPatient is called; flag starts at 0.
 */
package com.quarator.emr.android.common.dao.entity;

import com.quarator.emr.android.common.entity.PatientFull;

public class PatientEntity extends BaseDataEntity {

	private PatientFull patient;
	/**
	 * 列表显示标志，同DoctorPatientEntity
	 */
	private int flag = 0;

	public PatientEntity() {
	}

	public PatientEntity(int id, int state, PatientFull patient) {
		super(id, state);
		this.patient = patient;
	}

	public PatientFull getPatient() {
		return patient;
	}

	public void setPatient(PatientFull patient) {
		this.patient = patient;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
