/*
 * Holds a user id, session id, client type, app type and an EM user name as plain fields with
 * getters and setters; unlike the other entities it neither extends BaseEntity nor implements
 * Parcelable, and it has no no-argument constructor.
 */
package com.quarator.emr.android.common.entity;

public class Session {

	private long mUserId;
	private String mSessionId;
	private String mClientType;
	private String mAppType;
	private String mEMUserName;
	
	public String getAppType() {
		return mAppType;
	}

	public void setAppType(String mAppType) {
		this.mAppType = mAppType;
	}
	public String getEMUserName() {
		return mEMUserName;
	}

	public void setEMUserName(String mEMUserName) {
		this.mEMUserName = mEMUserName;
	}

	public long getUserId() {
		return mUserId;
	}

	public void setUserId(long id) {
		this.mUserId = id;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String session_id) {
		this.mSessionId = session_id;
	}

	public String getClientType() {
		return mClientType;
	}

	public void setClientType(String mClientType) {
		this.mClientType = mClientType;
	}

	/**
	 * Sets every field except mAppType, which stays null until setAppType is called.
	 */
	public Session(long id, String sessionId, String clientType,
			String emusername) {

		mUserId = id;
		mSessionId = sessionId;
		mClientType = clientType;
		this.mEMUserName = emusername;
	}

}
