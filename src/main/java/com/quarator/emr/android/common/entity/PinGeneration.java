/*
 * Holds a phone number for PIN generation and a check flag. The constructor always sets both
 * values, and the accessors read or replace them.
 */
package com.quarator.emr.android.common.entity;

public class PinGeneration extends BaseEntity {
	private String phonecell;
	private boolean checkPhonecell = false;

	public PinGeneration(String phonecell, boolean checkPhonecell) {
		this.phonecell = phonecell;
		this.checkPhonecell = checkPhonecell;
	}

	public String getPhonecell() {
		return phonecell;
	}

	public void setPhonecell(String phonecell) {
		this.phonecell = phonecell;
	}

	public boolean isCheckPhonecell() {
		return checkPhonecell;
	}

	public void setCheckPhonecell(boolean checkPhonecell) {
		this.checkPhonecell = checkPhonecell;
	}

}
