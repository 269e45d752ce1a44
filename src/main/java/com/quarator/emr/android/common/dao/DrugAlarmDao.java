/*
 * Persists medication reminders as plain columns of the DrugAlarm table and reads them back as
 * DrugAlarmEntity objects. Each write copies the entity's getters into a ContentValues. Update and
 * delete match the row by the entity's id. Every read passes its cursor to getDrugAlarmEntity,
 * which builds the list and closes the cursor.
 */
package com.quarator.emr.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarator.emr.android.common.dao.entity.DrugAlarmEntity;

import java.util.ArrayList;
import java.util.List;

public class DrugAlarmDao extends BaseDao {
	protected static final String TAG = "DrugAlarmDao";
	
	public static final String TABLE_NAME = "DrugAlarm";
	public static final String FIELD_ID = "id";
	public static final String FIELD_DRUGNAME = "DrugName";
	public static final String FIELD_AT = "AlarmTime";
	public static final String FIELD_AMOUNT = "Amount";
	public static final String FIELD_UNIT = "Unit";
	public DrugAlarmDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}
	
	/**
	 * The id column is left out so SQLite assigns it. State is not written either, so the table
	 * default applies. Returns the new row id, or -1 when the insert fails.
	 */
	public long insertDrugAlarm(DrugAlarmEntity da){
		
		ContentValues values = new ContentValues(); 
		values.put(FIELD_DRUGNAME, da.getDrugName());
		values.put(FIELD_AT, da.getAlarmTime());
		values.put(FIELD_AMOUNT, da.getAmount());
		values.put(FIELD_UNIT, da.getUnit());
		return mSQLiteDatabase.insert(TABLE_NAME, FIELD_ID, values);
	}
	
	public boolean updateDrugAlarmData(DrugAlarmEntity da) {
		ContentValues values = new ContentValues(); 
		values.put(FIELD_DRUGNAME, da.getDrugName());
		values.put(FIELD_AT, da.getAlarmTime());
		values.put(FIELD_AMOUNT, da.getAmount());
		values.put(FIELD_UNIT, da.getUnit());
		// The id is concatenated into the where clause. The result is true only if at least one
		// row matched.
		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "=" + da.getId() + " ", null) > 0;
	}
	
	public List<DrugAlarmEntity> FetchAllDrugAlarms() {
		// Returns all columns of every row, in no defined order.
		Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		return getDrugAlarmEntity(cursor);
	}

	public boolean deleteDrugAlarm(DrugAlarmEntity da) {
		// Physical delete by id; returns false when no row has that id.
		return mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID + "=" + da.getId() + " ", null) > 0;
	}
	
	/**
	 * remove data from database
	 * @param da
	 * @return true if a row was deleted
	 */
	public boolean removeDrugAlarmData(DrugAlarmEntity da) {
		return mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID + "=" + da.getId() + " ", null) > 0;
	}
	/**
	 * On an empty result moveToFirst leaves the cursor past the end, so the loop never runs and an
	 * empty list is returned. The finally block closes the cursor even if a column read throws.
	 */
	private List<DrugAlarmEntity> getDrugAlarmEntity(Cursor cursor) {
		List<DrugAlarmEntity> dalist = new ArrayList<DrugAlarmEntity>();
		if (cursor != null) {
			try {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
					String dname = cursor.getString(cursor.getColumnIndex(FIELD_DRUGNAME));
					long at = cursor.getLong(cursor.getColumnIndex(FIELD_AT));
					float amount = cursor.getFloat(cursor.getColumnIndex(FIELD_AMOUNT));
					String unit = cursor.getString(cursor.getColumnIndex(FIELD_UNIT));
					dalist.add(new DrugAlarmEntity(id, dname, at, amount, unit));
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
		}
		return dalist;
	}
}
