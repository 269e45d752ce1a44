/*
 * Signs a patient in with phone number and password. login checks the fields and the network on
 * the main thread. LoginTask then calls the login service, stores the session, fetches the profile
 * and syncs it into local storage. On success the activity opens WorkbenchActivity and finishes.
 * Registration and password recovery are started for a result, so the phone number they return,
 * and the password after registering, fill in the form.
 */
package com.quarator.emr.android.patient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarator.emr.android.common.BykConfiguration;
import com.quarator.emr.android.common.data.ConfigurationManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.data.sync.PatientSyncService;
import com.quarator.emr.android.common.entity.LoginResult;
import com.quarator.emr.android.common.entity.PatientSecure;
import com.quarator.emr.android.common.entity.Session;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.NetworkHelper;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;

/**
 * 登录界面：手机号和密码登录，保存会话和个人资料后进入首页
 */
public class LoginActivity extends BaseActivity {

	private final static int REQUEST_CODE_REGISTER = 1;
	private final static int REQUEST_CODE_FIND_PASSWORD = 2;

	private EditText mCellphone; // 手机号
	private EditText mPassword; // 密码
	private Button mSubmitButton; // 登录按钮
	private TextView mRegisterButton; // 注册
	private TextView mFindPasswordButton; // 忘记密码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mCellphone = (EditText) findViewById(R.id.login_edit_cellphone);
		mPassword = (EditText) findViewById(R.id.login_edit_pwd);
		mSubmitButton = (Button) findViewById(R.id.login_btn_submit);
		mSubmitButton.setOnClickListener(mListener);
		mRegisterButton = (TextView) findViewById(R.id.login_btn_register);
		mRegisterButton.setOnClickListener(mListener);
		mFindPasswordButton = (TextView) findViewById(R.id.login_btn_find_password);
		mFindPasswordButton.setOnClickListener(mListener);

		// 上次登录的手机号
		mCellphone.setText(ConfigurationManager.getInstance(this).GetLastLoginUserName());
	}

	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn_submit:
				login();
				break;
			case R.id.login_btn_register:
				startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REQUEST_CODE_REGISTER);
				break;
			case R.id.login_btn_find_password:
				startActivityForResult(new Intent(LoginActivity.this, FindPasswordActivity.class), REQUEST_CODE_FIND_PASSWORD);
				break;
			default:
				break;
			}
		}
	};

	protected void login() {
		Utils.hideBoard(this);
		String cellphone = mCellphone.getText().toString().trim();
		// The password is trimmed, so spaces at either end are not sent.
		String password = mPassword.getText().toString().trim();
		// Checks run in order (empty phone, empty password, no network), and only the first
		// failure is shown.
		if (cellphone.equals("")) {
			showAlert(R.string.cellphone_empty);
		} else if (password.equals("")) {
			showAlert(R.string.pwd_empty);
		} else if (!NetworkHelper.isNetworkConnected(getApplicationContext())) {
			showNetSettingDialog();
		} else {
			startProgressDialog(getString(R.string.login_loading_msg));
			new LoginTask().execute(cellphone, password);
		}
	}

	// 登录异步类：登录成功后保存会话，再取个人资料存到本地
	private class LoginTask extends AsyncTask<String, String, RestResult> {

		@Override
		protected RestResult doInBackground(String... params) {
			RestResult restResult = RestClient.loginPatientUser(new PatientSecure(0L, params[0], params[1], "", "", ""));
			// On failure the login result itself goes back to onPostExecute, which shows its
			// message id.
			if (!restResult.getResult()) {
				return restResult;
			}
			LoginResult login = (LoginResult) restResult.getRestEntity();
			// The session is stored before the profile request; if that request fails,
			// clearSession below removes it again.
			SessionManager.getInstance(LoginActivity.this).saveSession(new Session(login.id, login.session_id,
					BykConfiguration.getInstance().getClientType(), login.em_username));
			restResult = RestClient.getPatientProfileById(login.id);
			if (restResult.getResult()) {
				new PatientSyncService(LoginActivity.this).Sync2Local(restResult.getRestEntity());
				ConfigurationManager.getInstance(LoginActivity.this).SetLastLoginUserName(params[0]);
				// The first login time is written only while it is still 0, so later logins keep
				// the original value.
				if (ConfigurationManager.getInstance(LoginActivity.this).GetFirstLoginTime() == 0) {
					ConfigurationManager.getInstance(LoginActivity.this).SetFirstLoginTime(Utils.GetSystemTime());
				}
			} else {
				SessionManager.getInstance(LoginActivity.this).clearSession();
			}
			return restResult;
		}

		@Override
		protected void onPostExecute(RestResult restResult) {
			stopProgressDialog();
			// Success here means both login and profile fetch succeeded, because restResult now
			// holds the profile result.
			if (restResult.getResult()) {
				startActivity(new Intent(LoginActivity.this, WorkbenchActivity.class));
				finish();
			} else {
				showAlert(restResult.getMsgID());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled screen leaves the form as it was and may return no data.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// 注册返回手机号和密码，找回密码只返回手机号
		mCellphone.setText(data.getStringExtra("cellphone"));
		if (requestCode == REQUEST_CODE_REGISTER) {
			mPassword.setText(data.getStringExtra("password"));
		} else {
			// After password recovery no password comes back, so any typed password is cleared.
			mPassword.setText("");
		}
	}
}
