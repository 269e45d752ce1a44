/*
 * Carries an audit state, meant to be one of the four int constants, plus an info string.
 */
package com.quarator.emr.android.common.entity;

public class UserAuditResult extends BaseEntity {
	
	public static final int AuditStateNotAudit = 0; 
	public static final int AuditStateAuditing = 1; 
	public static final int AuditStateRejected = 2; 
	public static final int AuditStatePassed = 3; 
	
	/**
	 * With these defaults a new instance reads as not audited, with empty but non-null info.
	 */
	private int audit_state = AuditStateNotAudit;
	private String info = "";
	
	public int getAudit_state() {
		return audit_state;
	}
	public void setAudit_state(int audit_state) {
		this.audit_state = audit_state;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
 
}
