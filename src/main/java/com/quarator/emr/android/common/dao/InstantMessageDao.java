/*
 * Stores chat messages in the InstantMessage table. Recipient, server id, creation time, file
 * paths and state are plain columns, and the whole message is kept as Gson JSON bytes. Single-row
 * lookups by server id or local id return the first match or null. SearchInstantMessage pages one
 * recipient's messages inside a time window, newest first, and SearchAllImageMessages lists those
 * with a file path, oldest first. All reads go through getInstantMessageEntityList, which decodes
 * each blob with Bytes2InstantMessage. Deletion is physical by recipient or local id, and soft by
 * server id, where the row is kept with state DELETED.
 */
package com.quarator.emr.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarator.emr.android.common.dao.entity.InstantMessageEntity;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.InstantMessage;
import com.quarator.emr.android.common.util.Utils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class InstantMessageDao extends BaseDao {
	
	protected static final String TAG = "InstantMessageDao";
	
	public static final String TABLE_NAME = "InstantMessage";
	public static final String FIELD_ID = "id";
	public static final String FIELD_STATE = "state";
	public static final String FIELD_TO = "to_user_id";
	public static final String FIELD_SERVER_ID = "server_id";
	public static final String FIELD_CREATETIME = "createtime";
	public static final String FIELD_FILE_PATH = "file_path";
	public static final String FIELD_THUM_FILE_PATH = "thum_file_path";
	public static final String FIELD_ENTITY = "entity";
	
	public InstantMessageDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}
	
	/**
	 * getBytes() uses the platform default charset, which on Android is UTF-8, the same charset
	 * Bytes2InstantMessage decodes with.
	 */
	public byte[] InstantMessage2Bytes(InstantMessage im) {
		Gson gson = new Gson();
		String jsonStr = gson.toJson(im);
		return jsonStr.getBytes();
	}
	
	/**
	 * The catch covers only the charset lookup. A Gson parse error is not caught and reaches the
	 * caller.
	 */
	public InstantMessage Bytes2InstantMessage(byte[] bt) {
		InstantMessage result = null;
		try {
			String jsonStr = new String(bt,"UTF-8");
			Gson gson = new Gson();
			result =  gson.fromJson(jsonStr, InstantMessage.class);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	/**
	 * The id is left to SQLite. server_id and createtime are NOT NULL in the schema, so the insert
	 * returns -1 if either value put is null.
	 */
	public long insertInstantMessage(InstantMessageEntity messageData) {
		ContentValues values = new ContentValues();
		values.put(FIELD_STATE, messageData.getState());
		values.put(FIELD_CREATETIME, messageData.getCreateTime());
		values.put(FIELD_FILE_PATH, messageData.getFilePath());
		values.put(FIELD_SERVER_ID, messageData.getServerId());
		values.put(FIELD_THUM_FILE_PATH, messageData.getThumFilePath());
		values.put(FIELD_TO, messageData.getTo());
		values.put(FIELD_ENTITY, InstantMessage2Bytes(messageData.getInstantMessage()));
		return mSQLiteDatabase.insert(TABLE_NAME, FIELD_ID, values);
	}
	
	public InstantMessageEntity getInstantMessageByServerId(long serverId) {
		// The value is bound through a ? placeholder as a string argument rather than concatenated
		// into the SQL.
		String whereStr = " "+FIELD_SERVER_ID+"=? ";
		String[] whereArgs = new String[]{Utils.long2str(serverId)};
		Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, whereStr,
				whereArgs, null, null, null);
		List<InstantMessageEntity> messageDataList = getInstantMessageEntityList(cursor);
		// When several rows share a server id, only the first one the query returns is used. With
		// no match the result is null.
		if (messageDataList.size() > 0)
			return messageDataList.get(0);
		return null;
	}
	
	public InstantMessageEntity getInstantMessageById(int localId) {
		String whereStr = " "+FIELD_ID+"=? ";
		String[] whereArgs = new String[]{Utils.int2str(localId)};
		Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, whereStr,
				whereArgs, null, null, null);
		List<InstantMessageEntity> messageDataList = getInstantMessageEntityList(cursor);
		if (messageDataList.size() > 0)
			return messageDataList.get(0);
		return null;
	}
	
	public boolean updateInstantMessageData(InstantMessageEntity messageData) {
		ContentValues values = new ContentValues();
		values.put(FIELD_STATE, messageData.getState());
		values.put(FIELD_CREATETIME, messageData.getCreateTime());
		values.put(FIELD_FILE_PATH, messageData.getFilePath());
		values.put(FIELD_SERVER_ID, messageData.getServerId());
		values.put(FIELD_THUM_FILE_PATH, messageData.getThumFilePath());
		values.put(FIELD_TO, messageData.getTo());
		values.put(FIELD_ENTITY, InstantMessage2Bytes(messageData.getInstantMessage()));
		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "=" + messageData.getId() + " ", null) > 0;
	}
	
	/**
	 * Selects one recipient's messages with from <= createtime < to, newest first, at most count
	 * rows starting at offset 0. Example: from=1000, to=2000, count=20 returns up to 20 rows timed
	 * 1000..1999, latest first. A message at exactly 2000 falls into the next window. The
	 * createtime index backs this filter and ordering.
	 */
	public List<InstantMessageEntity> SearchInstantMessage(int count, long from,long to,long to_user_id){
		String sql = "select * from InstantMessage where "+FIELD_CREATETIME+">=? and "
				+FIELD_CREATETIME+"<? and "+FIELD_TO+"=? order by "+FIELD_CREATETIME+" desc limit 0,?";
		String[] str = new String[]{Utils.long2str(from),Utils.long2str(to), Utils.long2str(to_user_id),Utils.int2str(count)};
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, str);
		return getInstantMessageEntityList(cursor);
	}
	
	public List<InstantMessageEntity> SearchAllImageMessages(long to_user_id){
		// file_path<>'' also drops rows whose file_path is NULL, since a comparison with NULL is
		// never true. Rows in state 3 are left out as well.
		String sql = "select * from "+TABLE_NAME+" where "+FIELD_FILE_PATH+"<>'' and "+FIELD_STATE+"<>3"
					+" and "+FIELD_TO+"=? order by "+FIELD_CREATETIME + " asc";
		String[] str = new String[]{Utils.long2str(to_user_id)};
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, str);
		return getInstantMessageEntityList(cursor);
	}

	public boolean deleteInstantMessageByToUserId(Long to_user_id) {
		String[] str = new String[]{Utils.long2str(to_user_id)};
		// Physical delete of every message for that recipient; returns true if any row was
		// removed.
		return mSQLiteDatabase.delete(TABLE_NAME, FIELD_TO + "=?",str) > 0;
	}
	
	/**
	 * Soft delete: rows with this server id remain with state DELETED, so the single-row lookups
	 * still find them.
	 */
	public boolean deleteInstantMessageData(Long server_id) {
		boolean isSuccess = false;
		ContentValues values = new ContentValues();
		values.put(FIELD_STATE, State.DELETED);
		isSuccess = mSQLiteDatabase.update(TABLE_NAME, values, FIELD_SERVER_ID + "=" + server_id + " ", null) > 0;
		return isSuccess;
	}

	/**
	 * remove data from database
	 * @param messageData
	 * @return true if a row was deleted
	 */
	public boolean removeInstantMessageData(InstantMessageEntity messageData) {
		// Physical delete by local id, whatever the row's state.
		return mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID + "=" + messageData.getId() + " ", null) > 0;
	}
	
	/**
	 * An empty result leaves the cursor after the last row, giving an empty list. Column indexes
	 * are looked up again on every row, and the finally block always closes the cursor.
	 */
	private List<InstantMessageEntity> getInstantMessageEntityList(Cursor cursor) {
		List<InstantMessageEntity> messageDataList = new ArrayList<InstantMessageEntity>();
		if (cursor != null) {
			try {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
					int state = cursor.getInt(cursor.getColumnIndex(FIELD_STATE));
					long server_id = cursor.getLong(cursor.getColumnIndex(FIELD_SERVER_ID));
					long createTime = cursor.getLong(cursor.getColumnIndex(FIELD_CREATETIME));
					long to = cursor.getLong(cursor.getColumnIndex(FIELD_TO));
					String file_path  = cursor.getString(cursor.getColumnIndex(FIELD_FILE_PATH));
					String thum_file_path  = cursor.getString(cursor.getColumnIndex(FIELD_THUM_FILE_PATH));
					byte[] entity = cursor.getBlob(cursor.getColumnIndex(FIELD_ENTITY));
					InstantMessageEntity messageEntity = new InstantMessageEntity(id,
							state,
							server_id,
							createTime,
							file_path,
							thum_file_path,
							to, 
							Bytes2InstantMessage(entity));
					messageDataList.add(messageEntity);
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
		}
		return messageDataList;
	}
}
