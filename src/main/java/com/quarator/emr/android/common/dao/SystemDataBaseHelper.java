/*
 * Passes SDSQLiteOpenHelper the path FileCache builds from the database name. The create callback
 * only logs the file's version, and upgrade just reruns it, so no tables are created or altered
 * here and the file must already hold the tables the DAOs query.
 */
package com.quarator.emr.android.common.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.common.util.SDSQLiteOpenHelper;

/**
 * 常用参数数据库的Helper，数据库文件由SystemDataBaseManager从assets导入
 */

public class SystemDataBaseHelper extends SDSQLiteOpenHelper{

	protected static String TAG = "SystemDataBaseHelper";

	SystemDataBaseHelper(Context context,String dbname,int version) {
		super(context,FileCache.getInstance().getDBFilePath(dbname),null,version);
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		execCreateDBSql(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.i(TAG,
				"SystemDataBaseHelper onUpgrade");

		onCreate(db);
	}

	public static void execCreateDBSql(SQLiteDatabase db){
		Log.i(TAG,
				"db.getVersion()=" + db.getVersion());
		Log.e(TAG,"create tables");
	}
	public void execUpgradeDBSql(SQLiteDatabase db, int oldVersion, int newVersion){
	}

}
