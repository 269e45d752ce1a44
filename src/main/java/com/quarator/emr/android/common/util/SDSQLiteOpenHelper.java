package com.quarator.emr.android.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库文件放在SD卡上的SQLiteOpenHelper：name为数据库文件的绝对路径（见FileCache）。
 * A helper is shared by the threads that use one data manager, and each of them opens and closes
 * it around every call, so the database is closed only when the last open has been closed.
 */
public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {

	private int mOpenCount = 0;

	public SDSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		// Each call must be matched by exactly one close.
		mOpenCount++;
		return db;
	}

	@Override
	public synchronized void close() {
		// An extra close never drives the count below zero. With the count at zero, every close
		// reaches super.close.
		if (mOpenCount > 0) {
			mOpenCount--;
		}
		if (mOpenCount == 0) {
			super.close();
		}
	}
}
