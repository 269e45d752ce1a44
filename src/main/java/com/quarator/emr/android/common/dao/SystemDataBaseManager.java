/*
 * Lazily built singleton that puts the reference database file in place before creating its
 * SystemDataBaseHelper, which getDatabaseHelper returns. A missing file is copied from the
 * db/system.db asset, and an existing one is replaced when the stored sysdbver preference is below
 * a fixed number.
 */
package com.quarator.emr.android.common.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.common.util.FileUtils;
import com.quarator.emr.android.common.util.SDSQLiteOpenHelper;

//常用参数管理器
public class SystemDataBaseManager{
	protected static final String TAG = "SystemDataBaseManager";
	
	private static SystemDataBaseManager instance = null;
	private Context mContext = null;
	private SDSQLiteOpenHelper mDatabaseHelper = null;
	
	private static String mDBName="System";
	
	private SystemDataBaseManager(Context context) { // 单例模式
		mContext = context;
		
		boolean fileIsExist = FileUtils.fileIsExists(FileCache.getInstance().getDBFilePath(mDBName));
		// A first copy doesn't store sysdbver, so the next construction in a new process reads -1,
		// which is below 122, and copies once more.
		if(!fileIsExist){
			FileUtils.copyAssetFile(mContext, FileCache.getInstance().getDBFilePath(mDBName),"db/system.db");
		}else{
			SharedPreferences sharedata = context.getSharedPreferences("bykcommon", Context.MODE_PRIVATE);
			int version = sharedata.getInt("sysdbver", -1);
			int sysVer = 122;
			// E.g. a stored 121 replaces the file and saves 122; a stored 122 keeps it.
			if(version<sysVer){
				FileUtils.deleteFile(FileCache.getInstance().getDBFilePath(mDBName));
				FileUtils.copyAssetFile(mContext, FileCache.getInstance().getDBFilePath(mDBName),"db/system.db");
				SharedPreferences.Editor editor = sharedata.edit();
				editor.putInt("sysdbver", sysVer);
				editor.commit();
			}
		}
		
		mDatabaseHelper = new SystemDataBaseHelper(mContext,mDBName,1);
		Log.i(TAG, "DataBaseManager construction!");
	}

	public static SystemDataBaseManager getInstance(Context context) {
		// Only the first caller's context is kept.
		if (instance == null) {
			instance = new SystemDataBaseManager(context);
		}
		return instance;
	}
	
	public SDSQLiteOpenHelper getDatabaseHelper(){
		return mDatabaseHelper;
	}
}
