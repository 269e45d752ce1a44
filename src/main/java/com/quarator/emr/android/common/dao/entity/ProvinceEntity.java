/*
 * An immutable province value holding only the name passed to the constructor.
 */
package com.quarator.emr.android.common.dao.entity;

/**
 * 省份；查询按名称进行，id不保留
 */
public class ProvinceEntity {

	private String name;

	public ProvinceEntity(int id, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
