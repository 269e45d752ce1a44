/*
 * Holds one blood pressure reading together with the local patient id it belongs to, on top of the
 * id and state passed to the base entity. The nested comparator sorts a list of these entities by
 * the reading's create time, newest first.
 */
package com.quarator.emr.android.common.dao.entity;

import com.quarator.emr.android.common.entity.BloodPressure;

import java.util.Comparator;

public class BloodPressureEntity extends BaseDataEntity{
	
	public int getLocalPatientId() {
		return patientId;
	}

	public void setLocalPatientId(int patientId) {
		this.patientId = patientId;
	}

	public BloodPressure getBloodPressure() {
		return bloodPressure;
	}

	public void setBloodPressure(BloodPressure bloodPressure) {
		this.bloodPressure = bloodPressure;
	}


	public BloodPressureEntity(int id,
								   int patientId,
								   int state,
								   BloodPressure bloodPressure)
	{
		super(id, state);

		this.bloodPressure = bloodPressure;
		this.patientId = patientId;
	}
	
	private BloodPressure bloodPressure;
	private int patientId;

	public BloodPressureEntity()
	{
	}
	
	/**
	 * Both entities must carry a BloodPressure, because getBloodPressure() is used without a null
	 * check. For create times 200 and 100, compare returns -1, so the 200 reading sorts first;
	 * equal times return 0.
	 */
	public static class CreateDateComparator implements Comparator<BloodPressureEntity>{
		@Override
		public int compare(BloodPressureEntity arg0, BloodPressureEntity arg1) {
			BloodPressure bp1 = arg0.getBloodPressure();
			BloodPressure bp2 = arg1.getBloodPressure();
			int result = 0;
			if(bp1.getCreateTime() > bp2.getCreateTime())
			{
				result = -1;
			}
			else if(bp1.getCreateTime() < bp2.getCreateTime())
			{
				result = 1;
			}
			
			return result;
		}
	}
}
