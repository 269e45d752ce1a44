/*
 * A local row for one medication reminder or intake record: the drug name, the time, the dose
 * amount and its unit. Each instance starts in State.CREATED, and apart from the inherited id and
 * state its fields cannot change after construction.
 */
package com.quarator.emr.android.common.dao.entity;

import com.quarator.emr.android.common.data.State;

/**
 * 服药提醒，也用作服药记录（alarmTime为服药时间）
 */
public class DrugAlarmEntity extends BaseDataEntity {

	private String drugName;
	private long alarmTime;
	private float amount;
	private String unit;

	public DrugAlarmEntity(int id, String drugName, long alarmTime, float amount, String unit) {
		super(id, State.CREATED);
		this.drugName = drugName;
		this.alarmTime = alarmTime;
		this.amount = amount;
		this.unit = unit;
	}

	public String getDrugName() {
		return drugName;
	}

	public long getAlarmTime() {
		return alarmTime;
	}

	public float getAmount() {
		return amount;
	}

	public String getUnit() {
		return unit;
	}
}
