/*
 * Keeps blood-pressure readings in the bloodpressure table, one row per reading. Each row holds
 * the BloodPressure object as an Android Parcel byte blob, next to its local patient id and a sync
 * state. Every write marshals the object through BloodPressure2Bytes, and every read unmarshals it
 * through Bytes2BloodPressure inside getBloodPressureEntity. The state column drives syncing:
 * FetchUnSyncBloodPressures selects rows whose state is anything but State.SYNCED,
 * SyncBloodPressureEntity rewrites only the blob, and UpdateStateToSynced marks a row as done.
 * deleteBloodPressureData either removes a row or flags it for deletion, depending on its state.
 */
package com.quarator.emr.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.quarator.emr.android.common.dao.entity.BloodPressureEntity;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.BloodPressure;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureDao extends BaseDao {

	protected static final String TAG = "BloodPressureDao";
	
	public static final String TABLE_NAME = "bloodpressure";

	public static final String FIELD_ID = "id";
	public static final String FIELD_STATE = "state";
	public static final String FIELD_ENTITY = "entity";
	public static final String FIELD_PATIENT_ID = "loc_patient_id";

	public BloodPressureDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}
	
	/**
	 * writeValue records a type tag ahead of the object, which is why the reader uses readValue
	 * with a class loader rather than a typed read. The parcel is recycled in finally, so only the
	 * returned byte array outlives the call.
	 */
	public byte[] BloodPressure2Bytes(BloodPressure bloodPressure){
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeValue(bloodPressure);
			return parcel.marshall();
		} finally {
			parcel.recycle();
		}
	}
	
	public BloodPressure Bytes2BloodPressure(byte[] bytes){
		Parcel parcel = Parcel.obtain();
		try {
			// unmarshall leaves the read position at the end of the data, so it is reset to 0
			// before readValue; without the reset the read would find nothing.
			parcel.unmarshall(bytes, 0, bytes.length);
			parcel.setDataPosition(0);
			return (BloodPressure) parcel
					.readValue(BloodPressure.class.getClassLoader());
		} finally {
			parcel.recycle();
		}
	}

	public long insertBloodPressure(BloodPressureEntity bloodPressureData) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(FIELD_STATE, bloodPressureData.getState());
		initialValues.put(FIELD_PATIENT_ID, bloodPressureData.getLocalPatientId());
		
		// The whole reading is stored as one blob, so if the BloodPressure parcel layout changes,
		// rows written with the old layout can no longer be read back.
		byte[] b = BloodPressure2Bytes(bloodPressureData.getBloodPressure());
		initialValues.put(FIELD_ENTITY, b);
		
		return this.mSQLiteDatabase.insert(TABLE_NAME, FIELD_ID, initialValues);
	}

	public boolean updateBloodPressureData(BloodPressureEntity bloodPressureData) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_STATE, bloodPressureData.getState());
		contentValues.put(FIELD_PATIENT_ID, bloodPressureData
				.getLocalPatientId());
		
		byte[] b = BloodPressure2Bytes(bloodPressureData.getBloodPressure());
		contentValues.put(FIELD_ENTITY, b);
		
		// update returns the number of rows changed, so true means a row with this id existed.
		return this.mSQLiteDatabase.update(TABLE_NAME, contentValues, FIELD_ID
				+ "=" + bloodPressureData.getId() + " ", null) > 0;
	}

	public List<BloodPressureEntity> FetchAllBloodPressures() {
		Cursor cursor = this.mSQLiteDatabase.query(BloodPressureDao.TABLE_NAME, null, null, null, null,
				null, null);
		return getBloodPressureEntity(cursor);
	}

	// Rows that were never synced (or already marked deleted) are removed; others are marked deleted.
	public boolean deleteBloodPressureData(
			BloodPressureEntity bloodPressureData) {
		if (bloodPressureData.getState() == State.CREATED || bloodPressureData.getState() == State.DELETED) {
			return this.mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID + "="+ bloodPressureData.getId() + " ", null) > 0;
		}
		else {
			ContentValues contentValues = new ContentValues();
			// A row that is not removed keeps its id but gets state DELETED.
			// FetchUnSyncBloodPressures selects every state other than SYNCED, so it still returns
			// this row.
			contentValues.put(FIELD_STATE, State.DELETED);
			return this.mSQLiteDatabase.update(TABLE_NAME, contentValues,
					FIELD_ID + "=" + bloodPressureData.getId() + " ", null) > 0;
		}
	}
	/**
	 * Deletes the row outright whatever its state, unlike deleteBloodPressureData, which may only
	 * flag it.
	 */
	public boolean removeBloodPressureData(
			BloodPressureEntity bloodPressureData) {
		return this.mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID
				+ "=" + bloodPressureData.getId() + " ", null) > 0;
	}
	/**
	 * Rewrites only the entity blob and leaves state and patient id untouched. The row therefore
	 * still counts as unsynced until UpdateStateToSynced is called for its id.
	 */
	public boolean SyncBloodPressureEntity(BloodPressureEntity bloodPressureData) {
		ContentValues contentValues = new ContentValues();
		byte[] b = BloodPressure2Bytes(bloodPressureData.getBloodPressure());
		contentValues.put(FIELD_ENTITY, b);
		return this.mSQLiteDatabase.update(TABLE_NAME, contentValues, FIELD_ID
				+ "=" + bloodPressureData.getId() + " ", null) > 0;
	}

	public boolean UpdateStateToSynced(int id) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_STATE, State.SYNCED);
		return this.mSQLiteDatabase.update(TABLE_NAME, contentValues, FIELD_ID
				+ "=" + id + " ", null) > 0;
	}

	public List<BloodPressureEntity> FetchUnSyncBloodPressures() {
		// The filter is built from the value of State.SYNCED, so rows in every other state are
		// returned, including those flagged deleted.
		Cursor cursor = this.mSQLiteDatabase.query(BloodPressureDao.TABLE_NAME, null, FIELD_STATE
				+ "!=" + State.SYNCED, null, null, null, null);
		return getBloodPressureEntity(cursor);
	}
	
	private List<BloodPressureEntity> getBloodPressureEntity(Cursor cursor) {
		List<BloodPressureEntity> resultList = new ArrayList<BloodPressureEntity>();
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int bpID = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
					int bpState = cursor.getInt(cursor
							.getColumnIndex(FIELD_STATE));
					int bpPatientId = cursor.getInt(cursor.getColumnIndex(FIELD_PATIENT_ID));
					byte[] bytes = cursor.getBlob(cursor.getColumnIndex(FIELD_ENTITY));
					
					BloodPressure bloodPressure = Bytes2BloodPressure(bytes);
					
					// The constructor takes id, patient id, state and object, which is not the
					// order the columns were read in.
					BloodPressureEntity oBloodPressureData = new BloodPressureEntity(
							bpID, 
							bpPatientId, 
							bpState, 
							bloodPressure);
					resultList.add(oBloodPressureData);
					cursor.moveToNext();
				}
			} finally {
				// Closed in finally, so a decode that throws part way through the loop does not
				// leave the cursor open.
				cursor.close();
			}
		}
		return resultList;
	}
}
