/*
 * The user center menu. A single click listener, switching on view id, opens the profile,
 * password, feedback and about screens, closes on back, and logs out. Logging out goes through the
 * application, then opens the login screen.
 */
package com.quarator.emr.android.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;

/**
 * 个人中心：个人资料、修改密码、意见反馈、关于我们和退出登录
 */
public class UserCenterActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter);

		((Button) findViewById(R.id.btnback)).setOnClickListener(mListener);
		findViewById(R.id.usercenter_profile).setOnClickListener(mListener);
		findViewById(R.id.usercenter_password).setOnClickListener(mListener);
		findViewById(R.id.usercenter_feedback).setOnClickListener(mListener);
		findViewById(R.id.usercenter_about).setOnClickListener(mListener);
		findViewById(R.id.usercenter_btn_logout).setOnClickListener(mListener);
	}

	/**
	 * Shared by all six buttons; ids not listed fall through to default and do nothing.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				break;
			case R.id.usercenter_profile:
				startActivity(new Intent(UserCenterActivity.this, UserProfileActivity.class));
				break;
			case R.id.usercenter_password:
				startActivity(new Intent(UserCenterActivity.this, ChangePasswordActivity.class));
				break;
			case R.id.usercenter_feedback:
				startActivity(new Intent(UserCenterActivity.this, FeedbackActivity.class));
				break;
			case R.id.usercenter_about:
				startActivity(new Intent(UserCenterActivity.this, AboutUsActivity.class));
				break;
			case R.id.usercenter_btn_logout:
				// 退出登录后回到登录界面
				getBykApplication().Logout();
				// Logout runs first, so the login screen is started after the open screens are
				// finished and is not among them.
				startActivity(new Intent(UserCenterActivity.this, LoginActivity.class));
				break;
			default:
				break;
			}
		}
	};
}
