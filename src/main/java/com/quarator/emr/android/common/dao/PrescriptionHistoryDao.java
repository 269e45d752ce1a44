/*
 * Stores DrugAlarmEntity values as plain columns of the PrescriptionHistory table, with no blob
 * and no sync state. The entity's alarm time goes into takeTime, and getPrescriptionHistoryEntity
 * reads each row back into a new DrugAlarmEntity. Updates and deletes match rows by the entity's
 * id only.
 */
package com.quarator.emr.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarator.emr.android.common.dao.entity.DrugAlarmEntity;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionHistoryDao extends BaseDao {
	protected static final String TAG = "PrescriptionHistoryDao";

	public PrescriptionHistoryDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}

	public static final String TABLE_NAME = "PrescriptionHistory";

	/**
	 * 服药记录id
	 */
	public static final String FIELD_ID = "id";

	/**
	 * 药品名称
	 */
	public static final String FIELD_DRUGNAME = "DrugName";

	/**
	 * 服药时间
	 */
	public static final String FIELD_TT = "takeTime";

	/**
	 * 药物数量
	 */
	public static final String FIELD_AMOUNT = "Amount";

	/**
	 * 药物单位
	 */
	public static final String FIELD_UNIT = "Unit";

	public long insertPrescriptionHistory(DrugAlarmEntity da) {
		ContentValues values = new ContentValues();
		values.put(FIELD_DRUGNAME, da.getDrugName());
		values.put(FIELD_TT, da.getAlarmTime());
		values.put(FIELD_AMOUNT, da.getAmount());
		values.put(FIELD_UNIT, da.getUnit());
		// Returns the new row id, or -1 if the insert fails.
		return mSQLiteDatabase.insert(TABLE_NAME, FIELD_ID, values);
	}

	public boolean updatePrescriptionHistoryData(DrugAlarmEntity da) {
		ContentValues values = new ContentValues();
		values.put(FIELD_DRUGNAME, da.getDrugName());
		values.put(FIELD_TT, da.getAlarmTime());
		values.put(FIELD_AMOUNT, da.getAmount());
		values.put(FIELD_UNIT, da.getUnit());

		// True only when a row with the entity's id exists and is changed; an unknown id gives
		// false.
		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "="
				+ da.getId() + " ", null) > 0;
	}

	public List<DrugAlarmEntity> FetchAllDrugAlarms() {
		return getPrescriptionHistoryEntity(mSQLiteDatabase.query(TABLE_NAME,
				null, null, null, null, null, null));
	}

	public boolean deletePrescriptionHistory(DrugAlarmEntity da) {
		boolean result = false;
		// Issues the same DELETE by id as removePrescriptionHistoryData. The table has no state
		// column, so no DELETED marker is kept.
		result = mSQLiteDatabase.delete(TABLE_NAME,
				FIELD_ID + "=" + da.getId() + " ", null) > 0;
		return result;
	}

	public boolean removePrescriptionHistoryData(DrugAlarmEntity da) {
		return mSQLiteDatabase.delete(TABLE_NAME,
				FIELD_ID + "=" + da.getId() + " ", null) > 0;
	}

	/**
	 * 
	 * @功能描述 : 获取DrugAlarmEntity列表
	 * @param cursor
	 * @return
	 */
	private List<DrugAlarmEntity> getPrescriptionHistoryEntity(Cursor cursor) {
		List<DrugAlarmEntity> resultList = new ArrayList<DrugAlarmEntity>();
		// The cursor is consumed and closed in finally. A null or empty cursor yields an empty
		// list.
		if (cursor != null) {
			try {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					int colId = cursor.getColumnIndex(FIELD_ID);
					int colDrugName = cursor.getColumnIndex(FIELD_DRUGNAME);
					int colTakeTime = cursor.getColumnIndex(FIELD_TT);
					int colAmount = cursor.getColumnIndex(FIELD_AMOUNT);
					int colUnit = cursor.getColumnIndex(FIELD_UNIT);

					// Columns are read by name with fixed types: takeTime as long, Amount as
					// float, and DrugName and Unit as strings. For example, a stored amount of 0.5
					// comes back as 0.5f.
					resultList.add(new DrugAlarmEntity(cursor.getInt(colId),
							cursor.getString(colDrugName),
							cursor.getLong(colTakeTime),
							cursor.getFloat(colAmount), cursor
									.getString(colUnit)));

				}
			} finally {
				cursor.close();
			}
		}

		return resultList;

	}
}
