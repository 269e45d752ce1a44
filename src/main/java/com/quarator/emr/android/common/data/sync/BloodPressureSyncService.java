/*
 * Syncs blood-pressure readings between the local store and the server through RestClient and the
 * BloodPressureDataManager singleton. The push methods send one local BloodPressureEntity, and a
 * create copies the server-assigned id back into it. Sync2Local applies one server record, matched
 * by its server id, and finds the owning local patient through PatientDataManager. A server record
 * only overwrites or removes a local row whose state is SYNCED, so local edits not yet pushed are
 * left alone.
 */
package com.quarator.emr.android.common.data.sync;

import android.content.Context;

import com.quarator.emr.android.common.dao.entity.BaseDataEntity;
import com.quarator.emr.android.common.dao.entity.BloodPressureEntity;
import com.quarator.emr.android.common.dao.entity.PatientEntity;
import com.quarator.emr.android.common.data.BloodPressureDataManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.BaseEntity;
import com.quarator.emr.android.common.entity.BloodPressure;
import com.quarator.emr.android.common.entity.Result;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;

public class BloodPressureSyncService extends BaseSyncService {

    public BloodPressureSyncService(Context context) {
        super(context);
    }

    @Override
    public boolean Sync2ServerCreate(BaseDataEntity entity) {
        boolean ret = true;
        BloodPressureEntity bloodEntity = (BloodPressureEntity) entity;

        // On success the response entity is a Result whose id is the new server id. It is written
        // into the wrapped reading before SyncBloodPressureEntity saves it, so later updates and
        // deletes can address the server copy.
        RestResult restResult = RestClient.createBloodPressure(bloodEntity.getBloodPressure());
        if (restResult.getResult()) {
            Result result = (Result) restResult.getRestEntity();
            bloodEntity.getBloodPressure().setId(result.id);
            ret = BloodPressureDataManager.getInstance(mContext).SyncBloodPressureEntity(bloodEntity);
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public boolean Sync2ServerUpdate(BaseDataEntity entity) {
        BloodPressureEntity bloodEntity = (BloodPressureEntity) entity;
        return RestClient.updateBloodPressure(bloodEntity.getBloodPressure()).getResult();
    }

    @Override
    public boolean Sync2ServerDelete(BaseDataEntity entity) {
        BloodPressureEntity bloodEntity = (BloodPressureEntity) entity;

        // An id of 0 means the reading never reached the server, so only the local row is deleted.
        // Otherwise a failed server delete returns false and the local row is kept.
        if (bloodEntity.getBloodPressure().getId() != 0) {
            if (RestClient.deleteBloodPressure(bloodEntity.getBloodPressure().getId()).getResult() == false) {
                return false;
            }
        }

        return BloodPressureDataManager.getInstance(mContext).DeleteBloodPressure(bloodEntity);
    }

    @Override
    public boolean UpdateStateToSynced(BaseDataEntity entity) {
        BloodPressureEntity bloodEntity = (BloodPressureEntity) entity;
        // Uses the local row id from getId(), not the server id held inside the reading.
        return BloodPressureDataManager.getInstance(mContext).UpdateStateToSynced(bloodEntity.getId());
    }

    @Override
    public boolean Sync2Local(BaseEntity entity) {
        boolean ret = true;

        BloodPressure bloodPressure = (BloodPressure) entity;
        // A null result means no local row carries this server id yet.
        BloodPressureEntity bloodEntity = BloodPressureDataManager.getInstance(mContext).GetBloodPressureEntityByServerId(bloodPressure.getId());
        if (bloodEntity == null) {
            if (bloodPressure.isDeleteFlag() == false) {
                // A reading whose server patient id has no local patient is skipped, and ret stays
                // true.
                PatientEntity patient = PatientDataManager.getInstance(mContext).GetPatientEntityByServerId(bloodPressure.getPatientId());
                if (patient != null) {
                    bloodEntity = BloodPressureDataManager.getInstance(mContext).AddBloodPressure(bloodPressure, patient.getId(), State.SYNCED);
                    if (bloodEntity == null) {
                        ret = false;
                    }
                }
            }
        } else if (bloodEntity.getState() == State.SYNCED) {
            // Reached only for a row in SYNCED state. Rows in any other state are not touched and
            // the method returns true.
            if (bloodPressure.isDeleteFlag()) {
                // The server flags the reading as deleted, so the local copy is marked DELETED
                // before it is handed to DeleteBloodPressure.
                bloodEntity.setState(State.DELETED);
                ret = BloodPressureDataManager.getInstance(mContext).DeleteBloodPressure(bloodEntity);
            } else {
                bloodEntity.setBloodPressure(bloodPressure);
                ret = BloodPressureDataManager.getInstance(mContext).SyncBloodPressureEntity(bloodEntity);
            }
        }

        return ret;
    }
}
