/*
 * Maps PrescriptionEntity objects to rows of the prescription table. Prescription2Bytes flattens
 * the Prescription payload to a Parcel byte blob on every write, and Bytes2Prescription rebuilds
 * it for each row in getPrescriptionEntity. Each row's state column drives syncing:
 * deletePrescriptionData either deletes a row or marks it DELETED, FetchUnSyncPrescriptions
 * returns rows whose state differs from SYNCED, and UpdateStateToSynced takes a row out of that
 * set. Every row-targeted call matches on the id column alone, written into the where string.
 */
package com.quarator.emr.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.quarator.emr.android.common.dao.entity.PrescriptionEntity;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.Prescription;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionDao extends BaseDao {
	protected static final String TAG = "PrescriptionDao";

	public PrescriptionDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}

	public static final String TABLE_NAME = "prescription";

	/**
	 * 处方记录id
	 */
	public static final String FIELD_ID = "id";

	/**
	 * 处方所属的本地病人id
	 */
	public static final String FIELD_PATIENT_ID = "loc_patient_id";

	/**
	 * 处方记录状态
	 */
	public static final String FIELD_STATE = "state";

	/**
	 * 处方记录内容
	 */
	public static final String FIELD_ENTITY = "entity";

	/**
	 * Prescription对象转化为byte数组 功能描述
	 * 
	 * @param prescription
	 * @return
	 */
	public byte[] Prescription2Bytes(Prescription prescription) {
		// The finally block recycles the pooled parcel even if marshalling throws, so only the
		// returned byte array outlives the call.
		Parcel parcel = Parcel.obtain();
		try {
			// writeValue writes a type tag before the object, and readValue in Bytes2Prescription
			// relies on that tag to rebuild it.
			parcel.writeValue(prescription);
			return parcel.marshall();
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * 数组转化为Prescription 功能描述
	 * 
	 * @param bt
	 * @return
	 */
	public Prescription Bytes2Prescription(byte[] bt) {
		Parcel parcel = Parcel.obtain();
		try {
			// bt must be non-null, because its length is read before unmarshalling.
			parcel.unmarshall(bt, 0, bt.length);
			// unmarshall leaves the read position at the end of the copied data. Without rewinding
			// to 0, readValue would start past the payload.
			parcel.setDataPosition(0);
			return (Prescription) parcel.readValue(Prescription.class
					.getClassLoader());
		} finally {
			parcel.recycle();
		}
	}

	public long insertPrescription(PrescriptionEntity prescriptionData) {
		ContentValues values = new ContentValues();
		values.put(FIELD_STATE, prescriptionData.getState());
		values.put(FIELD_PATIENT_ID, prescriptionData.getLocalPatientId());
		values.put(FIELD_ENTITY,
				Prescription2Bytes(prescriptionData.getPrescription()));
		// Returns the new row id, or -1 when the insert fails.
		return mSQLiteDatabase.insert(TABLE_NAME, FIELD_ID, values);
	}

	public boolean updatePrescriptionData(PrescriptionEntity prescriptionData) {
		ContentValues values = new ContentValues();
		values.put(FIELD_STATE, prescriptionData.getState());
		values.put(FIELD_PATIENT_ID, prescriptionData.getLocalPatientId());
		values.put(FIELD_ENTITY,
				Prescription2Bytes(prescriptionData.getPrescription()));

		// Overwrites state, patient id and blob of the row with the entity's id. The result is
		// true only if at least one row changed, so an id not in the table gives false.
		return mSQLiteDatabase.update(
				TABLE_NAME,
				values,
				FIELD_ID + "=" + prescriptionData.getId() + " ",
				null) > 0;
	}

	public List<PrescriptionEntity> FetchAllPrescriptions() {
		return getPrescriptionEntity(mSQLiteDatabase.query(TABLE_NAME, null,
				null, null, null, null, null));
	}

	/***
	 * 根据处方数据从数据库删除
	 * 
	 * @param prescriptionData
	 * @return
	 */
	public boolean deletePrescriptionData(PrescriptionEntity prescriptionData) {
		boolean result = false;
		// Example: a CREATED row is removed by DELETE. A SYNCED row instead gets state DELETED and
		// stays, and FetchUnSyncPrescriptions keeps returning it until UpdateStateToSynced or
		// removePrescriptionData.
		if (prescriptionData.getState() == State.CREATED
				|| prescriptionData.getState() == State.DELETED) {
			result = mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID + "="
					+ prescriptionData.getId() + " ", null) > 0;
		} else {
			ContentValues values = new ContentValues();
			values.put(FIELD_STATE, State.DELETED);
			result = mSQLiteDatabase.update(
					TABLE_NAME,
					values,
					FIELD_ID + "=" + prescriptionData.getId() + " ",
					null) > 0;
		}
		return result;
	}

	public boolean removePrescriptionData(PrescriptionEntity prescriptionData) {
		// Deletes the row whatever its state, so no DELETED marker is left for
		// FetchUnSyncPrescriptions.
		return mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID + "="
				+ prescriptionData.getId() + " ", null) > 0;
	}

	/**
	 * 根据id保存PrescriptionEntity对象。 功能描述
	 * 
	 * @param prescriptionData
	 * @return
	 */
	public boolean SyncPrescriptionEntity(PrescriptionEntity prescriptionData) {
		// Only the blob is written; state and patient id keep their stored values.
		ContentValues values = new ContentValues();
		values.put(FIELD_ENTITY,
				Prescription2Bytes(prescriptionData.getPrescription()));

		return mSQLiteDatabase.update(
				TABLE_NAME,
				values,
				FIELD_ID + "=" + prescriptionData.getId() + " ",
				null) > 0;
	}

	/**
	 * 根据id,更新state=synced。 功能描述
	 * 
	 * @param id
	 * @return
	 */
	public boolean UpdateStateToSynced(int id) {
		ContentValues values = new ContentValues();
		values.put(FIELD_STATE, State.SYNCED);
		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "=" + id
				+ " ", null) > 0;
	}

	/**
	 * 功能描述： 获取状态为非同步的所有处方
	 * 
	 * @return List<PrescriptionEntity>
	 */
	public List<PrescriptionEntity> FetchUnSyncPrescriptions() {
		return getPrescriptionEntity(mSQLiteDatabase.query(TABLE_NAME, null,
				FIELD_STATE + "!=" + State.SYNCED, null, null, null, null));
	}

	/**
	 * 
	 * @功能描述 : 获取PrescriptionEntity列表
	 * @param cursor
	 * @return
	 */
	private List<PrescriptionEntity> getPrescriptionEntity(Cursor cursor) {
		List<PrescriptionEntity> resultList = new ArrayList<PrescriptionEntity>();
		// The cursor is consumed here and closed in finally, even if decoding a blob throws. An
		// empty cursor fails moveToFirst and is already after last, so the result is an empty
		// list.
		if (cursor != null) {
			try {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					int colId = cursor.getColumnIndex(FIELD_ID);
					int colState = cursor.getColumnIndex(FIELD_STATE);
					int colEntity = cursor.getColumnIndex(FIELD_ENTITY);
					int colPatientId = cursor.getColumnIndex(FIELD_PATIENT_ID);

					resultList.add(new PrescriptionEntity(cursor
							.getInt(colId), cursor.getInt(colPatientId), cursor.getInt(colState),
							Bytes2Prescription(cursor.getBlob(colEntity))));

				}
			} finally {
				cursor.close();
			}
		}

		return resultList;

	}
}
