/*
 * Builds the per-user SQLite open helper and hands it out from one cached instance. The database
 * name gets the session's user id appended, and the client type chooses between the doctor and
 * patient schema helpers, both opened at version 3.
 */
package com.quarator.emr.android.common.dao;

import android.content.Context;
import android.util.Log;

import com.quarator.emr.android.common.BykConfiguration;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.util.SDSQLiteOpenHelper;

public class BusinessDataBaseManager{

	protected static final String TAG = "BusinessDataBaseManager";
	private static String mDBName = "byk_mm_";
	private static int mDBVersion = 3;
	
	private Context mContext = null;

	private static BusinessDataBaseManager instance = null;
	private SDSQLiteOpenHelper mDatabaseHelper = null;

	public BusinessDataBaseManager(Context context) {
		mContext = context;
		Long userId = SessionManager.getInstance(mContext).getSession().getUserId();
		// mDBName is static, so when the session holds LOGIN_USER_ID_EMPTY, the earlier name is
		// reused (the last user's name or the bare prefix). For example, user 42 opens byk_mm_42.
		if(userId.longValue() != SessionManager.LOGIN_USER_ID_EMPTY){
			mDBName = "byk_mm_" + userId;
		}
		if(BykConfiguration.getInstance().getClientType() ==  "doctor"){
			this.mDatabaseHelper = new DoctorDataBaseHelper(
					this.mContext, mDBName, mDBVersion);
		}
		else{
			this.mDatabaseHelper = new PatientDataBaseHelper(
					this.mContext, mDBName, mDBVersion);
		}
		Log.i(TAG, "DataBaseManager construction!");
	}

	/**
	 * Only the first call's context is used; every later call returns the cached manager
	 * unchanged.
	 */
	public static BusinessDataBaseManager getInstance(Context context) {
		if (instance == null){
			instance = new BusinessDataBaseManager(context);
		}
		return instance;
	}

	public SDSQLiteOpenHelper getDatabaseHelper() {
		return this.mDatabaseHelper;
	}
}
