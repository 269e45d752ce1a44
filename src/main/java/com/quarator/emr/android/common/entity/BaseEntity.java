package com.quarator.emr.android.common.entity;

/**
 * Base class for all service entities.
 * 
 */
public class BaseEntity {

	/**
	 * Kept so subclasses and reflective creation have a no-argument constructor to call.
	 */
	public BaseEntity() {

	}
}
