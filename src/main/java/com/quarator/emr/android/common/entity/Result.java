/*
 * Carries a single public id, read and written directly.
 */
package com.quarator.emr.android.common.entity;

public class Result extends BaseEntity {
	public long id;
}
