/*
 * Runs a sync pass in both directions for the doctor or patient client. GetLocalUnSyncData gathers
 * pending local entities into a static list, and SyncAllData then pushes them in that order
 * through Sync2Server, which picks a per-type service by the entity's simple class name and calls
 * it based on the entity's state. Incoming data comes from GetLatestSyncData for a given time and
 * is applied one entity at a time through Sync2Local. GetUnSyncDataSize and SyncAllData read the
 * list filled by the last GetLocalUnSyncData call, so that call has to come first.
 */
package com.quarator.emr.android.common.data.sync;

import android.content.Context;

import com.quarator.emr.android.common.BykConfiguration;
import com.quarator.emr.android.common.dao.entity.BaseDataEntity;
import com.quarator.emr.android.common.data.BloodPressureDataManager;
import com.quarator.emr.android.common.data.DocumentDataManager;
import com.quarator.emr.android.common.data.EventDataManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.PrescriptionDataManager;
import com.quarator.emr.android.common.data.RecordDataManager;
import com.quarator.emr.android.common.data.RiskAssessDataManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.data.UserDataManager;
import com.quarator.emr.android.common.entity.BaseEntity;
import com.quarator.emr.android.common.entity.PatientLatestData;
import com.quarator.emr.android.common.entity.SyncTime;
import com.quarator.emr.android.common.entity.UserLatestData;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;

import java.util.ArrayList;
import java.util.List;

public class SyncManager {

	protected Context mContext = null;
	/**
	 * This list is static, so every SyncManager instance shares it. Each GetLocalUnSyncData call
	 * clears and refills it, and that method returns this same list object.
	 */
	private static List<BaseDataEntity> mDataList = new ArrayList<BaseDataEntity>();

	
	public SyncManager(Context context){
		mContext = context;
	}
	
	public List<BaseDataEntity> GetLocalUnSyncData(){
		mDataList.clear();
		// On the doctor client, patients are queued before records, so SyncAllData creates a new
		// patient on the server before sending the records whose create needs that patient's
		// server id.
		if(BykConfiguration.getInstance().getClientType() == "doctor"){
			mDataList.addAll(PatientDataManager.getInstance(mContext).FetchUnSyncPatients());
			mDataList.addAll(RecordDataManager.getInstance(mContext).FetchUnSyncRecords());
			mDataList.addAll(DocumentDataManager.getInstance(mContext).FetchUnSyncDocuments());
			mDataList.addAll(EventDataManager.getInstance(mContext).FetchUnSyncEvents());
		}
		else{
			//Check unsynced data for patient
			mDataList.addAll(RecordDataManager.getInstance(mContext).FetchUnSyncRecords());
			mDataList.addAll(DocumentDataManager.getInstance(mContext).FetchUnSyncDocuments());
			mDataList.addAll(BloodPressureDataManager.getInstance(mContext).FetchUnSyncBloodPressures());
			mDataList.addAll(PrescriptionDataManager.getInstance(mContext).FetchUnSyncPrescriptions());
			mDataList.addAll(RiskAssessDataManager.getInstance(mContext).FetchUnSyncRiskAssesses());
		}
		return mDataList;
	}
	
	public void RefreshAllData(){
		// Refresh local data
		if(BykConfiguration.getInstance().getClientType() == "doctor"){
			PatientDataManager.getInstance(mContext).Refresh();
			RecordDataManager.getInstance(mContext).Refresh();
			DocumentDataManager.getInstance(mContext).Refresh();
			EventDataManager.getInstance(mContext).Refresh();
			UserDataManager.getInstance(mContext).Refresh();
			BloodPressureDataManager.getInstance(mContext).Refresh();
			PrescriptionDataManager.getInstance(mContext).Refresh();
		}
		else{
			PatientDataManager.getInstance(mContext).Refresh();
			RecordDataManager.getInstance(mContext).Refresh();
			DocumentDataManager.getInstance(mContext).Refresh();
			BloodPressureDataManager.getInstance(mContext).Refresh();
			PrescriptionDataManager.getInstance(mContext).Refresh();
			RiskAssessDataManager.getInstance(mContext).Refresh();
		}
	}
	
	public int GetUnSyncDataSize(){

		return mDataList.size();
	}
	
	/**
	 * The service is chosen by simple class name, e.g. a RecordEntity instance looks up
	 * "RecordEntity".
	 */
	public boolean Sync2Server(BaseDataEntity dataEntity){
		boolean success = false;
		
		SyncServiceFactory syncServiceFactory = new SyncServiceFactory(mContext);
		BaseSyncService syncService = syncServiceFactory.GetSyncService(dataEntity.getClass().getSimpleName());
		// Any state other than CREATED, UPDATED or DELETED leaves success false.
		if(		dataEntity.getState() == State.CREATED){
			success = syncService.Sync2ServerCreate(dataEntity);
		}
		else if(dataEntity.getState() == State.UPDATED){
			success = syncService.Sync2ServerUpdate(dataEntity);
		}
		else if(dataEntity.getState() == State.DELETED){
			success = syncService.Sync2ServerDelete(dataEntity);
		}
		
		//If sync data successfully, then update the state to synced
		if((success == true) && (dataEntity.getState() == State.CREATED || dataEntity.getState() == State.UPDATED)){
			success = syncService.UpdateStateToSynced(dataEntity);
		}
		
		return success;
	}
	
	public boolean SyncAllData(){
		boolean success = true;
		// The loop stops at the first failure. For example, with three pending entities where the
		// second fails, the third is not sent and false is returned; the unsent ones stay pending
		// for the next run.
		for(int i=0; i< mDataList.size(); i++){
			if(Sync2Server(mDataList.get(i)) == false){
				success = false;
				break;
			}
		}
		return success;
	}
	
	public boolean SyncPublicCalendarEvent(){
		EventSyncService eventSyncService = new EventSyncService(mContext);
		return eventSyncService.SyncPublicCalendarEvent();
	}
	
	/**
	 * Returns null when the REST call fails. A non-null result can be an empty list, which means
	 * nothing changed.
	 */
	public List<BaseEntity> GetLatestSyncData(long lastSyncTime){
		List<BaseEntity> list = new ArrayList<BaseEntity>();
		if(BykConfiguration.getInstance().getClientType() == "doctor"){
			RestResult restResult = RestClient.getLatestData(lastSyncTime);
			if(restResult.getResult() == true){
				UserLatestData data = (UserLatestData) restResult.getRestEntity();
				data.getUserProfile();
				// Patients are listed before records and prescriptions, so applying the list in
				// order through Sync2Local adds a new patient before the items that look it up by
				// server id.
				list.addAll(data.getPatients());
				list.addAll(data.getRecords());
				list.addAll(data.getDocuments());
				list.addAll(data.getEvents());
				list.addAll(data.getBloodPressures());
				list.addAll(data.getPrescriptions());
			}
			else{
				return null;
			}
		}
		else{
			RestResult restResult = RestClient.getPatientLatestData(lastSyncTime);
			if(restResult.getResult() == true){
				PatientLatestData data = (PatientLatestData) restResult.getRestEntity();
				if(data.getPatientProfile() != null){
					list.add(data.getPatientProfile());
				}
				list.addAll(data.getRecords());
				list.addAll(data.getDocuments());
				list.addAll(data.getBloodPressures());
				list.addAll(data.getPrescriptions());
				if (data.getRiskAssessments() != null) {
					// Risk assessments are added in reverse server order; for example, a server
					// list [A, B, C] is appended as C, B, A.
					for (int i = data.getRiskAssessments().size() - 1; i >= 0; i--) {
						list.add(data.getRiskAssessments().get(i));
					}
				}
			}
			else{
				return null;
			}
		}
		return list;
	}
	
	public boolean Sync2Local(BaseEntity entity){
		boolean success = false;
		// A null entity counts as success, so callers can pass list items without checking them.
		if(entity != null){
			SyncServiceFactory syncServiceFactory = new SyncServiceFactory(mContext);
			BaseSyncService syncService = syncServiceFactory.GetSyncService(entity.getClass().getSimpleName());
			success = syncService.Sync2Local(entity);
		}
		else{
			success = true;
		}
		return success;
	}
	
	public long GetLastSyncTime(){
		RestResult result = null;
		if(BykConfiguration.getInstance().getClientType() == "doctor"){
			result = RestClient.getLatestUpdateTime();
		}
		else{
			result = RestClient.getPatientLatestUpdateTime();
		}
		// Stays 0 when the REST call fails, so callers can't tell a failure from a server time of
		// 0.
		long lastTimeStamp = 0;
		if(result.getResult() == true){
			SyncTime time = (SyncTime) result.getRestEntity();
			lastTimeStamp = time.latest_update_time;
		}
		return lastTimeStamp;
	}
	
}
