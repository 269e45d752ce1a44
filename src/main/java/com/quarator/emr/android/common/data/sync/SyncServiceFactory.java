/*
 * Maps an entity type name to a new per-type sync service for SyncManager. Each service accepts
 * two names, the local entity class and the server entity class, so the same lookup works with
 * getClass().getSimpleName() for both outgoing and incoming data. A new service is built on each
 * call, and a name that matches none of the checks gives null.
 */
package com.quarator.emr.android.common.data.sync;

import android.content.Context;

public class SyncServiceFactory {
	/**
	 * These strings must equal the simple class names that SyncManager passes in; if a class is
	 * renamed and its string is not changed, GetSyncService returns null for it.
	 */
	public static class DataEntityType{
		
		public static String PatientEntity = "PatientEntity";
		public static String RecordEntity = "RecordEntity"; 
		public static String DocumentEntity = "DocumentEntity"; 
		public static String EventEntity = "EventEntity"; 
		public static String UserEntity = "UserEntity";
		public static String PrescriptionEntity = "PrescriptionEntity";
		public static String BloodPressureEntity = "BloodPressureEntity";
		public static String RiskAssessEntity = "RiskAssessEntity";
		public static String DoctorPatientEntity = "DoctorPatientEntity";
		
		public static String PatientFull = "PatientFull";
		public static String Record = "Record";
		public static String Document = "Document";
		public static String CalendarEvent = "CalendarEvent";
		public static String UserProfileFull = "UserProfileFull";
		public static String Prescription = "Prescription";
		public static String BloodPressure = "BloodPressure";
		public static String RiskAssess = "RiskAssess";
		public static String DoctorPatient = "DoctorPatient";
	}
	
	
	protected Context mContext = null;
		
	public SyncServiceFactory(Context context){
		mContext = context;
	}
	/**
	 * Matching uses exact, case-sensitive equals. For example, "Prescription" and
	 * "PrescriptionEntity" both give a PrescriptionSyncService, "prescription" gives null, and a
	 * null argument throws NullPointerException at the first equals call.
	 */
	public BaseSyncService GetSyncService(String entityType){
		BaseSyncService syncService = null;
		if(entityType.equals(DataEntityType.PatientEntity) || entityType.equals(DataEntityType.PatientFull)){
			syncService = new PatientSyncService(mContext);
		}
		else if(entityType.equals(DataEntityType.RecordEntity) || entityType.equals(DataEntityType.Record)){
			syncService = new RecordSyncService(mContext);
		}
		else if(entityType.equals(DataEntityType.DocumentEntity) || entityType.equals(DataEntityType.Document)){
			syncService = new DocumentSyncService(mContext);
		}
		else if(entityType.equals(DataEntityType.EventEntity) || entityType.equals(DataEntityType.CalendarEvent)){
			syncService = new EventSyncService(mContext);
		}
		else if(entityType.equals(DataEntityType.UserEntity) || entityType.equals(DataEntityType.UserProfileFull)){
			syncService = new UserSyncService(mContext);
		}
		else if(entityType.equals(DataEntityType.PrescriptionEntity) || entityType.equals(DataEntityType.Prescription)){
			syncService = new PrescriptionSyncService(mContext);
		}
		else if(entityType.equals(DataEntityType.BloodPressureEntity) || entityType.equals(DataEntityType.BloodPressure)){
			syncService = new BloodPressureSyncService(mContext);
		}
		else if (entityType.equals(DataEntityType.RiskAssessEntity) || entityType.equals(DataEntityType.RiskAssess)) {
			syncService = new RiskAssessSyncService(mContext);
		}
		else if (entityType.equals(DataEntityType.DoctorPatient) || entityType.equals(DataEntityType.DoctorPatientEntity)) {
			syncService = new DoctorPatientSyncService(mContext);
		}
		
		return syncService;
	}
	
	
}
