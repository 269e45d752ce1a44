/*
 * Registers a new patient account from a cellphone number, password and SMS verification code. The
 * send-code button checks the number, GetPinTask requests a code off the main thread, and
 * handleGetPin starts GetPinCountDownTask, which relabels the button with the seconds left until
 * it ends or mIsCountDown is cleared. The submit button runs isRegisterInfoValid, then
 * RegisterTask posts the data and handleRegisterUser reports the outcome. On success the dialog's
 * OK button returns the trimmed phone and password to the caller as RESULT_OK extras. A progress
 * dialog opens before each request and its result handler closes it.
 */
package com.quarator.emr.android.patient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quarator.emr.android.common.entity.PatientBase;
import com.quarator.emr.android.common.entity.PinGeneration;
import com.quarator.emr.android.common.entity.User;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.Check;
import com.quarator.emr.android.common.util.NetworkHelper;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

public class RegisterActivity extends BaseActivity {

	/**
	 * Shared by the UI thread and the countdown's background loop: the loop sets it true and runs
	 * while it stays true, and back, register and onDestroy set it false to end the loop early.
	 */
	private Boolean mIsCountDown = false;

	private Button mBackButton;
	/**
	 * Disabled while a code request or countdown runs so another code cannot be requested in the
	 * meantime.
	 */
	private Button mGetPinButton;
	private Button mSubmitButton;
	private TextView mAgreementButton;

	private CheckBox mAgreementCheckbox;

	private TextView mAgreementTextView;

	private EditText mCellphone;
	private EditText mPassword;
	private EditText mVerifyCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		mBackButton = (Button) this.findViewById(R.id.btnback);
		mBackButton.setOnClickListener(mListener);

		mSubmitButton = (Button) this.findViewById(R.id.register_btn_submit);
		mSubmitButton.setOnClickListener(mListener);

		mGetPinButton = (Button) this.findViewById(R.id.register_btn_send_code);
		mGetPinButton.setOnClickListener(mListener);

		mAgreementButton = (TextView) this
				.findViewById(R.id.register_btn_agreement);
		mAgreementButton.setOnClickListener(mListener);

		mAgreementCheckbox = (CheckBox) this
				.findViewById(R.id.register_cb_agreement);
		// The agreement box starts checked, so the user must untick it for the agreement check in
		// isRegisterInfoValid to fail.
		mAgreementCheckbox.setChecked(true);

		mAgreementTextView = (TextView) this
				.findViewById(R.id.register_lbl_license);
		mAgreementTextView.setOnClickListener(mListener);

		mCellphone = (EditText) this.findViewById(R.id.register_edit_cellphone);
		mPassword = (EditText) this.findViewById(R.id.register_edit_pwd);
		mVerifyCode = (EditText) this.findViewById(R.id.register_edit_verify_code);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends a running countdown, as the screen's own back button does.
		mIsCountDown = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnback: {
				back();
				break;
			}
			case R.id.register_btn_send_code: {
				getPin();
				break;
			}
			case R.id.register_lbl_license: {
				// Tapping the license label toggles the checkbox rather than opening the
				// agreement.
				mAgreementCheckbox
						.setChecked(!mAgreementCheckbox.isChecked());
				break;
			}
			case R.id.register_btn_agreement: {
				showLicense();
				break;
			}
			case R.id.register_btn_submit: {
				register();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Hides the keyboard and stops any countdown before closing the screen.
	 */
	protected void back() {

		Utils.hideBoard(this);
		this.mIsCountDown = false;
		this.finish();
	}

	protected void showLicense() {
		Intent mIntent = new Intent(this, AgreementActivity.class);
		this.startActivity(mIntent);
	}

	/**
	 * When validation fails, only the alert from isRegisterInfoValid is shown; with no network the
	 * settings dialog appears and nothing is sent.
	 */
	protected void register() {
		if (isRegisterInfoValid()) {
			if (!NetworkHelper.isNetworkConnected(this
					.getApplicationContext())) {
				showNetSettingDialog();
			} else {

				String cellphone = mCellphone.getText().toString().trim();
				String password = mPassword.getText().toString().trim();
				String verifyCode = mVerifyCode.getText().toString().trim();

				// Stops a running countdown; its onPostExecute then restores the button label and
				// enables the button.
				mIsCountDown = false;

				startProgressDialog(this.getString(R.string.register_loading_msg));

				// Order matters: doInBackground passes these to PatientBase as phone, password,
				// code by position.
				new RegisterTask().execute(cellphone, password, verifyCode);
			}
		}
	}

	/**
	 * Checks fields in a fixed order and alerts only on the first failure, returning true only
	 * when every check passes. The trimmed password must be 6 to 12 characters, so a 5-character
	 * entry fails the length check before Check.checkPassword runs.
	 */
	public boolean isRegisterInfoValid() {

		boolean isValid = false;

		if (this.mCellphone.getText().toString().trim().equals("")) { // 手机号
			this.showAlert(R.string.cellphone_empty);
		} else if (!Check.checkCellphoneNo(this.mCellphone.getText().toString()
				.trim())) {
			this.showAlert(R.string.cellphone_invalid);
		} else if (this.mPassword.getText().toString().trim().equals("")) { // 密码
			this.showAlert(R.string.pwd_empty);
		} else if (this.mPassword.getText().toString().trim().length() > 12
				|| this.mPassword.getText().toString().trim().length() < 6) {
			this.showAlert(R.string.pwd_invalid);
		} else if (!Check.checkPassword(this.mPassword.getText().toString()
				.trim())) {
			this.showAlert(R.string.pwd_invalid);
		} else if (this.mVerifyCode.getText().toString().trim().equals("")) { // 验证号
			this.showAlert(R.string.verify_code_empty);
		} else if (!this.mAgreementCheckbox.isChecked()) { // 用户协议
			this.showAlert(R.string.no_select_agreement);
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * 注册
	 * 
	 */
	private class RegisterTask extends
			AsyncTask<String, String, RestResult> {

		@Override
		protected RestResult doInBackground(String... params) {
			return RestClient.registerPatientUser(new PatientBase(params[0],
					params[1], params[2]));
		}

		@Override
		protected void onPostExecute(RestResult restResult) {
			// Runs on the UI thread, so the handler may touch dialogs and views.
			handleRegisterUser(restResult);
		}
	}

	/**
	 * 处理注册
	 * 
	 * @param restResult
	 */
	private void handleRegisterUser(RestResult restResult) {
		// The progress dialog is closed first, on both outcomes.
		stopProgressDialog();
		// On failure, getMsgID supplies the alert's resource id; on success the message shows only
		// for a non-null entity, while the success event is logged either way.
		if (restResult.getResult()) {
			final com.quarator.emr.android.common.entity.Result result = (com.quarator.emr.android.common.entity.Result) restResult.getRestEntity();
			if (result != null) {
				this.showRegisterUserResult(this
						.getString(com.quarator.emr.android.common.R.string.register_sucess));
			}
			FlurryAgent.logEvent("注册成功");
		} else {
			this.showAlert(restResult.getMsgID());
			FlurryAgent.logEvent("注册失败");
		}
	}

	/**
	 * 显示注册结果
	 * 
	 * @param msg
	 */
	private void showRegisterUserResult(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// Sends the trimmed phone and password back through the starting intent and
					// closes the screen.
					public void onClick(DialogInterface dialog, int id) {
						Bundle bundle = new Bundle();
						bundle.putString("cellphone", mCellphone.getText()
								.toString().trim());
						bundle.putString("password", mPassword.getText()
								.toString().trim());
						RegisterActivity.this.setResult(Activity.RESULT_OK,
								RegisterActivity.this.getIntent().putExtras(
										bundle));
						RegisterActivity.this.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 获取验证码
	 * 
	 */
	private class GetPinTask extends
			AsyncTask<String, String, RestResult> {

		@Override
		protected RestResult doInBackground(String... params) {
			return RestClient.getPatientPin(new PinGeneration(params[0], false));
		}

		@Override
		protected void onPostExecute(RestResult restResult) {
			handleGetPin(restResult);
		}
	}

	/**
	 * Checks the number and the network before sending; an empty number uses ShowMessage while the
	 * other failures use dialogs. The button is disabled before the request and enabled again by
	 * handleGetPin on failure or by the countdown when it ends.
	 */
	private void getPin() {
		Utils.hideBoard(this);

		if (this.mCellphone.getText().toString().trim().equals("")) {
			this.ShowMessage(R.string.cellphone_empty);
		} else if (!com.quarator.emr.android.common.util.Check.checkCellphoneNo(this.mCellphone
				.getText().toString().trim())) {
			this.showAlert(R.string.cellphone_invalid);
		} else if (!com.quarator.emr.android.common.util.NetworkHelper
				.isNetworkConnected(this.getApplicationContext())) {
			this.showNetSettingDialog();
		} else {
			String cellphone = this.mCellphone.getText().toString().trim();

			this.startProgressDialog(this
					.getString(R.string.process_loading_msg));
			mGetPinButton.setEnabled(false);

			new GetPinTask().execute(cellphone);
		}
	}

	private void handleGetPin(RestResult restResult) {
		this.stopProgressDialog();
		if (restResult.getResult()) {
			User.Pin pinResult = (User.Pin) restResult
					.getRestEntity();
			if (pinResult != null) {
				Log.i("RegisterActivity", "VerifyCode received");
				// The countdown starts only when the server returned a non-null pin entity.
				new GetPinCountDownTask().execute();
				this.ShowMessage(com.quarator.emr.android.common.R.string.get_pin_success);
			} else {
				// A successful call with no pin entity re-enables the button without a countdown
				// or message.
				this.mGetPinButton.setEnabled(true);
			}
		} else {
			FlurryAgent.logEvent("获取验证码失败");

			this.mGetPinButton.setEnabled(true);
			this.ShowMessage(restResult.getMsgID());
		}
	}

	/**
	 * 获取验证码时的倒计
	 * 
	 */
	public class GetPinCountDownTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Counts 60 down to 0: 60 is published at once, then one value after each one-second
			// sleep, so 61 labels appear over 60 seconds before the loop exits with times at -1.
			int times = 60;

			mGetPinButton.setEnabled(false);

			mIsCountDown = true;
			publishProgress(times--);
			while ((times >= 0) && mIsCountDown) {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends the countdown early instead of continuing.
					break;
				}
				publishProgress(times--);
			}

			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Shows the seconds left, with the seconds character appended.
			RegisterActivity.this.mGetPinButton.setText(values[0] + "秒");
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// Restores the label and enables the button whether the countdown finished or was cut
			// short.
			RegisterActivity.this.mGetPinButton.setText("获取验证码");

			mGetPinButton.setEnabled(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session that onStop closes, then logs the screen-open event.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("启动注册页面");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
