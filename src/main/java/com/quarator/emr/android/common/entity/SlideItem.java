/*
 * Holds three independent values for one slide: a URL string, an Android View and an int resID;
 * nothing links or checks them.
 */
package com.quarator.emr.android.common.entity;

import android.view.View;

public class SlideItem {
	private String Url;
	private View itemView;
	private int resID;

	public int getResID() {
		return resID;
	}

	public void setResID(int resID) {
		this.resID = resID;
	}

	public View getItemView() {
		return itemView;
	}

	public void setItemView(View itemView) {
		this.itemView = itemView;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

}
