package com.quarator.emr.android.common.entity;

/**
 * A patient's registration: phone number, password and the PIN sent to that phone.
 */
public class PatientBase extends BaseEntity {

	private String phonecell;
	private String password;
	private String pin;

	/**
	 * pin is the code sent to phonecell, so both must refer to the same number.
	 */
	public PatientBase(String phonecell, String password, String pin) {
		this.phonecell = phonecell;
		this.password = password;
		this.pin = pin;
	}
}
