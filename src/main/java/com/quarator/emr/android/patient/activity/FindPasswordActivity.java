/*
 * Resets a patient's password using a phone number and a verification pin requested for that
 * number. Get pin validates the phone number and calls RestClient.getPatientPin in GetPinTask. On
 * success it starts GetPinCountDownTask, which keeps the pin button disabled and shows the seconds
 * left for about a minute. Submit validates phone, pin and password, then ChangePwdTask calls
 * RestClient.changePatientPasswordWithPin; on success a dialog returns the phone number to the
 * caller with RESULT_OK. The UI thread and the countdown thread share the mIsCountDown flag, and
 * clearing it ends the countdown at its next one-second check.
 */
package com.quarator.emr.android.patient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarator.emr.android.common.entity.PatientSecure;
import com.quarator.emr.android.common.entity.PinGeneration;
import com.quarator.emr.android.common.entity.Result;
import com.quarator.emr.android.common.entity.User;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.Check;
import com.quarator.emr.android.common.util.NetworkHelper;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

/***
 * Change Password
 */
public class FindPasswordActivity extends BaseActivity {
	private Button mBackButton;
	private Button mSubmitButton;
	private Button mGetPinButton;
	private EditText mCellphone;
	private EditText mPassword;
	private EditText mVerifyCode;
	/**
	 * Set true when a countdown starts; back and submit clear it so the loop stops and the button
	 * is restored.
	 */
	private Boolean mIsCountDown = false;
	
	View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				back();
				break;
			case R.id.find_password_btn_get_pin:
				getPin();
				break;
			case R.id.find_password_btn_submit:
				FlurryAgent.logEvent("提交找回密码请求");
				changePasswordWithPin();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_findpassword);
	    
	    mBackButton = ((Button) findViewById(R.id.btnback));
	    mBackButton.setOnClickListener(mListener);
	    
	    mSubmitButton = ((Button) findViewById(R.id.find_password_btn_submit));
	    mSubmitButton.setOnClickListener(mListener);
	    
	    mGetPinButton = ((Button) findViewById(R.id.find_password_btn_get_pin));
	    mGetPinButton.setOnClickListener(mListener);
	    
	    mCellphone = ((EditText) findViewById(R.id.find_password_edit_account));
	    mPassword =  ((EditText) findViewById(R.id.find_password_edit_pwd));
	    mVerifyCode = ((EditText) findViewById(R.id.find_password_edit_pin));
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
	
	protected void back() {
		Utils.hideBoard(FindPasswordActivity.this);
		// Stops a running countdown so its task does not keep ticking after the screen closes.
		mIsCountDown = false;
	    finish();
	}
	
	protected void changePasswordWithPin() {
		Utils.hideBoard(FindPasswordActivity.this);

		if (isInfoValid()) {
			if (!NetworkHelper.isNetworkConnected(this.getApplicationContext())) {
				showNetSettingDialog();
			} else {
				String cellphone = mCellphone.getText().toString().trim();
				String password = mPassword.getText().toString().trim();
				String verify_code = mVerifyCode.getText().toString().trim();
				// Ending the countdown here lets the pin button return to its normal state within
				// about a second.
				mIsCountDown = false;
			    startProgressDialog(this.getString(R.string.process_loading_msg));
			    new ChangePwdTask().execute(cellphone, password, verify_code);
			} 
		}
	}
	
	public boolean isInfoValid() {
		// Checks run in a fixed order and only the first failing one is reported: empty phone,
		// phone format, empty pin, empty password, then password length and Check.checkPassword.
		if (mCellphone.getText().toString().trim().equals("")) {
			showAlert(R.string.cellphone_empty);
			return false;
		} else if (!Check.checkCellphoneNo(mCellphone.getText().toString().trim())) {
			showAlert(R.string.cellphone_invalid);
			return false;
		} else if (mVerifyCode.getText().toString().trim().equals("")) {
			showAlert(R.string.verify_code_empty);
			return false;
		} else if (mPassword.getText().toString().trim().equals("")) {
			showAlert(R.string.pwd_empty);
			return false;
		} else {	
			String password = mPassword.getText().toString().trim();
			// Trimmed length must be 6 to 12 inclusive: a 6- or 12-character password goes on to
			// checkPassword, while 5 or 13 characters fails with pwd_invalid.
			if ((password.length() > 12) || (password.length() < 6)) {
				showAlert(R.string.pwd_invalid);
				return false;
			} else if (!Check.checkPassword(password)) {
				showAlert(R.string.pwd_invalid);
				return false;
			} 
		} 
		return true;
	}
	
	private void handleChangePasswordWithPin(RestResult result) {
		stopProgressDialog();
		if (result.getResult()) {
			Result r = (Result) result.getRestEntity();
			// A true result without a Result entity closes the progress dialog and shows nothing
			// more.
			if (r != null) {
				showChangePasswordWithPinResult(getString(com.quarator.emr.android.common.R.string.changepwd_sucess));
			}
		} else {
			// The failure text comes from the message id carried by the RestResult.
			showAlert(result.getMsgID());
		}
	}
	
	private void showChangePasswordWithPinResult(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the OK button is the only way out and the caller always receives the
		// result.
		builder.setMessage(str)
		       .setCancelable(false)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {

				       Bundle b = new Bundle();
					   b.putString("cellphone", mCellphone.getText().toString().trim());
					   // The trimmed phone number is added to this activity's own launch intent
					   // and returned as result data under "cellphone".
					   FindPasswordActivity.this.setResult(Activity.RESULT_OK, FindPasswordActivity.this.getIntent().putExtras(b));
				       finish();
		           }
		      });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void getPin() {
		if (mCellphone.getText().toString().trim().equals("")) {
			ShowMessage(R.string.cellphone_empty);
		} else if (!Check.checkCellphoneNo(mCellphone.getText().toString().trim())) {
			showAlert(R.string.cellphone_invalid);
		} else {
			if (!NetworkHelper.isNetworkConnected(this.getApplicationContext())) {
				showNetSettingDialog();
			} else {
				String cellphone = mCellphone.getText().toString().trim();
				startProgressDialog(this.getString(R.string.process_loading_msg));
				// Disabled during the request; handleGetPin re-enables it on failure, while on
				// success the countdown keeps it disabled.
				mGetPinButton.setEnabled(false);
				new GetPinTask().execute(cellphone);
			} 
		}
	}
	
	private void handleGetPin(RestResult result) {
		stopProgressDialog();
		if (result.getResult()) {
			User.Pin p = (User.Pin) result.getRestEntity();
			// Without a Pin entity no countdown starts and the button stays disabled.
			if (p != null) {
				new GetPinCountDownTask().execute();
				ShowMessage(com.quarator.emr.android.common.R.string.get_pin_success);
			}
		} else {
			mGetPinButton.setEnabled(true);
			ShowMessage(result.getMsgID());
		}
	}
	
	private class GetPinTask extends
	    AsyncTask<String, String, RestResult> {

		@Override
		protected RestResult doInBackground(String... params) {
			return RestClient.getPatientPin(new PinGeneration(params[0], true));
		}

		@Override
		protected void onPostExecute(RestResult result) {
			handleGetPin(result);
		}
	}
	
	public class GetPinCountDownTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Publishes 60 at once, then after each one-second sleep 59, 58 and so on down to 0,
			// when countDown becomes -1 and the loop ends. That is 61 updates over about 60
			// seconds, fewer if mIsCountDown is cleared or the thread is interrupted.
			int countDown = 60;

			mGetPinButton.setEnabled(false);
			mIsCountDown = true;
			publishProgress(countDown--);
			while ((countDown >= 0) && mIsCountDown) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				publishProgress(countDown--);
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread and shows the remaining seconds with a seconds suffix.
			mGetPinButton.setText(progress[0] + "秒");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs whether the countdown ran out or was stopped early, restoring the original
			// label and enabling the button.
			mGetPinButton.setText("获取验证码");
			mGetPinButton.setEnabled(true);
		}
	}
	
	private class ChangePwdTask extends
	    AsyncTask<String, String, RestResult> {
		
		@Override
		protected RestResult doInBackground(String... params) {
			// Arguments come in the order execute was given them: phone, password, then pin.
			return RestClient.changePatientPasswordWithPin(new PatientSecure(0L, params[0], params[1], "", "", params[2]));
		}

		@Override
		protected void onPostExecute(RestResult result) {
			handleChangePasswordWithPin(result);
		}
	}
	
	@Override
	protected void onStart() {

		super.onStart();
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("启动找回密码");
	}

	@Override
	protected void onStop() {

		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
