/*
 * Keeps full patient profiles in the Patient table as a Parcel blob plus an integer sync state.
 * Writes serialize through PatientProfileFull2Bytes, and reads deserialize each row in
 * getPatientEntity. deletePatientData drops CREATED or DELETED rows outright and marks other rows
 * DELETED. FetchUnSyncPatients returns every row not in SYNCED, so it still returns the marked
 * rows. SyncPatientProfileFull replaces only the blob, and UpdateStateToSynced only the state.
 */
package com.quarator.emr.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.quarator.emr.android.common.dao.entity.PatientEntity;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.PatientFull;

import java.util.ArrayList;
import java.util.List;

public class PatientDao extends BaseDao {
	protected static final String TAG = "PatientDao";
	
	public static final String TABLE_NAME = "Patient";
	public static final String FIELD_ID = "id";
	public static final String FIELD_STATE = "state";
	public static final String FIELD_ENTITY = "entity";
	
	public PatientDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}
	
	/**
	 * writeValue stores a type tag ahead of the data. The array returned by marshall outlives the
	 * recycled parcel.
	 */
	public byte[] PatientProfileFull2Bytes(PatientFull Patient) {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeValue(Patient);
			return parcel.marshall();
		} finally {
			parcel.recycle();
		}
	}
	
	public PatientFull Bytes2PatientProfileFull(byte[] bt) {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bt, 0, bt.length);
			// After unmarshall the position sits at the end of the data, so it must be rewound
			// before readValue.
			parcel.setDataPosition(0);// This is extremely important!
			// The class loader lets readValue resolve the stored type tag to PatientFull.
			return (PatientFull) parcel.readValue(PatientFull.class.getClassLoader());
		} finally {
			parcel.recycle();
		}
	}
	
	/**
	 * No id is supplied, so SQLite assigns one. The return is the new row id, or -1 on failure.
	 */
	public long insertPatient(PatientEntity PatientData){
		ContentValues values = new ContentValues(); 
		values.put(FIELD_STATE, PatientData.getState());
		values.put(FIELD_ENTITY, PatientProfileFull2Bytes(PatientData.getPatient()));
		return mSQLiteDatabase.insert(TABLE_NAME, FIELD_ID, values);
	}
	
	public boolean updatePatientData(PatientEntity patientData) {
		ContentValues values = new ContentValues(); 
		values.put(FIELD_STATE, patientData.getState());
		values.put(FIELD_ENTITY, PatientProfileFull2Bytes(patientData.getPatient()));
		// Returns true only when a row with this id existed.
		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "=" + patientData.getId() + " ", null) > 0;
	}
	
	/**
	 * 用后台同步的数据覆盖本地数据
	 * @param patientData
	 * @return true if a row was updated
	 */
	public boolean SyncPatientProfileFull(PatientEntity patientData) {
		ContentValues values = new ContentValues(); 
		// The state column is left unchanged; only the serialized profile is overwritten.
		values.put(FIELD_ENTITY, PatientProfileFull2Bytes(patientData.getPatient()));
		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "=" + patientData.getId() + " ", null) > 0;
	}
	
	/**
	 * 设置同步状态
	 * @return true if a row was updated
	 */
	public boolean UpdateStateToSynced(int id) {
		ContentValues values = new ContentValues(); 
		values.put(FIELD_STATE, State.SYNCED);
		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "=" + id + " ", null) > 0;
	}
	
	/**
	 * 获取未同步的更新
	 * @return the patients whose state is not synced
	 */
	public List<PatientEntity> FetchUnSyncPatients() {
		// Soft-deleted rows carry state DELETED and are therefore included.
		Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, FIELD_STATE + "!=" + State.SYNCED, null, null, null, null);
		return getPatientEntity(cursor);
	}
	
	public List<PatientEntity> FetchAllPatients() {
		// Returns every row, including soft-deleted ones.
		Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		return getPatientEntity(cursor);
	}

	
	public boolean deletePatientData(PatientEntity PatientData) {
		boolean isSuccess = false;
		// A SYNCED profile is kept with state DELETED, while a CREATED one is removed at once.
		if (PatientData.getState() == State.CREATED || PatientData.getState() == State.DELETED) {
			isSuccess = mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID + "=" + PatientData.getId() + " ", null) > 0;
		} else {
			ContentValues values = new ContentValues();
			values.put(FIELD_STATE, State.DELETED);
			isSuccess = mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "=" + PatientData.getId() + " ", null) > 0;
		}
		return isSuccess;
	}
	
	/**
	 * Reads each row's id, state and blob, and deserializes the blob into a PatientFull. An empty
	 * cursor yields an empty list, and the cursor is closed in every case.
	 */
	private List<PatientEntity> getPatientEntity(Cursor cursor) {
		List<PatientEntity> PatientList = new ArrayList<PatientEntity>();
		if (cursor != null) {
			try {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
					int state = cursor.getInt(cursor.getColumnIndex(FIELD_STATE));
					byte[] entity = cursor.getBlob(cursor.getColumnIndex(FIELD_ENTITY));
					PatientList.add(new PatientEntity(id, state, Bytes2PatientProfileFull(entity)));
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
		}

		return PatientList;
	}
}
