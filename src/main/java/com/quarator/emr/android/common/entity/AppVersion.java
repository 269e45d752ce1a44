/*
 * A mutable holder for the latest app version's numeric code, display name and download address.
 * The constructor sets all three, and each getter and setter pair reads or replaces one field
 * without any checks.
 */
package com.quarator.emr.android.common.entity;

public class AppVersion extends BaseEntity {
   
	private int latest_version_code;
	private String latest_version, latest_url;
    public AppVersion(int version_code, String version_name, String url) {
       this.latest_version_code = version_code;
       this.latest_version = version_name;
       this.latest_url = url;
    }

	public int getVersionCode() {
		return this.latest_version_code;
	}

	public void setVersionCode(int version_code) {
		this.latest_version_code = version_code;
	}

	public String getVersionName() {
		return this.latest_version;
	}

	public void setVersionName(String version_name) {
		this.latest_version = version_name;
	}

	public String getUrl() {
		return this.latest_url;
	}

	public void setUrl(String url) {
		this.latest_url = url;
	}
}
