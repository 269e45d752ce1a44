package com.quarator.emr.android.common.entity;

/**
 * Where the server keeps the avatar image just uploaded.
 */
public class AvatarImageUrl extends BaseEntity {

	/**
	 * There is no setter; url stays null until a response fills it.
	 */
	private String url;

	public String getUrl() {
		return url;
	}
}
