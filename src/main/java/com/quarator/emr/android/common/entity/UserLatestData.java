package com.quarator.emr.android.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything of a doctor and his patients that changed on the server since a given time. The
 * lists stay empty when the server leaves them out.
 */
public class UserLatestData extends BaseEntity {

	/**
	 * This has no initial value, so it stays null when the server sends no profile.
	 */
	private User.UserProfileFull userProfile;
	/**
	 * The empty start lets callers loop without a null check. The getters hand out these same
	 * lists, so a caller's changes stay in this object.
	 */
	private List<PatientFull> patients = new ArrayList<PatientFull>();
	private List<Record> records = new ArrayList<Record>();
	private List<Document> documents = new ArrayList<Document>();
	private List<CalendarEvent> events = new ArrayList<CalendarEvent>();
	private List<BloodPressure> bloodPressures = new ArrayList<BloodPressure>();
	private List<Prescription> prescriptions = new ArrayList<Prescription>();

	public User.UserProfileFull getUserProfile() {
		return userProfile;
	}

	public List<PatientFull> getPatients() {
		return patients;
	}

	public List<Record> getRecords() {
		return records;
	}

	public List<Document> getDocuments() {
		return documents;
	}

	public List<CalendarEvent> getEvents() {
		return events;
	}

	public List<BloodPressure> getBloodPressures() {
		return bloodPressures;
	}

	public List<Prescription> getPrescriptions() {
		return prescriptions;
	}
}
