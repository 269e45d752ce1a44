/*
 * Stores per-user settings in two places: single values in the SharedPreferences file "SP", under
 * keys that end with the session user id, and a Configuration object saved as one line of Gson
 * JSON to a per-user file path from FileCache. Each file-backed setter reads the whole
 * configuration, changes one field and writes it all back. Every call except the last-login-name
 * pair reads the user id from SessionManager's session, so a session must exist first. The last
 * sync time is kept separately in both stores, and each pair of methods touches only its own
 * store.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quarator.emr.android.common.entity.UserAuditResult;
import com.quarator.emr.android.common.util.FileCache;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class ConfigurationManager {
    /**
     * Gson uses these field names as the JSON keys, so renaming a field stops earlier saved values
     * from loading into it.
     */
    public static class Configuration {
        public long LastSyncTime;
        public long LastMessageFetchTime;
        public long LastFollowFetchTime;
        public UserAuditResult AuditResult;
    }

    protected static final String TAG = "ConfigurationManager";

    private Context mContext = null;

    protected static final String KEY_LAST_SYNC_TIME = "LAST_SYNC_TIME";

    protected static final String KEY_LAST_LOGIN_USER_NAME = "LAST_LOGIN_USER_NAME";

    protected static final String KEY_FIRST_LOGIN_TIME = "First_Login_Time";
    private static ConfigurationManager INSTANCE = null;

    public ConfigurationManager(Context context) {
        mContext = context;
    }

    public static ConfigurationManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ConfigurationManager(context);
        }

        return INSTANCE;
    }

    public static void finish() {
        INSTANCE = null;
    }

    public void SetFirstLoginTime(long time){
        SharedPreferences sp = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);

        SharedPreferences.Editor et = sp.edit();
        // The key is the constant followed by the user id, for example "First_Login_Time12" for
        // user 12, so each user keeps a separate value.
        et.putLong(KEY_FIRST_LOGIN_TIME+SessionManager.getInstance(mContext).getSession().getUserId(),
                time);
        // commit writes synchronously; its success result is ignored.
        et.commit();
    }

    public long GetFirstLoginTime(){
        SharedPreferences sp = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);

        // 0 means no value was ever stored for this user.
        return sp.getLong(KEY_FIRST_LOGIN_TIME+SessionManager.getInstance(mContext).getSession().getUserId(),
                0);
    }
    public void SetLastSyncTimeFromShare(long time){
        SharedPreferences sp = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);

        SharedPreferences.Editor et = sp.edit();
        et.putLong(KEY_LAST_SYNC_TIME+SessionManager.getInstance(mContext).getSession().getUserId(),
                 time);
        et.commit();
    }

    public long GetLastSyncTimeFromShare() {
        SharedPreferences sp = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);

        return sp.getLong(KEY_LAST_SYNC_TIME+SessionManager.getInstance(mContext).getSession().getUserId(),
                0);
    }

    /**
     * If the file cannot be read, the defaults are written back with only this field changed.
     */
    public boolean SetLastSyncTime(long time) {
        Configuration config = getConfiguration();
        config.LastSyncTime = time;
        return saveConfiguration(config);
    }

    public long GetLastMessageFetchTime() {
        return getConfiguration().LastMessageFetchTime;
    }

    public boolean SetLastMessageFetchTime(long time) {
        Configuration config = getConfiguration();
        config.LastMessageFetchTime = time;
        return saveConfiguration(config);
    }

    public long GetLastFollowFetchTime() {
        return getConfiguration().LastFollowFetchTime;
    }

    public boolean SetLastFollowFetchTime(long time) {
        Configuration config = getConfiguration();
        config.LastFollowFetchTime = time;
        return saveConfiguration(config);
    }

    public long GetLastSyncTime() {
        return getConfiguration().LastSyncTime;
    }
    public void SetLastLoginUserName(String userName) {
        SharedPreferences sp = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);

        SharedPreferences.Editor et = sp.edit();
        // This key has no user suffix, so there is one value for the whole app.
        et.putString(KEY_LAST_LOGIN_USER_NAME, userName);
        et.commit();
    }

    /***
     * 获取最后一次登录的用户名
     *
     * @return
     */
    public String GetLastLoginUserName() {
        SharedPreferences sp = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);

        // An empty string is returned when no name was stored.
        return sp.getString(KEY_LAST_LOGIN_USER_NAME, "");
    }

    public Configuration getDefaultConfiguration() {
        Configuration config = new Configuration();

        config.LastSyncTime = 0;
        config.LastMessageFetchTime =0;
        config.LastFollowFetchTime = 0;
        // The default always has a non-null audit result, unlike a loaded file, which may lack
        // one.
        config.AuditResult = new UserAuditResult();

        return config;
    }

    /**
     * Reads only the first line, which works because saveConfiguration writes the JSON without
     * line breaks. A missing, unreadable or empty file leaves the defaults.
     */
    public Configuration getConfiguration() {
        Configuration config = getDefaultConfiguration();

        String fileName = FileCache.getInstance().getConfigFilePath(SessionManager.getInstance(mContext).getSession().getUserId());

        try {
            FileInputStream fis = new FileInputStream(fileName);
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));

                String jsonStr = br.readLine();

                Gson gson = new Gson();

                Configuration stored = gson.fromJson(jsonStr, Configuration.class);
                // fromJson gives null for a missing or empty first line, so the defaults are kept
                // in that case.
                if (stored != null)
                    config = stored;

                Log.i(TAG, "getConfiguration:"+jsonStr);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            Log.i("SDConfigurationManager", e.getMessage());
            e.printStackTrace();
        }

        return config;
    }

    public boolean saveConfiguration(Configuration config) {
        // The file is rewritten from the start each time, so the whole configuration must be
        // passed in, not only the changed field.
        String fileName = FileCache.getInstance().getConfigFilePath(SessionManager.getInstance(mContext).getSession().getUserId());

        File file = new File(fileName);

        boolean bSuccess = true;
        try {
            Gson gson = new Gson();

            String jsonStr = gson.toJson(config);

            Log.i(TAG, "saveConfiguration:"+jsonStr);

            FileOutputStream fos = new FileOutputStream(file);
            try {
                // getBytes uses the platform default charset, the same one the InputStreamReader
                // in getConfiguration uses.
                fos.write(jsonStr.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bSuccess = false;
        }

        return bSuccess;
    }

    public UserAuditResult GetUserAuditResult() {
        UserAuditResult result = getConfiguration().AuditResult;
        // A stored file without the field, or one saved with null, yields null here, so a new
        // empty result is returned in its place.
        if (result == null)
            result = new UserAuditResult();

        return result;
    }

    public boolean SetUserAuditResult(UserAuditResult info) {
        Configuration config = getConfiguration();
        // Null is accepted and saved; GetUserAuditResult later turns it into an empty result.
        config.AuditResult = info;

        return saveConfiguration(config);
    }
}
