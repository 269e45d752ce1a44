/*
 * Ties a Prescription to the local patient id it belongs to.
 */
package com.quarator.emr.android.common.dao.entity;

import com.quarator.emr.android.common.entity.Prescription;

public class PrescriptionEntity extends BaseDataEntity {

	/**
	 * Arguments come as id, patient id, state. Only id and state reach the base constructor.
	 */
	public PrescriptionEntity(int id, int localPatientId, int state, Prescription prescription)
	{
        super(id, state);
		this.prescription = prescription;
		this.patientId = localPatientId;
	}
	
	private int patientId;
	private Prescription prescription;
	
	public Prescription getPrescription() {
		return prescription;
	}

	public void setPrescription(Prescription prescription) {
		this.prescription = prescription;
	}

	public PrescriptionEntity()
	{
	}
	
	public int getLocalPatientId() {
		return patientId;
	}

	public void setLocalPatientId(int patientId) {
		this.patientId = patientId;
	}
}
