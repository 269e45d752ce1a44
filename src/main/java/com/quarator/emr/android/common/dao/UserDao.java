/*
 * Keeps users in one table as an id, an integer sync state and the whole profile flattened to a
 * byte blob with Android's Parcel. Each profile write turns the profile into bytes through
 * UserProfileFull2Bytes, and every read goes through cursor2UserList, which rebuilds each profile
 * with Bytes2UserProfileFull. FetchUnSyncUsers picks rows whose state differs from State.SYNCED,
 * and UpdateStateToSynced sets that value on one row.
 */
package com.quarator.emr.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.quarator.emr.android.common.dao.entity.UserEntity;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据库
 */
public class UserDao extends BaseDao {
	protected static final String TAG = "UserDao";

	// 所有的表
	public static final String TABLE_NAME = "user"; // 用户登录信息表名

	public static final String FIELD_ID = "id";
	public static final String FIELD_STATE = "state";
	public static final String FIELD_ENTITY = "entity";

	public UserDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}

	public byte[] UserProfileFull2Bytes(User.UserProfileFull user) {
		Parcel p = Parcel.obtain();
		try {
			// writeValue stores a type tag with the object so readValue can rebuild it; recycle in
			// finally returns the Parcel even if writing throws.
			p.writeValue(user);
			return p.marshall();
		} finally {
			p.recycle();
		}
	}

	public User.UserProfileFull Bytes2UserProfileFull(byte[] data) {
		Parcel p = Parcel.obtain();
		try {
			// data must be non-null, since its length is read.
			p.unmarshall(data, 0, data.length); // 字节码到Parcel容器
			// unmarshall leaves the position at the end of the data, so without the reset
			// readValue would find nothing to read.
			p.setDataPosition(0); // 恢复Parcel指针位置
			return (User.UserProfileFull) p
					.readValue(User.UserProfileFull.class.getClassLoader());
		} finally {
			p.recycle();
		}
	}

	public long insertUser(UserEntity userData) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(FIELD_STATE, userData.getState());
		initialValues.put(FIELD_ENTITY, UserProfileFull2Bytes(userData.getUser()));
		// No id is put, so its value comes from the table definition; returns the new row ID or -1
		// on failure.
		return this.mSQLiteDatabase.insert(TABLE_NAME, FIELD_ID, initialValues);
	}

	public boolean updateUserData(UserEntity userData) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(FIELD_STATE, userData.getState());
		initialValues.put(FIELD_ENTITY, UserProfileFull2Bytes(userData.getUser()));

		// True when at least one row with that id was updated.
		return this.mSQLiteDatabase.update(TABLE_NAME, initialValues, FIELD_ID + "=?",
				new String[]{String.valueOf(userData.getId())}) > 0;
	}

	/*
	 * 取出全部用户
	 */
	public List<UserEntity> FetchAllUsers() {
		return cursor2UserList(mSQLiteDatabase.query(TABLE_NAME, null, null, null,
				null, null, null));
	}

	/*
	 * 删除
	 */
	public boolean deleteUserData(UserEntity userData) {
		return this.mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID + "="
				+ userData.getId() + " ", null) > 0;
	}

	/*
	 * 删除全部用户
	 */
	public boolean deleteAllUsers() {
		return this.mSQLiteDatabase.delete(TABLE_NAME, null, null) > 0;
	}

	public boolean SyncUserProfile(UserEntity userData) {
		ContentValues initialValues = new ContentValues();
		// Replaces only the profile blob and leaves the state as it was.
		initialValues.put(FIELD_ENTITY, UserProfileFull2Bytes(userData.getUser()));

		return this.mSQLiteDatabase.update(TABLE_NAME, initialValues,
				FIELD_ID + "=" + userData.getId() + " ", null) > 0;
	}

	public boolean UpdateStateToSynced(int userId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(FIELD_STATE, State.SYNCED);

		return this.mSQLiteDatabase.update(TABLE_NAME, initialValues,
				FIELD_ID + "=" + userId + " ", null) > 0;
	}

	public List<UserEntity> FetchUnSyncUsers() {
		// The selection embeds the State.SYNCED value directly, so no arguments are bound.
		return this.cursor2UserList(mSQLiteDatabase.query(TABLE_NAME, null, FIELD_STATE + "!="
				+ State.SYNCED, null, null, null, null));
	}

	private List<UserEntity> cursor2UserList(Cursor cursor) {
		List<UserEntity> list = new ArrayList<UserEntity>();
		if (cursor != null) {
			try {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
					int state = cursor.getInt(cursor
							.getColumnIndex(FIELD_STATE));
					byte[] entity = cursor.getBlob(cursor.getColumnIndex(FIELD_ENTITY));
					UserEntity po = new UserEntity(id, state, Bytes2UserProfileFull(entity));
					list.add(po);
				}
			} finally {
				cursor.close();
			}
		}
		return list;
	}

}
