/*
 * Shows the about screen. The version line joins the app name with the version name from the
 * application object. The back button closes the screen, and the privacy terms text opens
 * AgreementActivity. A Flurry session opens in onStart, which also logs an event for this screen,
 * and closes in onStop, so each visible period is one session.
 */
package com.quarator.emr.android.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

public class AboutUsActivity extends BaseActivity {

	private Button mBackButton;
	private TextView mVersionCode;
	private TextView mPrivacy;

	/**
	 * One listener serves both clickable views and dispatches on view id; any other id is ignored.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				back();
				break;
			case R.id.terms_of_privacy_btn:
				showPrivacy();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		mBackButton = (Button) findViewById(R.id.btnback);
		mBackButton.setOnClickListener(mListener);
		mVersionCode = (TextView) findViewById(R.id.about_version_code);
		// Produces text such as the app name followed by " V" and the version name, e.g. "App
		// V2.1".
		mVersionCode.setText(getText(R.string.app_name) + " V"
				+ getBykApplication().getLocalVersion().getVersionName());
		mPrivacy = (TextView) findViewById(R.id.terms_of_privacy_btn);
		mPrivacy.setOnClickListener(mListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void showPrivacy() {
		Intent mIntent = new Intent(this, AgreementActivity.class);
		startActivity(mIntent);

	}

	protected void back() {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("启动关于我们");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
