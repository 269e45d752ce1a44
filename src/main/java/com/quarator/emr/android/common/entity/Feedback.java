package com.quarator.emr.android.common.entity;

/**
 * A user's feedback; name and contact are empty when nobody is logged in.
 */
public class Feedback extends BaseEntity {

	/**
	 * userType of a patient: the role name of DoctorPatient.REQUESTER.PUBLIC.
	 */
	public static final String USER_TYPE_PATIENT = DoctorPatient.REQUESTER.PUBLIC;

	private String name;
	private String contact;
	private String userType;
	private String subject;
	private String feedback;

	public void setName(String name) {
		this.name = name;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
}
