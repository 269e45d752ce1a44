/*
 * Shared base for local rows that carry an int id and an int sync state; the no-argument
 * constructor leaves both at 0 until the setters fill them.
 */
package com.quarator.emr.android.common.dao.entity;

/**
 * 本地数据库行的基类：本地行id和同步状态（见State）
 */
public abstract class BaseDataEntity {

	private int id;
	private int state;

	public BaseDataEntity() {
	}

	public BaseDataEntity(int id, int state) {
		this.id = id;
		this.state = state;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
