/*
 * Stores calendar events as a Parcel-serialized blob next to an integer sync state. Inserts and
 * updates serialize through CalendarEvent2Bytes, and every read goes through getEventEntity, which
 * deserializes each blob with Bytes2CalendarEvent. deleteEventData removes rows in state CREATED
 * or DELETED outright but only marks other rows DELETED. FetchUnSyncEvents returns every row whose
 * state is not SYNCED, so it still yields those marked rows. SyncEventEntity rewrites only the
 * blob, and UpdateStateToSynced only the state.
 */
package com.quarator.emr.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.quarator.emr.android.common.dao.entity.EventEntity;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

public class EventDao extends BaseDao {
	protected static final String TAG = "EventDao";
	public static final String TABLE_NAME = "Event";
	public static final String FIELD_ID = "id";
	public static final String FIELD_STATE = "state";
	public static final String FIELD_ENTITY = "entity";
	
	public EventDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}
	
	/**
	 * writeValue records a type tag before the object's own data, which lets readValue rebuild it
	 * later. The array returned by marshall stays usable after the parcel is recycled.
	 */
	public byte[] CalendarEvent2Bytes(CalendarEvent Event) {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeValue(Event);
			return parcel.marshall();
		} finally {
			parcel.recycle();
		}
	}
	
	public CalendarEvent Bytes2CalendarEvent(byte[] bt) {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bt, 0, bt.length);
			// unmarshall leaves the read position at the end of the data. Without the reset,
			// readValue would start past the last byte.
			parcel.setDataPosition(0);// This is extremely important!
			// CalendarEvent's class loader is passed so the type tag written by writeValue can be
			// resolved to that class.
			return (CalendarEvent) parcel.readValue(CalendarEvent.class.getClassLoader());
		} finally {
			parcel.recycle();
		}
	}
	
	public long insertEvent(EventEntity eventData){
		ContentValues values = new ContentValues(); 
		values.put(FIELD_STATE, eventData.getState());
		values.put(FIELD_ENTITY, CalendarEvent2Bytes(eventData.getEvent()));
		return mSQLiteDatabase.insert(TABLE_NAME, FIELD_ID, values);
	}
	
	public boolean updateEventData(EventEntity eventData) {
		ContentValues values = new ContentValues(); 
		values.put(FIELD_STATE, eventData.getState());
		values.put(FIELD_ENTITY, CalendarEvent2Bytes(eventData.getEvent()));
		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "=" + eventData.getId() + " ", null) > 0;
	}
		
	public List<EventEntity> FetchAllEvents() {
		Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		return getEventEntity(cursor);
	}

	public boolean deleteEventData(EventEntity eventData) {
		boolean isSuccess = false;
		// Rows in CREATED or DELETED are deleted physically; any other state is rewritten to
		// DELETED and the row stays. Example: a SYNCED event becomes DELETED and then shows up in
		// FetchUnSyncEvents.
		if (eventData.getState() == State.CREATED || eventData.getState() == State.DELETED) {
			isSuccess = mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID + "=" + eventData.getId() + " ", null) > 0;
		} else {
			ContentValues values = new ContentValues();
			values.put(FIELD_STATE, State.DELETED);
			isSuccess = mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "=" + eventData.getId() + " ", null) > 0;
		}
		return isSuccess;
	}

	/**
	 * remove data from database
	 * @param eventData
	 * @return true if a row was deleted
	 */
	public boolean removeEventData(EventEntity eventData) {
		return mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID + "=" + eventData.getId() + " ", null) > 0;
	}
	
	/**
	 * 同步后对数据进行全量更新
	 * @param eventData
	 * @return true if a row was updated
	 */
	public boolean SyncEventEntity(EventEntity eventData) {
		ContentValues values = new ContentValues(); 
		// Only the blob is replaced; the state column keeps its current value.
		values.put(FIELD_ENTITY, CalendarEvent2Bytes(eventData.getEvent()));
		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "=" + eventData.getId() + " ", null) > 0;
	}
	
	/**
	 * 设置同步状态
	 * @return true if a row was updated
	 */
	public boolean UpdateStateToSynced(int id) {
		ContentValues values = new ContentValues(); 
		// Takes a raw row id rather than an entity.
		values.put(FIELD_STATE, State.SYNCED);
		return mSQLiteDatabase.update(TABLE_NAME, values, FIELD_ID + "=" + id + " ", null) > 0;
	}

	/**
	 * 获取未同步的更新
	 * @return the events whose state is not synced
	 */
	public List<EventEntity> FetchUnSyncEvents() {
		// The SYNCED constant is concatenated into the where clause, so soft-deleted rows are
		// included in the result.
		Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, FIELD_STATE + "!=" + State.SYNCED, null, null, null, null);
		return getEventEntity(cursor);
	}
	
	private List<EventEntity> getEventEntity(Cursor cursor) {
		List<EventEntity> eventList = new ArrayList<EventEntity>();
		if (cursor != null) {
			try {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
					int state = cursor.getInt(cursor.getColumnIndex(FIELD_STATE));
					byte[] entity = cursor.getBlob(cursor.getColumnIndex(FIELD_ENTITY));
					// getBlob returns the bytes written by CalendarEvent2Bytes, which are turned
					// back into a CalendarEvent here.
					eventList.add(new EventEntity(id, state, Bytes2CalendarEvent(entity)));
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
		}

		return eventList;
	}
}
