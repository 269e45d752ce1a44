/*
 * Lets a patient send free-text feedback to the server. Submit hides the keyboard, rejects blank
 * text and checks the network. It then shows a progress dialog, disables the button and runs
 * SubmitFeedbackTask, which builds a Feedback and posts it through RestClient.createFeedback. When
 * a user is logged in, the Feedback carries the stored patient's name and cell phone. handleSubmit
 * runs back on the UI thread, re-enables the button, and either finishes with a success message or
 * keeps the screen open with a failure alert.
 */
package com.quarator.emr.android.patient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.entity.Feedback;
import com.quarator.emr.android.common.entity.PatientFull;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.NetworkHelper;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

public class FeedbackActivity extends BaseActivity {
	private Button mBackButton;
	private Button mSubmitButton;
	private EditText mContent;
	
	/**
	 * One listener serves both buttons and dispatches on the clicked view's id.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				back();
				break;
			case R.id.feedback_btn_submit:
				FlurryAgent.logEvent("点击用户反馈提交按钮");
				submitChange();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_feedback);
	    
	    mBackButton = ((Button) findViewById(R.id.btnback));
	    mBackButton.setOnClickListener(mListener);
	    
	    mSubmitButton = ((Button) findViewById(R.id.feedback_btn_submit));
	    mSubmitButton.setOnClickListener(mListener);
	    
	    mContent = ((EditText) findViewById(R.id.feedback_edit_content));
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
		Utils.hideBoard(FeedbackActivity.this);
	    finish();
	}
	
	public boolean isFeedbackValid() {
		// Trimmed, so text of only spaces or newlines counts as empty and raises the alert.
		if (mContent.getText().toString().trim().length() == 0) {
			showAlert(R.string.str_feedback_subject_alert);
			return false;
		} 
		return true;
	}
	
	protected void submitChange() {
		Utils.hideBoard(FeedbackActivity.this);

		if (isFeedbackValid()) {
			if (!NetworkHelper.isNetworkConnected(this.getApplicationContext())) {
				showNetSettingDialog();
			} else {
			    String subject = "";
			    String content = mContent.getText().toString().trim();
				
			    startProgressDialog(this.getString(R.string.process_loading_msg));
			    // Disabled until handleSubmit runs, so repeated taps cannot start a second request
			    // while one is in flight.
			    mSubmitButton.setEnabled(false);
			    // The task reads the parameters by position: params[0] is the subject, params[1]
			    // the trimmed content.
			    new SubmitFeedbackTask().execute(subject, content);
			} 
		}
	}
	
	private class SubmitFeedbackTask extends
	AsyncTask<String, String, RestResult> {

		@Override
		protected RestResult doInBackground(String... params) {
			Feedback feedback = new Feedback();
			Long lastLoginUserId = SessionManager.getInstance(FeedbackActivity.this).getSession().getUserId();
			// -1 表示未登录
			if(lastLoginUserId.longValue() != -1L){
				PatientFull pf = PatientDataManager.getInstance(FeedbackActivity.this).GetPatientProfile();
				// When logged in but no profile is stored, name and contact are left unset on the
				// Feedback.
				if(pf != null){
					feedback.setName(pf.getFirstName());
					feedback.setContact(pf.getPhonecell());
				}
			}else{
				feedback.setName("");
				feedback.setContact("");
			}
			feedback.setUserType(Feedback.USER_TYPE_PATIENT);
			feedback.setSubject(params[0]);
			feedback.setFeedback(params[1]);
			
			return RestClient.createFeedback(feedback);
		}

		@Override
		protected void onPostExecute(RestResult result) {
			// onPostExecute runs on the UI thread, which lets handleSubmit touch dialogs and
			// buttons.
			handleSubmit(result);
		}
	}
	
	private void handleSubmit(RestResult result) {
		stopProgressDialog();
		mSubmitButton.setEnabled(true);
		if (result.getResult()) {
			ShowMessage(this.getString(R.string.str_feedback_submit_success));
			finish();
		} else {
			// On failure the activity stays open with the text still in the field, so the user can
			// submit again.
			showAlert(R.string.str_feedback_submit_fail);
		}
	}
	
	@Override
	protected void onStart() {

		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("启动用户反馈");
	}

	@Override
	protected void onStop() {

		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
