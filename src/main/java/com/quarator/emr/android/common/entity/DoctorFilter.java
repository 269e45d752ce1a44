package com.quarator.emr.android.common.entity;

/**
 * Doctor search conditions: name and organization keywords, paged by offset and row count.
 */
public class DoctorFilter extends BaseEntity {

	private String name;
	private String organization;
	/**
	 * offset is the first row to return and rows is the page size; offset 20 with rows 10 gives
	 * the third page of ten.
	 */
	private int offset;
	private int rows;

	public void setName(String name) {
		this.name = name;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}
}
