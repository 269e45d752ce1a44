/*
 * Persists RecordEntity objects in the Record table. The Record payload is stored as a Parcel byte
 * blob next to a local patient id and a sync state. Writes pass through Record2Bytes, reads pass
 * through getRecordEntity and Bytes2Record, and the state column separates rows that
 * FetchUnSyncRecords returns from those UpdateStateToSynced has marked SYNCED. Every update and
 * delete targets one row by an id spliced into the where string.
 */
package com.quarator.emr.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.quarator.emr.android.common.dao.entity.RecordEntity;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.Record;

import java.util.ArrayList;
import java.util.List;

public class RecordDao extends BaseDao {
	protected static final String TAG = "RecordDao";

	public RecordDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}

	public static final String TABLE_NAME = "Record";

	/**
	 * 记录id
	 */
	public static final String FIELD_ID = "id";

	/**
	 * 所属的本地病人id
	 */
	public static final String FIELD_PATIENT_ID = "loc_patient_id";

	/**
	 * 记录状态
	 */
	public static final String FIELD_STATE = "state";

	/**
	 * 记录内容
	 */
	public static final String FIELD_ENTITY = "entity";

	/**
	 * Record对象转化为byte数组 功能描述
	 * 
	 * @param Record
	 * @return
	 */
	public byte[] Record2Bytes(Record Record) {
		// The finally block returns the pooled parcel even when writeValue throws, so only the
		// marshalled copy survives.
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeValue(Record);
			return parcel.marshall();
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * 数组转化为Record 功能描述
	 * 
	 * @param bt
	 * @return
	 */
	public Record Bytes2Record(byte[] bt) {
		Parcel parcel = Parcel.obtain();
		try {
			// bt must be non-null, because its length is read first.
			parcel.unmarshall(bt, 0, bt.length);
			// The position is rewound because unmarshall leaves it at the end; reading from there
			// would find no value.
			parcel.setDataPosition(0);
			// The Record class loader lets readValue resolve the class named by the stored type
			// tag.
			return (Record) parcel.readValue(Record.class.getClassLoader());
		} finally {
			parcel.recycle();
		}
	}

	public long insertRecord(RecordEntity record) {
		ContentValues values = new ContentValues();
		values.put(FIELD_STATE, record.getState());
		values.put(FIELD_PATIENT_ID, record.getLocalPatientId());
		values.put(FIELD_ENTITY, Record2Bytes(record.getRecord()));
		// Returns the new row id, or -1 on failure.
		return mSQLiteDatabase.insert(TABLE_NAME, FIELD_ID, values);
	}

	public boolean updateRecordData(RecordEntity record) {
		ContentValues values = new ContentValues();
		values.put(FIELD_STATE, record.getState());
		values.put(FIELD_PATIENT_ID, record.getLocalPatientId());
		values.put(FIELD_ENTITY, Record2Bytes(record.getRecord()));

		// Rewrites all three data columns of the row with the entity's id; false if no such row
		// exists.
		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "="
				+ record.getId() + " ", null) > 0;
	}

	public List<RecordEntity> FetchAllRecords() {
		return getRecordEntity(mSQLiteDatabase.query(TABLE_NAME, null, null,
				null, null, null, null));
	}

	/**
	 * CREATED and DELETED rows are deleted physically. Other rows become DELETED tombstones, which
	 * FetchUnSyncRecords still returns.
	 */
	public boolean deleteRecordData(RecordEntity RecordData) {
		boolean result = false;
		if (RecordData.getState() == State.CREATED
				|| RecordData.getState() == State.DELETED) {
			result = mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID + "="
					+ RecordData.getId() + " ", null) > 0;
		} else {
			ContentValues values = new ContentValues();
			values.put(FIELD_STATE, State.DELETED);
			result = mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "="
					+ RecordData.getId() + " ", null) > 0;
		}
		return result;
	}

	/**
	 * 根据id保存RecordEntity对象。 功能描述
	 * 
	 * @param recordData
	 * @return
	 */
	public boolean SyncRecordEntity(RecordEntity recordData) {
		ContentValues values = new ContentValues();
		// Only the blob is replaced. The row keeps its state, so it stays in FetchUnSyncRecords
		// until UpdateStateToSynced runs.
		values.put(FIELD_ENTITY, Record2Bytes(recordData.getRecord()));

		return mSQLiteDatabase.update(TABLE_NAME, values,
				FIELD_ID + "=" + recordData.getId() + " ", null) > 0;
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
		// Example: UpdateStateToSynced(5) sets row 5 to SYNCED, and the next FetchUnSyncRecords no
		// longer returns it. It gives false when no row has id 5.
		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "=" + id
				+ " ", null) > 0;
	}

	/**
	 * 功能描述： 获取状态为非同步的所有记录
	 * 
	 * @return List<RecordEntity>
	 */
	public List<RecordEntity> FetchUnSyncRecords() {
		// The selection is built as literal SQL, state != SYNCED, so CREATED, DELETED and any
		// other non-SYNCED state all match.
		return getRecordEntity(mSQLiteDatabase.query(TABLE_NAME, null,
				FIELD_STATE + "!=" + State.SYNCED, null, null, null, null));
	}

	/**
	 * 
	 * @功能描述 : 获取RecordEntity列表
	 * @param cursor
	 * @return
	 */
	private List<RecordEntity> getRecordEntity(Cursor cursor) {
		List<RecordEntity> resultList = new ArrayList<RecordEntity>();
		// The helper closes the cursor in finally, so callers must not reuse it. An empty cursor
		// gives an empty list.
		if (cursor != null) {
			try {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					int colId = cursor.getColumnIndex(FIELD_ID);
					int colState = cursor.getColumnIndex(FIELD_STATE);
					int colPatientId = cursor
							.getColumnIndex(FIELD_PATIENT_ID);
					int colEntity = cursor.getColumnIndex(FIELD_ENTITY);

					resultList.add(new RecordEntity(cursor.getInt(colId),
							cursor.getInt(colPatientId), cursor
									.getInt(colState), Bytes2Record(cursor
									.getBlob(colEntity))));

				}
			} finally {
				cursor.close();
			}
		}

		return resultList;

	}
}
