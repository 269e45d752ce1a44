/*
 * Lets a signed-in patient change their password. Submit hides the keyboard, validates both fields
 * and checks connectivity. It then sends the session's user id, the new password and the old
 * password to the server on a background task. A progress dialog covers the request and is closed
 * when the result comes back on the UI thread. On success a dialog the user must confirm logs out
 * and opens the login screen; otherwise the server's message id is shown as an alert. An analytics
 * session runs between onStart and onStop.
 */
package com.quarator.emr.android.patient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.entity.PatientSecure;
import com.quarator.emr.android.common.entity.Result;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.Check;
import com.quarator.emr.android.common.util.NetworkHelper;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.android.patient.common.BykApplication;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

public class ChangePasswordActivity extends BaseActivity {
	private Button mBackButton; // 后退按钮
	private Button mSubmitButton; // 提交按钮
	private EditText mOldPassword; // 旧密码
	private EditText mPassword; // 新密码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);

		mBackButton = (Button) findViewById(R.id.btnback);
		mBackButton.setOnClickListener(mListener);
		mSubmitButton = (Button) findViewById(R.id.changepwd_btn_submit);
		mSubmitButton.setOnClickListener(mListener);
		mOldPassword = (EditText) findViewById(R.id.changepwd_edit_old_password);
		mPassword = (EditText) findViewById(R.id.changepwd_edit_pwd);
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

	// 添加监听事件
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back and submit buttons register this listener, so other ids fall through
			// to the default branch and nothing happens.
			switch (v.getId()) {
			case R.id.btnback:
				back();
				break;
			case R.id.changepwd_btn_submit:
				changePassword();
				break;
			default:
				break;
			}
		}
	};

	protected void back() {
		Utils.hideBoard(this);
		finish();
	}

	// 提交修改密码
	protected void changePassword() {
		Utils.hideBoard(this);

		// isInfoValid shows its own alert whenever it returns false, so nothing more is needed
		// here.
		if (isInfoValid()) {
			// check is network connected
			if (!NetworkHelper.isNetworkConnected(getApplicationContext())) {
				showNetSettingDialog();
			} else {
				// The user id is read from the current session at submit time and passed as a
				// string, because the task takes only String parameters; doInBackground parses it
				// back to a long.
				String userID = Long.toString(SessionManager.getInstance(this)
						.getSession().getUserId());
				String oldPassword = mOldPassword.getText().toString().trim();
				String newPassword = mPassword.getText().toString().trim();
				// This progress dialog is closed in handleChangePassword on every result,
				// successful or not.
				startProgressDialog(getString(R.string.process_loading_msg));
				// Argument order matters: doInBackground reads index 0 as the user id, index 1 as
				// the new password and index 2 as the old password.
				new ChangePwdTask().execute(userID, newPassword, oldPassword);
			}
		}
	}

	// check password validity
	public boolean isInfoValid() {
		// Checks run in order and the first failure shows its alert and leaves the result false.
		// The old password is only checked for being non-empty. The new password must be 6 to 12
		// characters after trimming and must pass Check.checkPassword. For example, "abc12" has
		// length 5, so it gets pwd_invalid without ever reaching checkPassword.
		boolean isValid = false;
		if (mOldPassword.getText().toString().trim().equals("")) {
			showAlert(R.string.old_password_empty);
		} else if (mPassword.getText().toString().trim().equals("")) {
			showAlert(R.string.pwd_empty);
		} else if ((mPassword.getText().toString().trim().length() <= 12)
				&& (mPassword.getText().toString().trim().length() >= 6)) {
			String password = mPassword.getText().toString().trim();
			if (Check.checkPassword(password)) {
				isValid = true;
			} else {
				showAlert(R.string.pwd_invalid);
			}
		} else {
			showAlert(R.string.pwd_invalid);
		}
		return isValid;
	}

	// 修改密码异步类
	private class ChangePwdTask extends AsyncTask<String, String, RestResult> {

		@Override
		protected RestResult doInBackground(String... params) {
			// The new password (index 1) goes in the third constructor argument and the old
			// password (index 2) in the fourth.
			long userId = Long.parseLong(params[0]);
			return RestClient.changePatientPasswordWithOldpassword(
					new PatientSecure(userId, "", params[1], params[2], "", ""));
		}

		@Override
		protected void onPostExecute(RestResult restResult) {
			handleChangePassword(restResult);
		}
	}

	// 修改密码
	private void handleChangePassword(RestResult restResult) {
		stopProgressDialog();

		// A successful result with a null entity closes the progress dialog and shows nothing at
		// all.
		if (restResult.getResult()) {
			Result result = (Result) restResult.getRestEntity();
			if (result != null) {
				showChangePasswordResult(getString(R.string.changepwd_sucess_and_relogin));
			}
		} else {
			// 修改异常
			showAlert(restResult.getMsgID());
		}
	}

	// 显示修改密码结果
	private void showChangePasswordResult(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so the only way out is the button. The button logs out
		// and then starts the login screen; this activity is not finished there.
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The session is cleared before the login screen starts, so that
								// screen opens signed out.
								BykApplication.getInstance().Logout();
								Intent mIntent = new Intent(
										ChangePasswordActivity.this,
										LoginActivity.class);
								ChangePasswordActivity.this
										.startActivity(mIntent);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("启动修改密码");

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
