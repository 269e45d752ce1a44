/*
 * Syncs medical records between the local store and the REST server. Before a create, the record
 * gets its patient's server id, plus a provider id taken from the session user on the doctor
 * client or 0 otherwise. After the create, the record is read back with GetRecordById, and that
 * full server copy replaces the local record data. Updates, deletes and incoming records work as
 * in the other per-type services: a server id of 0 skips the server delete, and incoming data only
 * changes SYNCED local rows.
 */
package com.quarator.emr.android.common.data.sync;

import android.content.Context;

import com.quarator.emr.android.common.BykConfiguration;
import com.quarator.emr.android.common.dao.entity.BaseDataEntity;
import com.quarator.emr.android.common.dao.entity.PatientEntity;
import com.quarator.emr.android.common.dao.entity.RecordEntity;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.RecordDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.BaseEntity;
import com.quarator.emr.android.common.entity.Record;
import com.quarator.emr.android.common.entity.Result;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;

public class RecordSyncService extends BaseSyncService {

	public RecordSyncService(Context context) {
		super(context);
	}

	@Override
	public boolean Sync2ServerCreate(BaseDataEntity dataEntity) {

		RecordEntity entity = (RecordEntity) dataEntity;
		boolean success = true;
		// The patient's server id is looked up from the local patient id on each attempt, so a
		// record first sent before its patient reached the server picks up the id on a later run.
		long id = PatientDataManager.getInstance(mContext).GetServerPatientIdById(entity.getLocalPatientId());
		entity.getRecord().setPatientId(id);
		// The provider is set before the id check, so it is written even on a run where nothing is
		// sent.
		if(BykConfiguration.getInstance().getClientType() == "doctor"){
			entity.getRecord().setProviderId(SessionManager.getInstance(mContext).getSession().getUserId());
		}
		else{
			entity.getRecord().setProviderId(0);
		}
		// Returning false keeps the record unsynced, so it is sent once the patient has a server id.
		if (id == 0) {
			success = false;// Patient has no server id yet, nothing is sent
		}
		else {
			RestResult restResult = RestClient.createRecord(entity.getRecord());
			if(restResult.getResult() == true){
				Result result = (Result) restResult.getRestEntity();
				// The create response only carries the new id, so the full record is read back
				// from the server and that copy is saved; if the read fails, success is false
				// although the server create succeeded.
				Record record = GetRecordById(result.id);
				if(record != null){
					entity.setRecord(record);
					success = RecordDataManager.getInstance(mContext).SyncRecordEntity(entity);
				}
				else{
					success = false;
				}
			}
			else{
				success = false;
			}
			
		}
		return success;
	}

	@Override
	public boolean Sync2ServerUpdate(BaseDataEntity dataEntity) {
		RecordEntity entity = (RecordEntity) dataEntity;
		RestResult result = RestClient.updateRecordById(entity.getRecord());
		return result.getResult();
	}

	@Override
	public boolean Sync2ServerDelete(BaseDataEntity dataEntity) {
		RecordEntity entity = (RecordEntity) dataEntity;
		if ((entity.getRecord().getId() != 0) && (RestClient.deleteRecord(entity.getRecord().getId()).getResult() == false)) {
			return false;
		}
		return RecordDataManager.getInstance(mContext).DeleteRecord(entity);
	}
	
	@Override
	public boolean UpdateStateToSynced(BaseDataEntity dataEntity){
		RecordEntity entity = (RecordEntity) dataEntity;
		return RecordDataManager.getInstance(mContext).UpdateStateToSynced(entity.getId());
	} 
	
	/**
	 * Returns the server's record for the given server id, or null when the REST call reports
	 * failure.
	 */
	public Record GetRecordById(long id) {
		RestResult restResult = RestClient.getRecordById(id);
		if (restResult.getResult() == true) {
			return (Record) restResult.getRestEntity();
		}
		else {
			return null;
		}
	}

	@Override
	public boolean Sync2Local(BaseEntity dataEntity) {

		Record record = (Record) dataEntity;
		boolean success = true;
		RecordEntity entity = RecordDataManager.getInstance(mContext).GetRecordEntityByServerId(record.getId());
		if (entity == null) {
			
			// Ignore the deleted record (deleted once on the server)
			if (record.getDeleteFlag() == false) {
				// A new record is stored only when its patient is already known locally by server
				// id; if not, it is skipped and success stays true.
				PatientEntity patientEntity = PatientDataManager.getInstance(mContext).GetPatientEntityByServerId(record.getPatientId());
				if(patientEntity != null){
					if(RecordDataManager.getInstance(mContext).AddRecord(record, patientEntity.getId(), State.SYNCED) == null){
						success = false;
					}
				}
			}
		}
		else {
			
			// Rows that are CREATED, UPDATED or DELETED locally are left alone, so edits not yet
			// sent are not overwritten.
			if (entity.getState() == State.SYNCED) {
				
				if (record.getDeleteFlag() == true) {
					entity.setState(State.DELETED);
					success = RecordDataManager.getInstance(mContext).DeleteRecord(entity);
				}
				else {
					entity.setRecord(record);
					success = RecordDataManager.getInstance(mContext).SyncRecordEntity(entity);
				}
				
			}
		}
		
		return success;
	}
}
