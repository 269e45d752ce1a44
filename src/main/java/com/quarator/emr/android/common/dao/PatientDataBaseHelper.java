/*
 * Opens the app's SQLite database at the path FileCache gives for the name, creates the full
 * schema on first open, and applies version steps on upgrade. Every table has an autoincrement id
 * and a state column defaulting to 1. Table names are bracket-quoted. SQLite compares table names
 * case-insensitively, so the DAOs' "Patient" and "Event" match [patient] and [event].
 */
package com.quarator.emr.android.common.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.common.util.SDSQLiteOpenHelper;

public class PatientDataBaseHelper extends SDSQLiteOpenHelper{
	protected static String TAG="PatientDataBaseHelper";
	
	/**
	 * Package-private. A null cursor factory is passed, so default cursors are used.
	 */
	PatientDataBaseHelper(Context context,String dbname,int version){
		super(context,FileCache.getInstance().getDBFilePath(dbname),null,version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		execCreateDBSql(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "DataBaseManagementHelper onUpgrade");
		execUpgradeDBSql(db,oldVersion,newVersion);
	}
	/**
	 * Static, so the schema can be built on any open database without a helper instance. The
	 * tables are created before the index that depends on InstantMessage.
	 */
	public static void execCreateDBSql(SQLiteDatabase db){
		Log.i(TAG, "db.getVersion()=" + db.getVersion());
		db.execSQL("CREATE TABLE [user] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [patient] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [record] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [loc_patient_id] BIGINT NOT NULL, [entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [bloodpressure] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [loc_patient_id] BIGINT NOT NULL, [entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [document] ([id] INTEGER PRIMARY KEY AUTOINCREMENT,[loc_patient_id] BIGINT NOT NULL,[loc_record_id] BIGINT NOT NULL,[entity] BLOB, [mime_type] TEXT,[file_path] TEXT,[thum_file_path] TEXT,[state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [event] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [doctorpatient] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [assessment] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [prescription] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [loc_patient_id] BIGINT NOT NULL,[entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [DrugAlarm] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [DrugName] TEXT NOT NULL, [AlarmTime] BIGINT NOT NULL, [Amount] FLOAT, [Unit] TEXT, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [prescriptionhistory] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [DrugName] TEXT NOT NULL, [takeTime] BIGINT NOT NULL, [Amount] FLOAT, [Unit] TEXT, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [Alarm] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [AlarmTime] BIGINT NOT NULL, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [InstantMessage] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [server_id] BIGINT NOT NULL,[to_user_id] BIGINT,[entity] BLOB, [mime_type] TEXT,[file_path] TEXT,[thum_file_path] TEXT,[createtime] BIGINT NOT NULL,[state] TINYINT NOT NULL DEFAULT 1);");
		// This index on createtime backs the time-window filters and createtime ordering of the
		// message searches.
		db.execSQL("create index if not exists " + "index_im" + " on " + "InstantMessage" + "(createtime)");//为InstantMessage创建索引
		Log.e(TAG, "create tables");
	}
	
	public void execUpgradeDBSql(SQLiteDatabase db, int oldVersion, int newVersion){
		// Each block runs only when oldVersion equals its number exactly. Coming from version 1,
		// only this block runs, and its CREATE already includes to_user_id.
		if (oldVersion == 1) {
			db.execSQL("CREATE TABLE [InstantMessage] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [server_id] BIGINT NOT NULL,[to_user_id] BIGINT,[entity] BLOB, [mime_type] TEXT,[file_path] TEXT,[thum_file_path] TEXT,[createtime] BIGINT NOT NULL,[state] TINYINT NOT NULL DEFAULT 1);");
			db.execSQL("create index if not exists " + "index_im" + " on " + "InstantMessage" + "(createtime)");// 为InstantMessage创建索引
		}

		if (oldVersion == 2) {
			// ADD COLUMN gives existing rows NULL in to_user_id, which never matches a
			// to_user_id=? filter. The DELETE then empties the table, removing every stored
			// message.
			db.execSQL("ALTER TABLE [InstantMessage] ADD COLUMN [to_user_id] BIGINT;");
			db.execSQL("DELETE FROM [InstantMessage]");
		}
	}
}
