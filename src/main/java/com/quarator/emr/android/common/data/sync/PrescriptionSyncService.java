/*
 * Sends local prescription changes to the REST server and applies server prescriptions to the
 * local store. It is one of the per-type services that SyncManager gets through
 * SyncServiceFactory. Outgoing work depends on entity state: a create saves the server-assigned id
 * locally, an update only calls the server, and a delete removes the server copy before the local
 * row. Incoming prescriptions are matched by server id and only change local rows that are already
 * SYNCED, so local edits not yet sent are kept over server data.
 */
package com.quarator.emr.android.common.data.sync;

import android.content.Context;

import com.quarator.emr.android.common.dao.entity.BaseDataEntity;
import com.quarator.emr.android.common.dao.entity.PatientEntity;
import com.quarator.emr.android.common.dao.entity.PrescriptionEntity;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.PrescriptionDataManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.BaseEntity;
import com.quarator.emr.android.common.entity.Prescription;
import com.quarator.emr.android.common.entity.Result;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;

public class PrescriptionSyncService extends BaseSyncService {

	public PrescriptionSyncService(Context context) {
		super(context);
	}

	/**
	 * The server id from the Result is written into the prescription before SyncPrescriptionEntity
	 * saves it, so later updates and deletes reach the server copy; if the REST call fails,
	 * nothing is saved and false is returned.
	 */
	@Override
	public boolean Sync2ServerCreate(BaseDataEntity dataEntity) {
		PrescriptionEntity entity = (PrescriptionEntity) dataEntity;
		RestResult restResult = RestClient.createPrescription(entity.getPrescription());
		boolean success = false;
		if (restResult.getResult() == true) {
			Result result = (Result) restResult.getRestEntity();
			entity.getPrescription().setId(result.id);
			success = PrescriptionDataManager.getInstance(mContext).SyncPrescriptionEntity(entity);
		}
		return success;
	}

	@Override
	public boolean Sync2ServerUpdate(BaseDataEntity dataEntity) {
		PrescriptionEntity entity = (PrescriptionEntity) dataEntity;
		RestResult result = RestClient.updatePrescription(entity.getPrescription());
		return result.getResult();
	}

	@Override
	public boolean Sync2ServerDelete(BaseDataEntity dataEntity) {
		PrescriptionEntity entity = (PrescriptionEntity) dataEntity;
		// A server id of 0 means the prescription was never created on the server, so only the
		// local row is removed; otherwise a failed server delete returns false and the local row
		// is kept for a later run.
		if ((entity.getPrescription().getId() != 0) && (RestClient.deletePrescription(entity.getPrescription().getId()).getResult() == false)) {
			return false;
		}
		return PrescriptionDataManager.getInstance(mContext).DeletePrescription(entity);
	}
	
	@Override
	public boolean UpdateStateToSynced(BaseDataEntity dataEntity){
		PrescriptionEntity entity = (PrescriptionEntity) dataEntity;
		return PrescriptionDataManager.getInstance(mContext).UpdateStateToSynced(entity.getId());
	} 

	@Override
	public boolean Sync2Local(BaseEntity dataEntity) {
		Prescription prescription = (Prescription) dataEntity;
		boolean success = true;
		
		PrescriptionEntity localEntity = PrescriptionDataManager.getInstance(mContext).GetPrescriptionEntityByServerId(prescription.getId());
		if (localEntity == null) {
			// Ignore the deleted record (deleted once on the server)
			if (prescription.isDeleteFlag() == false) {
				// A new prescription is stored only when its patient is already known locally by
				// server id; if not, it is skipped and success stays true.
				PatientEntity patientEntity = PatientDataManager.getInstance(mContext).GetPatientEntityByServerId(prescription.getPatientId());
				if(patientEntity != null){
					if(PrescriptionDataManager.getInstance(mContext).AddPrescription(prescription, patientEntity.getId(), State.SYNCED) == null){
						success = false;
					}
				}
			}
		}
		else {
			// Local rows in any other state hold edits not yet sent and are left as they are.
			if (localEntity.getState() == State.SYNCED) {
				
				if (prescription.isDeleteFlag() == true) {
					localEntity.setState(State.DELETED);
					success = PrescriptionDataManager.getInstance(mContext).DeletePrescription(localEntity);
				}
				else {
					localEntity.setPrescription(prescription);
					success = PrescriptionDataManager.getInstance(mContext).SyncPrescriptionEntity(localEntity);
				}
			}
		}
		return success;
	}
}
