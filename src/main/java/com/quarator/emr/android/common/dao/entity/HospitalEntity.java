/*
 * An immutable hospital value that nests a CityEntity, so the hospital's location is read as
 * getCity().getName().
 */
package com.quarator.emr.android.common.dao.entity;

/**
 * 医院；界面只用名称和所在城市，id和别名不保留
 */
public class HospitalEntity {

	private String name;
	private CityEntity city;

	public HospitalEntity(int id, String name, String otherName, CityEntity city) {
		this.name = name;
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public CityEntity getCity() {
		return city;
	}
}
