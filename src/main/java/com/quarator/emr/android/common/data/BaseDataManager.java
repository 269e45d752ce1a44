/*
 * Base class for the data managers. It keeps the context, a SQLite open helper chosen by DBType,
 * and the database handle currently open. Subclasses call openDatabase, work through
 * mSQLiteDatabase, and then call closeDatabase. Each subclass instance has its own handle field.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.quarator.emr.android.common.dao.BusinessDataBaseManager;
import com.quarator.emr.android.common.dao.SystemDataBaseManager;
import com.quarator.emr.android.common.util.SDSQLiteOpenHelper;

import java.util.UUID;

public class BaseDataManager {
	
	public enum DBType
	{
		Business,
		System
	}
	
	protected Context mContext = null;
	protected SDSQLiteOpenHelper mDatabaseHelper = null;
	protected SQLiteDatabase mSQLiteDatabase = null;

	protected BaseDataManager(Context context)
	{
		mContext = context;
		
		initSqliteHelper(DBType.Business);
	}

	protected BaseDataManager(Context context, DBType dbType)
	{
		mContext = context;
		
		initSqliteHelper(dbType);
	}	
	
	/**
	 * For Business, each manager builds a new BusinessDataBaseManager. For System, the helper
	 * comes from SystemDataBaseManager.getInstance.
	 */
	private void initSqliteHelper(DBType dbType)
	{
		if(dbType == DBType.Business)
		{
			mDatabaseHelper = new BusinessDataBaseManager(mContext).getDatabaseHelper();	
		}
		else
		{
			mDatabaseHelper = SystemDataBaseManager.getInstance(mContext).getDatabaseHelper();	
		}
	}
	
	public SQLiteDatabase getSQLiteDatabase() 
	{
		return mSQLiteDatabase;
	}

	/**
	 * If there is no helper, nothing happens and mSQLiteDatabase keeps its previous value, which
	 * is null before the first open.
	 */
	public void openDatabase() throws SQLException
	{
		if (mDatabaseHelper != null)
		{
			mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		}
	}

	/**
	 * Closes the helper but does not clear mSQLiteDatabase, so that field still refers to the
	 * closed database until the next open.
	 */
	public void closeDatabase() throws SQLException
	{
		if (mDatabaseHelper != null)
		{
			mDatabaseHelper.close();
		}
	}

	/**
	 * Returns a random UUID in its standard 36-character hyphenated string form.
	 */
	protected String getUUID() 
	{
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
}
