/*
 * Syncs risk assessments between the local store and the REST server with the same state-driven
 * create, update and delete flow used for prescriptions. A create stores the server-assigned id
 * locally, and a delete with a server id of 0 only removes the local row. Incoming assessments,
 * unlike records and prescriptions, are added without looking up a local patient, and only SYNCED
 * local rows are overwritten or deleted.
 */
package com.quarator.emr.android.common.data.sync;

import android.content.Context;

import com.quarator.emr.android.common.assessment.RiskAssess;
import com.quarator.emr.android.common.dao.entity.BaseDataEntity;
import com.quarator.emr.android.common.dao.entity.RiskAssessEntity;
import com.quarator.emr.android.common.data.RiskAssessDataManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.BaseEntity;
import com.quarator.emr.android.common.entity.Result;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;

public class RiskAssessSyncService extends BaseSyncService {

	public RiskAssessSyncService(Context context) {
		super(context);
	}

	/**
	 * On success, the server id is copied into the assessment data before SyncRiskAssessEntity
	 * saves it; on a failed REST call, false is returned and nothing is saved.
	 */
	@Override
	public boolean Sync2ServerCreate(BaseDataEntity dataEntity) {
		RiskAssessEntity entity = (RiskAssessEntity) dataEntity;
		RestResult restResult = RestClient.createRiskAssess(entity.getRiskAssessData());
		boolean success = false;
		if (restResult.getResult() == true) {
			Result result = (Result) restResult.getRestEntity();
			entity.getRiskAssessData().setId(result.id);
			success = RiskAssessDataManager.getInstance(mContext).SyncRiskAssessEntity(entity);
		}
		return success;
	}

	@Override
	public boolean Sync2ServerUpdate(BaseDataEntity dataEntity) {
		RiskAssessEntity entity = (RiskAssessEntity) dataEntity;
		RestResult result = RestClient.updateRiskAssess(entity.getRiskAssessData());
		return result.getResult();
	}

	@Override
	public boolean Sync2ServerDelete(BaseDataEntity dataEntity) {
		RiskAssessEntity entity = (RiskAssessEntity) dataEntity;
		// A failed server delete returns false before the local delete, so the row stays DELETED
		// and is tried again on the next run.
		if ((entity.getRiskAssessData().getId() != 0) && (RestClient.deleteRiskAssess(entity.getRiskAssessData().getId()).getResult() == false)) {
			return false;
		}
		return RiskAssessDataManager.getInstance(mContext).DeleteRiskAssess(entity);
	}
	
	@Override
	public boolean UpdateStateToSynced(BaseDataEntity dataEntity){
		RiskAssessEntity entity = (RiskAssessEntity) dataEntity;
		return RiskAssessDataManager.getInstance(mContext).UpdateStateToSynced(entity.getId());
	} 

	@Override
	public boolean Sync2Local(BaseEntity dataEntity) {
		RiskAssess riskAssess = (RiskAssess) dataEntity;
		boolean success = true;
				
		RiskAssessEntity localEntity = RiskAssessDataManager.getInstance(mContext).GetRiskAssessEntityByServerId(riskAssess.getId());
		if (localEntity == null) {
			// Ignore the deleted record (deleted once on the server)
			if (riskAssess.isDeleteFlag() == false) {
				// A null result from AddRiskAssess is the only case that makes an incoming new
				// assessment fail.
				if(RiskAssessDataManager.getInstance(mContext).AddRiskAssess(riskAssess, State.SYNCED) == null){
					success = false;
				}
			}
		}
		else {
			if (localEntity.getState() == State.SYNCED) {
				
				if (riskAssess.isDeleteFlag() == true) {
					localEntity.setState(State.DELETED);
					success = RiskAssessDataManager.getInstance(mContext).DeleteRiskAssess(localEntity);
				}
				else {
					localEntity.setRiskAssessData(riskAssess);
					success = RiskAssessDataManager.getInstance(mContext).SyncRiskAssessEntity(localEntity);
				}
			}
		}
		return success;
	}
}
