/*
 * Syncs patient profiles between the local store and the server through RestClient and
 * PatientDataManager. A create stamps the session user as provider, posts the profile, then
 * fetches the full profile by its new id and saves it locally. A delete goes to the server first
 * when a server id exists. Sync2Local applies one server profile, matched by server id, and
 * changes only local rows still in SYNCED state. Blood-pressure and document syncing skip items
 * whose patient has no local or server match, so syncing patients first lets those items through.
 */
package com.quarator.emr.android.common.data.sync;

import android.content.Context;

import com.quarator.emr.android.common.dao.entity.BaseDataEntity;
import com.quarator.emr.android.common.dao.entity.PatientEntity;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.BaseEntity;
import com.quarator.emr.android.common.entity.PatientFull;
import com.quarator.emr.android.common.entity.Result;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;

public class PatientSyncService extends BaseSyncService {

    public PatientSyncService(Context context) {
        super(context);
    }

    @Override
    public boolean Sync2ServerCreate(BaseDataEntity entity) {
        // Starts false, so a refused create and a failed profile fetch both report failure.
        boolean ret = false;
        PatientEntity patient = (PatientEntity) entity;

        // The provider id always comes from the current session's user, whatever the client type.
        patient.getPatient().setProviderID(SessionManager.getInstance(mContext).getSession().getUserId());
        RestResult restResult = RestClient.createPatientProfile(patient.getPatient());

        if (restResult.getResult()) {
            Result result = (Result) restResult.getRestEntity();
            // Only the id from the create response is used. The full profile is then fetched so
            // that the server's version is what gets stored locally.
            PatientFull patientFull = GetPatientProfileById(result.id);
            if (patientFull != null) {
                patient.setPatient(patientFull);
                ret = PatientDataManager.getInstance(mContext).SyncPatientProfileFull(patient);
            }
        }

        return ret;
    }

    @Override
    public boolean Sync2ServerUpdate(BaseDataEntity entity) {
        PatientEntity patient = (PatientEntity) entity;
        // Sends the whole profile and returns the server's success flag. The local row is not
        // saved again here.
        return RestClient.updatePatientProfileById(patient.getPatient()).getResult();
    }

    @Override
    public boolean Sync2ServerDelete(BaseDataEntity entity) {
        PatientEntity patient = (PatientEntity) entity;

        // A zero id means the profile never reached the server, so only the local row is deleted.
        // A failed server delete returns false.
        if (patient.getPatient().getId() != 0) {
            if (RestClient.deletePatientProfileById(patient.getPatient().getId()).getResult() == false) {
                return false;
            }
        }

        return PatientDataManager.getInstance(mContext).DeletePatient(patient);
    }

    @Override
    public boolean UpdateStateToSynced(BaseDataEntity entity) {
        PatientEntity patient = (PatientEntity) entity;
        // Passes the local row id, not the server id inside the profile.
        return PatientDataManager.getInstance(mContext).UpdateStateToSynced(patient.getId());
    }

    /**
     * Returns null when the request fails, and Sync2ServerCreate treats that as failure.
     */
    public PatientFull GetPatientProfileById(long id) {
        RestResult restResult = RestClient.getPatientProfileById(id);

        if (restResult.getResult()) {
            return (PatientFull) restResult.getRestEntity();
        } else {
            return null;
        }
    }

    @Override
    public boolean Sync2Local(BaseEntity entity) {
        boolean ret = true;

        PatientFull patientFull = (PatientFull) entity;
        PatientEntity patientEntity = PatientDataManager.getInstance(mContext).GetPatientEntityByServerId(patientFull.getId());
        if (patientEntity == null) {
            // Without a local row, a profile flagged as deleted is ignored and the method returns
            // true.
            if (patientFull.getDeleteFlag() == false) {
                patientEntity = PatientDataManager.getInstance(mContext).AddPatient(patientFull, State.SYNCED);
                if (patientEntity == null) {
                    ret = false;
                }
            }
        } else if (patientEntity.getState() == State.SYNCED) {
            // Reached only for SYNCED rows. A delete flag marks the row DELETED and removes it.
            // Otherwise the server profile overwrites the local one.
            if (patientFull.getDeleteFlag()) {
                patientEntity.setState(State.DELETED);
                ret = PatientDataManager.getInstance(mContext).DeletePatient(patientEntity);
            } else {
                patientEntity.setPatient(patientFull);
                ret = PatientDataManager.getInstance(mContext).SyncPatientProfileFull(patientEntity);
            }
        }

        return ret;
    }
}
