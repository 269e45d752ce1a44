/*
 * Holds a shared client type and app type, as strings, in one lazily created instance. Both values
 * stay null until a setter stores one, such as a ClientType or AppType constant.
 */
package com.quarator.emr.android.common;

public class BykConfiguration {
	private String mClientType = null;
	private String mAppType = null;
	private static BykConfiguration singleton = null;
	
	public class ClientType {
		public final static String PUBLIC = "public";
		public final static String DOCTOR = "doctor";
	}
	
	public class AppType {
		public final static String BYK_XYY = "";
		public final static String AZ_2015 = "az_2015";
	}
	
	public String getAppType() {
		return mAppType;
	}
	public void setAppType(String appType) {
		mAppType = appType;
	}
	

	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static BykConfiguration getInstance() {
		if (singleton == null) {
			singleton = new BykConfiguration();
		}
		return singleton;
	}

	public String getClientType() {
		return mClientType;
	}

	public void setClientType(String clientType) {
		mClientType = clientType;
	}
}
