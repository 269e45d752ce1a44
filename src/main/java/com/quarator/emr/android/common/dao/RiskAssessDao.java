/*
 * Stores RiskAssess results in the assessment table as Gson JSON bytes beside a sync state, with
 * no patient column. Writes serialize through RiskAssessResult2Bytes and reads rebuild through
 * Bytes2RiskAssessResult. GetLatestAssessmentEntity returns one row, while the fetch methods
 * return lists through getAssessmentEntityList. deleteAssessmentData, SyncAssessmentEntity,
 * UpdateStateToSynced and FetchUnSyncAssessments follow the same state-driven sync cycle:
 * non-SYNCED rows are returned for syncing until they are marked SYNCED.
 */
package com.quarator.emr.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarator.emr.android.common.assessment.RiskAssess;
import com.quarator.emr.android.common.dao.entity.RiskAssessEntity;
import com.quarator.emr.android.common.data.State;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RiskAssessDao extends BaseDao {
	protected static final String TAG = "AssessmentDao";

	public RiskAssessDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}

	public static final String TABLE_NAME = "assessment";

	/**
	 * 评估结果id
	 */
	public static final String FIELD_ID = "id";

	/**
	 * 评估结果状态
	 */
	public static final String FIELD_STATE = "state";

	/**
	 * 评估结果内容
	 */
	public static final String FIELD_ENTITY = "entity";

	/**
	 * assessment对象转化为byte数组 功能描述
	 * 
	 * @param assessment
	 * @return
	 */
	public byte[] RiskAssessResult2Bytes(RiskAssess assessment) {
		Gson gson = new Gson();
		// Gson serializes the object's fields to a JSON string, which getBytes then encodes with
		// the platform default charset.
		String s = gson.toJson(assessment);
		return s.getBytes();
	}

	/**
	 * 数组转化为Assessment 功能描述
	 * 
	 * @param bt
	 * @return
	 */
	public RiskAssess Bytes2RiskAssessResult(byte[] bt) {
		// result stays null only when building the UTF-8 string throws; the catch prints the trace
		// and returns null.
		RiskAssess result = null;
		try {
			String s = new String(bt, "UTF-8");
			Gson gson = new Gson();
			result = gson.fromJson(s, RiskAssess.class);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public long insertAssessment(RiskAssessEntity assessmentData) {
		ContentValues values = new ContentValues();
		values.put(FIELD_STATE, assessmentData.getState());
		values.put(FIELD_ENTITY,
				RiskAssessResult2Bytes(assessmentData.getRiskAssessData()));
		// Returns the new row id, or -1 on failure.
		return mSQLiteDatabase.insert(TABLE_NAME, FIELD_ID, values);
	}

	public boolean updateAssessmentData(RiskAssessEntity assessmentData) {
		ContentValues values = new ContentValues();
		values.put(FIELD_STATE, assessmentData.getState());
		values.put(FIELD_ENTITY,
				RiskAssessResult2Bytes(assessmentData.getRiskAssessData()));

		// True only if a row with the entity's id exists and is rewritten.
		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "="
				+ assessmentData.getId() + " ", null) > 0;
	}

	public List<RiskAssessEntity> FetchAllAssessments() {
		return getAssessmentEntityList(mSQLiteDatabase.query(TABLE_NAME, null,
				null, null, null, null, null));
	}

	/**
	 * 获取最新的一条评估数据。 功能描述
	 * 
	 * @return
	 */
	public RiskAssessEntity GetLatestAssessmentEntity() {
		// Example: with ids 3, 7 and 12, the subquery yields 12 and the outer query selects that
		// row. On an empty table max is NULL, no id equals it, and the method returns null.
		String sql = "select * from " + TABLE_NAME + " where " + FIELD_ID
				+ "=(select max(" + FIELD_ID + ") from " + TABLE_NAME + ")";
		return getAssessmentEntity(mSQLiteDatabase.rawQuery(sql, null));
	}

	/**
	 * 根据评估数据从数据库删除
	 * 
	 * @param assessmentData
	 * @return
	 */
	public boolean deleteAssessmentData(RiskAssessEntity assessmentData) {
		boolean result = false;
		// A CREATED or DELETED row is removed outright. Any other state, such as SYNCED, becomes
		// DELETED and stays visible to FetchUnSyncAssessments until UpdateStateToSynced or
		// removeAssessmentData.
		if (assessmentData.getState() == State.CREATED
				|| assessmentData.getState() == State.DELETED) {
			result = mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID + "="
					+ assessmentData.getId() + " ", null) > 0;
		} else {
			ContentValues values = new ContentValues();
			values.put(FIELD_STATE, State.DELETED);
			result = mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "="
					+ assessmentData.getId() + " ", null) > 0;
		}
		return result;
	}

	public boolean removeAssessmentData(RiskAssessEntity assessmentData) {
		// Deletes by id regardless of state, so no DELETED marker remains.
		return mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID + "="
				+ assessmentData.getId() + " ", null) > 0;
	}

	/**
	 * 根据id保存assessmentEntity对象。 功能描述
	 * 
	 * @param assessmentData
	 * @return
	 */
	public boolean SyncAssessmentEntity(RiskAssessEntity assessmentData) {
		ContentValues values = new ContentValues();
		// Replaces only the JSON blob; state is untouched, so the row keeps its sync status.
		values.put(FIELD_ENTITY,
				RiskAssessResult2Bytes(assessmentData.getRiskAssessData()));

		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "="
				+ assessmentData.getId() + " ", null) > 0;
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
		// Moves the row out of FetchUnSyncAssessments; false when no row has that id.
		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "=" + id
				+ " ", null) > 0;
	}

	/**
	 * 功能描述： 获取状态为非同步的所有评估结果
	 * 
	 * @return List<RiskAssessEntity>
	 */
	public List<RiskAssessEntity> FetchUnSyncAssessments() {
		// The literal condition state != SYNCED matches CREATED, DELETED and every other
		// non-SYNCED value.
		return getAssessmentEntityList(mSQLiteDatabase.query(TABLE_NAME, null,
				FIELD_STATE + "!=" + State.SYNCED, null, null, null, null));
	}

	/**
	 * 
	 * @功能描述 : 获取AssessmentEntity列表
	 * @param cursor
	 * @return
	 */
	private List<RiskAssessEntity> getAssessmentEntityList(Cursor cursor) {
		List<RiskAssessEntity> resultList = new ArrayList<RiskAssessEntity>();
		// The cursor is closed in finally, even if JSON decoding throws. An empty cursor gives an
		// empty list.
		if (cursor != null) {
			try {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					int colId = cursor.getColumnIndex(FIELD_ID);
					int colState = cursor.getColumnIndex(FIELD_STATE);
					int colEntity = cursor.getColumnIndex(FIELD_ENTITY);

					resultList.add(new RiskAssessEntity(cursor.getInt(colId),
							cursor.getInt(colState), Bytes2RiskAssessResult(cursor
									.getBlob(colEntity))));

				}
			} finally {
				cursor.close();
			}
		}

		return resultList;

	}

	/**
	 * 
	 * @功能描述 : 获取AssessmentEntity
	 * @param cursor
	 * @return
	 */
	private RiskAssessEntity getAssessmentEntity(Cursor cursor) {
		RiskAssessEntity result = null;
		if (cursor != null) {
			try {
				// Only the first row is read before the break, so a cursor with several rows still
				// yields one entity. A null or empty cursor leaves the result null.
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					int colId = cursor.getColumnIndex(FIELD_ID);
					int colState = cursor.getColumnIndex(FIELD_STATE);
					int colEntity = cursor.getColumnIndex(FIELD_ENTITY);
					result = new RiskAssessEntity(cursor.getInt(colId),
							cursor.getInt(colState), Bytes2RiskAssessResult(cursor
									.getBlob(colEntity)));
					break;
				}
			} finally {
				cursor.close();
			}
		}

		return result;
	}
}
