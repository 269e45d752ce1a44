package com.quarator.emr.android.common.entity;

/**
 * The push channel of this device, registered with the server so it can send notifications.
 */
public class PushNotificationInfo extends BaseEntity {

	/**
	 * Only setters exist. Nothing in this class reads the three values back.
	 */
	private String clientId;
	private String channelId;
	private String appVersionNumber;

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setAppVersionNumber(String appVersionNumber) {
		this.appVersionNumber = appVersionNumber;
	}
}
