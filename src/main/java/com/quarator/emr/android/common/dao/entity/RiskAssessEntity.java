/*
 * Wraps a RiskAssess result with the id and state that the base entity keeps.
 */
package com.quarator.emr.android.common.dao.entity;

import com.quarator.emr.android.common.assessment.RiskAssess;

public class RiskAssessEntity extends BaseDataEntity{

	public RiskAssessEntity(int id,
                            int state,
                            RiskAssess data)
	{
        super(id, state);
        this.assessData = data;
	}

	public RiskAssessEntity()
	{
	}

	public RiskAssess getRiskAssessData() {
		return assessData;
	}

	public void setRiskAssessData(RiskAssess data) {
		this.assessData = data;
	}

	private RiskAssess assessData;
}
