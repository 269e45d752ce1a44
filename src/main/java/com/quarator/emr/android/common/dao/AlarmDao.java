/*
 * Stores alarm times in the Alarm table of the SQLite database passed in at construction, through
 * the mSQLiteDatabase field inherited from BaseDao. Writes send only AlarmTime in their
 * ContentValues, so SQLite assigns the id itself. Reads run a full-table query and turn each
 * cursor row into an AlarmEntity.
 */
package com.quarator.emr.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarator.emr.android.common.dao.entity.AlarmEntity;

import java.util.ArrayList;
import java.util.List;

public class AlarmDao extends BaseDao{
	protected static final String TAG = "AlarmDao";

	public static final String TABLE_NAME = "Alarm";
	public static final String FIELD_ID = "id";
	public static final String FIELD_AT = "AlarmTime";
	
	public AlarmDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}
	
	public long insertAlarm(AlarmEntity oAlarm){
		ContentValues initialValues = new ContentValues();
		initialValues.put(FIELD_AT, oAlarm.getAlarmTime());
		// Returns the new row id, or -1 if SQLite rejects the insert. FIELD_ID is passed as the
		// null-column hack, which SQLite uses only when the values are empty.
		return this.mSQLiteDatabase.insert(TABLE_NAME, FIELD_ID, initialValues);
	}
	
	public boolean updateAlarmData(AlarmEntity alarmData) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_AT, alarmData.getAlarmTime());
		// True when at least one row with the entity's id changed; an id that matches no row gives
		// false.
		return this.mSQLiteDatabase.update(TABLE_NAME, contentValues, FIELD_ID
				+ "=" + alarmData.getId() + " ", null) > 0;
	}
	
	public List<AlarmEntity> FetchAllAlarms() {
		Cursor cursor = this.mSQLiteDatabase.query(AlarmDao.TABLE_NAME, null, null, null, null,
				null, null);
		return getAlarmEntity(cursor);
	}
	
	public boolean deleteAlarm(AlarmEntity alarmEntity){
		return this.mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID
				+ "=" + alarmEntity.getId() + " ", null) > 0;
	}

	public boolean removeAlarmData(AlarmEntity alarmEntity) {
		return this.mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID
				+ "=" + alarmEntity.getId() + " ", null) > 0;
	}
	
	private List<AlarmEntity> getAlarmEntity(Cursor cursor){
		List<AlarmEntity> resultList = new ArrayList<AlarmEntity>();
		if (cursor != null) {
			try {
				// On an empty cursor, moveToFirst leaves it after the last row, so the loop is
				// skipped and an empty list is returned. The finally closes the cursor even if a
				// column read throws.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int bpID = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
					long bpAlarmTime = cursor.getLong(cursor.getColumnIndex(FIELD_AT));	
					
					AlarmEntity oAlarmData = new AlarmEntity(bpID, bpAlarmTime);
					resultList.add(oAlarmData);
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
		}
		return resultList;
	}
}
