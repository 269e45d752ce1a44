package com.quarator.emr.android.common.entity;

import java.util.ArrayList;
import java.util.List;

import com.quarator.emr.android.common.assessment.RiskAssess;

/**
 * Everything of a patient that changed on the server since a given time. The lists stay empty
 * when the server leaves them out; the profile and the risk assessments may be null.
 */
public class PatientLatestData extends BaseEntity {

	/**
	 * May be null when the profile did not change on the server.
	 */
	private PatientFull patientProfile;
	/**
	 * The initializers give empty lists, not null, when the server leaves a list out.
	 */
	private List<Record> records = new ArrayList<Record>();
	private List<Document> documents = new ArrayList<Document>();
	private List<BloodPressure> bloodPressures = new ArrayList<BloodPressure>();
	private List<Prescription> prescriptions = new ArrayList<Prescription>();
	/**
	 * Has no initializer, so unlike the four lists above it must be checked for null.
	 */
	private List<RiskAssess> riskAssessments;

	public PatientFull getPatientProfile() {
		return patientProfile;
	}

	public List<Record> getRecords() {
		return records;
	}

	public List<Document> getDocuments() {
		return documents;
	}

	public List<BloodPressure> getBloodPressures() {
		return bloodPressures;
	}

	public List<Prescription> getPrescriptions() {
		return prescriptions;
	}

	public List<RiskAssess> getRiskAssessments() {
		return riskAssessments;
	}
}
