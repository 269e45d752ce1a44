/*
 * Receives the repeating alarm that MessageService schedules, keeps the delivering context and
 * logs each run without doing other work.
 */
package com.quarator.emr.android.patient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

	protected static final String TAG = "MessageReceiver";
	protected Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {

		mContext = context;

		Log.i(TAG, TAG + " execute");

	}

}
