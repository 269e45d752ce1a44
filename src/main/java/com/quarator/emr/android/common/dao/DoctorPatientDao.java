/*
 * Persists doctor-patient links in the DoctorPatient table, each as a Parcel-marshalled
 * DoctorPatient blob plus a sync state, with no patient id column. Writes go through
 * DoctorPatient2Bytes, and reads go through Bytes2DoctorPatient inside getDoctorPatientEntity.
 * Syncing follows the same steps as in the other entity DAOs: FetchUnSyncDoctorPatients finds rows
 * not in State.SYNCED, SyncDoctorPatientEntity replaces only the blob, and UpdateStateToSynced
 * marks the row. Deletion here always removes rows rather than flagging them.
 */
package com.quarator.emr.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.DoctorPatient;

import java.util.ArrayList;
import java.util.List;

public class DoctorPatientDao extends BaseDao{
	protected static final String TAG = "DoctorPatientDao";
	public static final String TABLE_NAME = "DoctorPatient";
	public static final String FIELD_ID = "id";
	public static final String FIELD_STATE = "state";
	public static final String FIELD_ENTITY = "entity";
	
	public DoctorPatientDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}
	
	public byte[] DoctorPatient2Bytes(DoctorPatient oDoctorPatient){
		Parcel parcel = Parcel.obtain();
		try {
			// writeValue puts a type tag in front of the object, so these bytes read back only
			// through readValue, as in Bytes2DoctorPatient.
			parcel.writeValue(oDoctorPatient);
			return parcel.marshall();
		} finally {
			parcel.recycle();
		}
	}
	
	public DoctorPatient Bytes2DoctorPatient(byte[] bytes){
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bytes, 0, bytes.length);
			// The position must go back to 0 after unmarshall, or readValue starts at the end of
			// the data.
			parcel.setDataPosition(0);
			return (DoctorPatient) parcel
					.readValue(DoctorPatient.class.getClassLoader());
		} finally {
			parcel.recycle();
		}
	}
	
	public long insertDoctorPatient(DoctorPatientEntity oDoctorPatient){
		ContentValues initialValues = new ContentValues();
		initialValues.put(FIELD_STATE, oDoctorPatient.getState());
		byte[] b = DoctorPatient2Bytes(oDoctorPatient.getDoctorPatient());
		initialValues.put(FIELD_ENTITY, b);
		// Returns the new row id, or -1 on failure. Update, sync and delete all match rows on this
		// id.
		return this.mSQLiteDatabase.insert(TABLE_NAME, FIELD_ID, initialValues);
	}
	
	public boolean updateDoctorPatientData(DoctorPatientEntity doctorpatientData) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_STATE, doctorpatientData.getState());
		byte[] b = DoctorPatient2Bytes(doctorpatientData.getDoctorPatient());
		contentValues.put(FIELD_ENTITY, b);
		return this.mSQLiteDatabase.update(TABLE_NAME, contentValues, FIELD_ID
				+ "=" + doctorpatientData.getId() + " ", null) > 0;
	}

	/**
	 * Only the blob changes, so the row keeps its state and keeps appearing in
	 * FetchUnSyncDoctorPatients until UpdateStateToSynced runs for its id.
	 */
	public boolean SyncDoctorPatientEntity(DoctorPatientEntity doctorpatientData) {
		ContentValues contentValues = new ContentValues();
		byte[] b = DoctorPatient2Bytes(doctorpatientData.getDoctorPatient());
		contentValues.put(FIELD_ENTITY, b);
		return this.mSQLiteDatabase.update(TABLE_NAME, contentValues, FIELD_ID
				+ "=" + doctorpatientData.getId() + " ", null) > 0;
	}

	public boolean UpdateStateToSynced(int id) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_STATE, State.SYNCED);
		return this.mSQLiteDatabase.update(TABLE_NAME, contentValues, FIELD_ID
				+ "=" + id + " ", null) > 0;
	}

	public List<DoctorPatientEntity> FetchUnSyncDoctorPatients() {
		// Rows in every state except State.SYNCED match.
		Cursor cursor = this.mSQLiteDatabase.query(TABLE_NAME, null, FIELD_STATE
				+ "!=" + State.SYNCED, null, null, null, null);
		return getDoctorPatientEntity(cursor);
	}
	
	public List<DoctorPatientEntity> FetchAllDoctorPatients() {
		Cursor cursor = this.mSQLiteDatabase.query(TABLE_NAME, null, null, null, null,
				null, null);
		return getDoctorPatientEntity(cursor);
	}

	/**
	 * Unlike the blood-pressure and document DAOs, this removes the row at once whatever its
	 * state, so a deleted link never shows up as an unsynced row.
	 */
	public boolean deleteDoctorPatientData(
			DoctorPatientEntity doctorPatientData) {
		return this.mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID
				+ "=" + doctorPatientData.getId() + " ", null) > 0;
	}
	
	/**
	 * Passes no where clause, so every row in the table is removed.
	 */
	public boolean deleteAllDoctorPatients(){
		return this.mSQLiteDatabase.delete(TABLE_NAME, null, null) > 0;
	}
	
	private List<DoctorPatientEntity> getDoctorPatientEntity(Cursor cursor) {
		List<DoctorPatientEntity> resultList = new ArrayList<DoctorPatientEntity>();
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int bpID = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
					int bpState = cursor.getInt(cursor
							.getColumnIndex(FIELD_STATE));
					// Each blob is decoded row by row. A row with a null blob makes
					// Bytes2DoctorPatient throw on bytes.length, and the finally still closes the
					// cursor.
					byte[] bytes = cursor.getBlob(cursor.getColumnIndex(FIELD_ENTITY));					
					DoctorPatient doctorPatient = Bytes2DoctorPatient(bytes);
					// The constructor takes id, state and object in that order.
					DoctorPatientEntity oDoctorPatientEntity = new DoctorPatientEntity(
							bpID, 
							bpState,
							doctorPatient);
					resultList.add(oDoctorPatientEntity);
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
		}
		return resultList;
	}
}
