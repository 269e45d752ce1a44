/*
 * An immutable city value built from a query row; only the name and province are kept, and there
 * are no setters.
 */
package com.quarator.emr.android.common.dao.entity;

/**
 * 城市；查询按名称进行，id不保留。医院查询中的城市不带省份（province为null）
 */
public class CityEntity {

	private String name;
	private ProvinceEntity province;

	public CityEntity(int id, String name, ProvinceEntity province) {
		this.name = name;
		this.province = province;
	}

	public String getName() {
		return name;
	}

	public ProvinceEntity getProvince() {
		return province;
	}
}
