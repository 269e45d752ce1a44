/*
 * The Application subclass. It sets the client and app type in BykConfiguration at start-up, keeps
 * weak references to activities registered through addActivity, and reads login state from the
 * session. Logout finishes those activities, clears the session and drops the per-user data
 * manager singletons, so the next getInstance call builds fresh ones. getLocalVersion reads the
 * installed package's version code and name.
 */
package com.quarator.emr.android.patient.common;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quarator.emr.android.common.BykConfiguration;
import com.quarator.emr.android.common.data.AlarmDataManager;
import com.quarator.emr.android.common.data.BloodPressureDataManager;
import com.quarator.emr.android.common.data.ConfigurationManager;
import com.quarator.emr.android.common.data.DoctorPatientDataManager;
import com.quarator.emr.android.common.data.DocumentDataManager;
import com.quarator.emr.android.common.data.DrugAlarmDataManager;
import com.quarator.emr.android.common.data.EventDataManager;
import com.quarator.emr.android.common.data.InstantMessageDataManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.PrescriptionDataManager;
import com.quarator.emr.android.common.data.PrescriptionHistoryDataManager;
import com.quarator.emr.android.common.data.RecordDataManager;
import com.quarator.emr.android.common.data.RiskAssessDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.data.UserDataManager;
import com.quarator.emr.android.common.entity.AppVersion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局配置，跟踪打开的界面，管理登录状态
 */
public class BykApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the Application has been created.
	 */
	private static BykApplication instance = null;

	/**
	 * Weak references do not keep finished activities in memory; entries are only removed by
	 * AppExit.
	 */
	private List<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();

	public static BykApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		BykConfiguration.getInstance().setClientType(BykConfiguration.ClientType.PUBLIC);
		BykConfiguration.getInstance().setAppType(BykConfiguration.AppType.BYK_XYY);
	}

	public void addActivity(Activity activity) {
		mActivities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭所有打开的界面，进程继续运行
	 */
	public void AppExit() {
		// Skips activities already collected or already finishing.
		for (WeakReference<Activity> ref : mActivities) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivities.clear();
	}

	public boolean isLogin() {
		// Logged in means the saved session's user id differs from the SessionManager's empty
		// marker.
		return SessionManager.getInstance(this).getSession().getUserId() != SessionManager.LOGIN_USER_ID_EMPTY;
	}

	/**
	 * 关闭打开的界面，清除会话，丢弃当前用户的数据单例
	 */
	public void Logout() {
		// Screens are closed first, so none of them runs on after the managers below are dropped.
		AppExit();
		SessionManager sessionManager = SessionManager.getInstance(this);
		sessionManager.getSession();
		// The session is cleared while the manager still exists; finish then drops the manager
		// itself.
		sessionManager.clearSession();
		SessionManager.finish();
		// Each data manager singleton is dropped, so the next user's calls get new instances
		// rather than the old user's cached data.
		ConfigurationManager.finish();
		AlarmDataManager.finish();
		BloodPressureDataManager.finish();
		DoctorPatientDataManager.finish();
		DocumentDataManager.finish();
		DrugAlarmDataManager.finish();
		EventDataManager.finish();
		InstantMessageDataManager.finish();
		PatientDataManager.finish();
		PrescriptionDataManager.finish();
		PrescriptionHistoryDataManager.finish();
		RecordDataManager.finish();
		RiskAssessDataManager.finish();
		UserDataManager.finish();
	}

	public AppVersion getLocalVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The third field is left empty for the local version.
			return new AppVersion(info.versionCode, info.versionName, "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Version code 0 with an empty name is returned if the package cannot be found.
			return new AppVersion(0, "", "");
		}
	}
}
