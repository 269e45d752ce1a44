/*
 * Shows the agreement layout with a back button that just finishes the activity, returning to
 * whichever screen opened it.
 */
package com.quarator.emr.android.patient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;

/**
 * 用户协议与隐私条款（注册和关于我们界面打开）
 */
public class AgreementActivity extends BaseActivity {

	private Button mBackButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		mBackButton = (Button) findViewById(R.id.btnback);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
