/*
 * Base class for the DAO classes; it keeps the SQLiteDatabase it is given in a protected field
 * that subclasses query directly.
 */
package com.quarator.emr.android.common.dao;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * 所有DAO的基类，持有数据管理器打开的数据库
 */
public class BaseDao {

	protected SQLiteDatabase mSQLiteDatabase = null;

	public BaseDao(SQLiteDatabase sqliteDatabase) {
		mSQLiteDatabase = sqliteDatabase;
	}

	/**
	 * 取得本连接上最后插入行的id，须在insert之后、关闭数据库之前调用
	 */
	public int getLastInsertRowId() {
		// The long rowid is cast to int, so only ids up to Integer.MAX_VALUE come back unchanged.
		return (int) DatabaseUtils.longForQuery(mSQLiteDatabase, "select last_insert_rowid()", null);
	}
}
