package com.quarator.emr.android.common.entity;

/**
 * What a successful login returns, everything a Session is built from: the user's server id, the
 * session id sent back in the session_id header, and the chat user name.
 */
public class LoginResult extends BaseEntity {
	/**
	 * The field names match the keys of the login response, so renaming one leaves it unset.
	 */
	public long id;
	public String session_id;
	public String em_username;
}
