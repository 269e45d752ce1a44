package com.quarator.emr.android.common.entity;

/**
 * Patient credentials, the patient counterpart of User.UserSecure: login (username and password),
 * password change with the old password, or with a PIN.
 */
public class PatientSecure extends BaseEntity {

	private long id;
	private String username;
	private String password;
	private String oldPassword;
	private String salt;
	private String pin;

	/**
	 * Fields a given request does not use are passed as null. A login needs username and password;
	 * a password change adds oldPassword or pin.
	 */
	public PatientSecure(long id, String username, String password,
			String oldPassword, String salt, String pin) {
		this.id = id;
		this.username = username;
		this.password = password;
		this.oldPassword = oldPassword;
		this.salt = salt;
		this.pin = pin;
	}
}
