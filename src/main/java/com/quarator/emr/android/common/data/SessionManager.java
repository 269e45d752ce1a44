/*
 * Keeps the current login session in memory and persists it twice: into the private
 * SharedPreferences store "SP" and as Gson JSON in the file whose path FileCache gives.
 * getInstance lazily creates one shared instance, and finish drops it so the next getInstance
 * builds a new one. getSession rebuilds the session from preferences on first use. clearSession
 * dereferences mSession directly, so saveSession or getSession must have set it first.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarator.emr.android.common.entity.Session;
import com.quarator.emr.android.common.util.FileCache;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;

public class SessionManager {
	protected static final String TAG = "LoginUserManager";
	
	private static SessionManager INSTANCE = null;

	public static final String SESSION_ID_EMPTY = "";
	public static final long LOGIN_USER_ID_EMPTY = -1;

	protected static final String KEY_SESSION_ID = "SESSION_Id"; 
	protected static final String KEY_USER_ID = "USER_ID"; 
	protected static final String KEY_EM_USER_NAME = "EM_USER_NAME"; 
	protected static final String CLIENT_TYPE = "CLIENT_TYPE"; 
	
	private Session mSession = null;
	private Context mContext = null;
	
	public SessionManager(Context context) {
		mContext = context;
	}

	/**
	 * Only the context from the call that creates the instance is kept; contexts passed later are
	 * ignored until finish resets it.
	 */
	public static SessionManager getInstance(Context context){
		if (INSTANCE == null)INSTANCE = new SessionManager(context);
		return INSTANCE;
	}
	
	public static void finish() {
		INSTANCE = null;
	}
	
	public void saveSession(Session session) {
		mSession = session;
		

		
		// commit writes the preferences synchronously, so they are on disk before the JSON file
		// copy is written.
		SharedPreferences sp = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(KEY_USER_ID, session.getUserId());
		editor.putString(KEY_SESSION_ID, session.getSessionId());
		editor.putString(CLIENT_TYPE, session.getClientType());
		editor.putString(KEY_EM_USER_NAME, session.getEMUserName());
		editor.commit();
		
		saveSessionToFile(session);
	}
	
	/**
	 * Overwrites the whole file on each save; any exception, including a failed write, is only
	 * printed, so callers get no signal of failure.
	 */
	public void saveSessionToFile(Session session) {
		String fileName = FileCache.getInstance().getSessionConfigFilePath();
		File file = new File(fileName);
		try{
			Gson gson = new Gson();
			String jsonStr = gson.toJson(session);
			
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(jsonStr.getBytes());
			} finally {
				fos.close();
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Client type is kept while user id, session id and user name are blanked, and the blanked
	 * session then goes through saveSession to both stores.
	 */
	public void clearSession() {
		mSession.setUserId(LOGIN_USER_ID_EMPTY);
		mSession.setSessionId(SESSION_ID_EMPTY);
		mSession.setEMUserName("");
		saveSession(mSession);
	}

	public Session getSession() {
		if (mSession == null) {
			SharedPreferences sp = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);
			// Missing keys fall back to -1 for the user id and empty strings for the rest, so a
			// never-saved session reads as logged out.
			mSession = new Session(sp.getLong(KEY_USER_ID, LOGIN_USER_ID_EMPTY), sp.getString(
					KEY_SESSION_ID, SESSION_ID_EMPTY),sp.getString(
							CLIENT_TYPE, ""), sp.getString(
									KEY_EM_USER_NAME, ""));
		}
		return mSession;
	}
}
