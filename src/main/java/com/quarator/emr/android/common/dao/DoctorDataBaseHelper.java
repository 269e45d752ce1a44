/*
 * Creates and upgrades the doctor-side database schema, stored at the file path FileCache gives
 * for the database name. onCreate builds every table from scratch, and onUpgrade brings an
 * existing file forward according to its old version. Each table has an autoincrement id, an
 * entity blob and a state column that defaults to 1. InstantMessage also carries server and
 * recipient ids, file paths and an index on createtime.
 */
package com.quarator.emr.android.common.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.common.util.SDSQLiteOpenHelper;

public class DoctorDataBaseHelper extends SDSQLiteOpenHelper {
	protected static String TAG = "DoctorDataBaseHelper";
	
	DoctorDataBaseHelper(Context context, String DBName, int DBVersion) {
		super(context, FileCache.getInstance().getDBFilePath(DBName), null, DBVersion);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		execCreateDBSql(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "DataBaseManagementHelper onUpgrade");
		execUpgradeDBSql(db, oldVersion, newVersion);
	}
	
	public static void execCreateDBSql(SQLiteDatabase db){
		Log.i(TAG, "db.getVersion()=" + db.getVersion());
		// SQLite matches table names regardless of case, so DAO names such as Document and
		// DoctorPatient refer to these lowercase tables.
		db.execSQL("CREATE TABLE [user] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [patient] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [record] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [loc_patient_id] BIGINT NOT NULL, [entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [bloodpressure] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [loc_patient_id] BIGINT NOT NULL, [entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		db.execSQL("CREATE TABLE [document] ([id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"[loc_patient_id] BIGINT NOT NULL,"
				+"[loc_record_id] BIGINT NOT NULL,"
				+"[entity] BLOB, [mime_type] TEXT,"
				+"[file_path] TEXT,"
				+"[thum_file_path] TEXT,"
				+"[state] TINYINT NOT NULL DEFAULT 1);");
		
		db.execSQL("CREATE TABLE [event] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		
		db.execSQL("CREATE TABLE [doctorpatient] ([id] INTEGER PRIMARY KEY AUTOINCREMENT,[entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		
		db.execSQL("CREATE TABLE [prescription] ([id] INTEGER PRIMARY KEY AUTOINCREMENT,[loc_patient_id] BIGINT NOT NULL,[entity] BLOB, [state] TINYINT NOT NULL DEFAULT 1);");
		
		// This definition must stay in step with the version 1 upgrade branch, which creates the
		// same table and index for databases that lack it.
		db.execSQL("CREATE TABLE [InstantMessage] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [server_id] BIGINT NOT NULL,"
				+ "[to_user_id] BIGINT,[entity] BLOB, [mime_type] TEXT," +
				"[file_path] TEXT,"+"[thum_file_path] TEXT,"+"[createtime] BIGINT NOT NULL,"+"[state] TINYINT NOT NULL DEFAULT 1);");	
		db.execSQL("create index if not exists index_im on InstantMessage(createtime)");
		
		Log.e(TAG, "create tables");
	}
	
	public void execUpgradeDBSql(SQLiteDatabase db, int oldVersion, int newVersion){
		// The two checks are independent. A version 1 database gets the full InstantMessage table,
		// which already has to_user_id, and skips the second branch; a version 2 database runs
		// only the second.
		if(oldVersion == 1){
			db.execSQL("CREATE TABLE [InstantMessage] ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [server_id] BIGINT NOT NULL,"
					+ "[to_user_id] BIGINT,[entity] BLOB, [mime_type] TEXT," +
					"[file_path] TEXT,"+"[thum_file_path] TEXT,"+"[createtime] BIGINT NOT NULL,"+"[state] TINYINT NOT NULL DEFAULT 1);");	
			db.execSQL("create index if not exists index_im on InstantMessage(createtime)");
		}
		if(oldVersion == 2){
			// A version 2 InstantMessage table lacks to_user_id; after the column is added, every
			// stored message is deleted.
			db.execSQL("ALTER TABLE [InstantMessage] ADD COLUMN [to_user_id] BIGINT;");
			db.execSQL("DELETE FROM [InstantMessage]");
		}
	}
}
