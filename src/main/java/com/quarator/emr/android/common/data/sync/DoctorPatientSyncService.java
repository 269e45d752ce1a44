/*
 * Syncs doctor–patient follow links between the local store and the server through RestClient and
 * DoctorPatientDataManager. A create pushes a link and stores the returned server id. A delete
 * removes the link on the server first when it has a server id, then removes it locally. Updates
 * are never sent. Sync2Local matches on the server id and acts on the link's follow state instead
 * of a delete flag. It overwrites an existing local row whatever that row's sync state is.
 */
package com.quarator.emr.android.common.data.sync;

import android.content.Context;

import com.quarator.emr.android.common.dao.entity.BaseDataEntity;
import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.data.DoctorPatientDataManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.BaseEntity;
import com.quarator.emr.android.common.entity.DoctorPatient;
import com.quarator.emr.android.common.entity.Result;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;

public class DoctorPatientSyncService extends BaseSyncService {

    public DoctorPatientSyncService(Context context) {
        super(context);
    }

    @Override
    public boolean Sync2ServerCreate(BaseDataEntity entity) {
        // Starts false, so a refused create reports failure.
        boolean ret = false;
        DoctorPatientEntity docPatientEntity = (DoctorPatientEntity) entity;

        RestResult restResult = RestClient.createFollow(docPatientEntity.getDoctorPatient());
        if (restResult.getResult()) {
            Result result = (Result) restResult.getRestEntity();
            docPatientEntity.getDoctorPatient().setId(result.id);
            ret = DoctorPatientDataManager.getInstance(mContext).SyncDoctorPatientEntity(docPatientEntity);
        }

        return ret;
    }

    @Override
    public boolean Sync2ServerUpdate(BaseDataEntity entity) {
        // Always reports success without contacting the server.
        return true;
    }

    @Override
    public boolean Sync2ServerDelete(BaseDataEntity entity) {
        DoctorPatientEntity docPatientEntity = (DoctorPatientEntity) entity;

        // A zero id means the link was never created on the server, so only the local row is
        // removed. A failed server delete returns false and keeps the row.
        if (docPatientEntity.getDoctorPatient().getId() != 0) {
            if (RestClient.deleteFollow(docPatientEntity.getDoctorPatient().getId()).getResult() == false) {
                return false;
            }
        }

        return DoctorPatientDataManager.getInstance(mContext).DeleteDoctorPatient(docPatientEntity);
    }

    @Override
    public boolean UpdateStateToSynced(BaseDataEntity entity) {
        DoctorPatientEntity docPatientEntity = (DoctorPatientEntity) entity;
        // Passes the local row id, not the server id.
        return DoctorPatientDataManager.getInstance(mContext).UpdateStateToSynced(docPatientEntity.getId());
    }

    @Override
    public boolean Sync2Local(BaseEntity entity) {
        boolean ret = true;

        DoctorPatient doctorPatient = (DoctorPatient) entity;
        DoctorPatientEntity docPatientEntity = DoctorPatientDataManager.getInstance(mContext).GetDoctorPatientEntityByServerId(doctorPatient.getId());
        // With no local row, a link in any other state, DELETE included, is ignored and the method
        // returns true.
        if (docPatientEntity == null) {
            // only follow states 2 and 1 are stored locally
            if (doctorPatient.getState() == DoctorPatient.State.APPROVE
                    || doctorPatient.getState() == DoctorPatient.State.REQUEST) {
                docPatientEntity = DoctorPatientDataManager.getInstance(mContext).AddDoctorPatient(doctorPatient, State.SYNCED);
                if (docPatientEntity == null) {
                    ret = false;
                }
            }
        } else if (doctorPatient.getState() == DoctorPatient.State.DELETE) {
            // A link the server reports as DELETE is copied onto the local row before
            // DeleteDoctorPatient receives it.
            docPatientEntity.setDoctorPatient(doctorPatient);
            ret = DoctorPatientDataManager.getInstance(mContext).DeleteDoctorPatient(docPatientEntity);
        } else {
            // Any other state replaces the stored link and saves it again, whatever the local
            // row's state is.
            docPatientEntity.setDoctorPatient(doctorPatient);
            ret = DoctorPatientDataManager.getInstance(mContext).SyncDoctorPatientEntity(docPatientEntity);
        }

        return ret;
    }
}
