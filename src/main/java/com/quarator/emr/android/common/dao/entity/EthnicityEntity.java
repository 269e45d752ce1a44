/*
 * An immutable ethnicity value; its id parameter is a String, unlike the int ids taken by the
 * city, province and hospital entities.
 */
package com.quarator.emr.android.common.dao.entity;

/**
 * 民族；界面只用名称，id不保留
 */
public class EthnicityEntity {

	private String name;

	public EthnicityEntity(String id, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
