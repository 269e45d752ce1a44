/*
 * Base activity that tells the EaseMob chat manager whenever an activity built on it resumes.
 */
package com.quarator.emr.android.patient.easemob.activity;

import android.support.v4.app.FragmentActivity;

import com.easemob.chat.EMChatManager;

public class BaseActivity extends FragmentActivity {
	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
	}
}
