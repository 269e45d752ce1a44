package com.quarator.emr.android.common.rest;

/**
 * The body of a failed call, {"code":<int>,"errorDetails":"..."}; handleError maps code to a
 * message and only logs errorDetails.
 */
public class RestError {

	/**
	 * Unset by the body, code stays 0 and errorDetails null.
	 */
	private int code;
	private String errorDetails;

	public int getCode() {
		return code;
	}

	public String getErrorDetails() {
		return errorDetails;
	}
}
