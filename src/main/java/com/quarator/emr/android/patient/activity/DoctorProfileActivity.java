/*
 * Shows a doctor's profile from either a doctor id or a parcelled DoctorInfo passed in the intent.
 * With an id and no network, it shows the local database record. With a network, it fetches the
 * doctor by the local record's provider id and writes the result into the matching local record.
 * It then always redisplays from the local database. With only a parcel, the passed info is shown
 * directly and the chat button is hidden.
 */
package com.quarator.emr.android.patient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.data.DoctorPatientDataManager;
import com.quarator.emr.android.common.entity.DoctorInfo;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.NetworkHelper;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

/**
 * 医生信息详细界面
 * 
 */
public class DoctorProfileActivity extends BaseActivity {
	private TextView mName; // 姓名
	private TextView mTitle; // 头衔
	private TextView mHospital; // 医院
	private TextView mDepartment; // 部门
	private TextView mSpecialty; // 专业
	private TextView mInfo; // 介绍
	private TextView mTreatDisease; // 医生所治疗的疾病列表
	private Button mBackButton; // 返回按钮

	/**
	 * 0 means no id was passed; in that case the "doctor_info" parcel is required, and without it
	 * the activity finishes.
	 */
	private int mDoctorId; // 由用户列表界面传过来的医生id
	DoctorInfo mDoctorInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_profile);

		mDoctorId = getIntent().getIntExtra("doctor_id", 0);
		if (mDoctorId == 0) {
			mDoctorInfo = (DoctorInfo) getIntent().getParcelableExtra(
					"doctor_info");
			if (mDoctorInfo == null) {
				finish();
				return;
			}

		}

		// This must run before setViewData, which writes into the views bound here.
		setView(); // 初始化视图

		if (mDoctorId == 0)
			setViewData(mDoctorInfo);
		else {
			// check is network connected
			if (!NetworkHelper.isNetworkConnected(getApplicationContext())) {
				// 网络未连接
				getDoctorProfile();
			} else {
				// 连接网络，则更新数据
				getDoctorInfoFromServer();
			}
		}
	}

	/*
	 * 初始化视图
	 */
	private void setView() {
		mBackButton = (Button) findViewById(R.id.btnback);
		mBackButton.setOnClickListener(mListener);

		mName = (TextView) findViewById(R.id.doctor_name);
		mTitle = (TextView) findViewById(R.id.doctor_title);
		mHospital = (TextView) findViewById(R.id.doctor_hospital);
		mDepartment = (TextView) findViewById(R.id.doctor_department);
		mSpecialty = (TextView) findViewById(R.id.doctor_specialty);
		mInfo = (TextView) findViewById(R.id.doctor_info);
		mTreatDisease = (TextView) findViewById(R.id.doctor_treate_disease);
		final Button btnChat = (Button) findViewById(R.id.btnchat);
		// Chat is offered only when there is a doctor id, because ChatActivity receives it as
		// "doctor_id".
		if (mDoctorId != 0) {
			btnChat.setVisibility(View.VISIBLE);
		} else {
			btnChat.setVisibility(View.GONE);
		}
		
		btnChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int did=mDoctorId;
				if(mDoctorId==0)
				{
					btnChat.setVisibility(View.GONE);
				}
				Intent i=new Intent();
				i.setClass(DoctorProfileActivity.this, ChatActivity.class);
				i.putExtra("doctor_id", did);
				startActivity(i);
			
				
		
			}
		});
		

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

	/*
	 * 获取本地数据库中医生信息
	 */
	private void getDoctorProfile() {
		// The lookup uses mDoctorId; a missing record shows get_user_profile_fail instead of empty
		// fields.
		DoctorPatientEntity entity = DoctorPatientDataManager.getInstance(this)
				.GetDoctorPatientEntityById(mDoctorId);
		if (entity != null) {
			setViewData(entity.getDoctorPatient().getDoctorInfo());
		} else {
			showAlert(R.string.get_user_profile_fail);
		}

	}

	/*
	 * 设置视图数据
	 */
	private void setViewData(DoctorInfo profile) {
		// Every field is copied as it is, so profile must be non-null.
		mName.setText(profile.getName());
		mTitle.setText(profile.getTitle());
		mHospital.setText(profile.getOrganization());
		mDepartment.setText(profile.getDepartment());
		mSpecialty.setText(profile.getSpecialty());
		mInfo.setText(profile.getInfo());
		mTreatDisease.setText(profile.getTreatDisease());
	}

	/*
	 * 医生信息界面监听事件
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				back();
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 返回
	 */
	protected void back() {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("启动医生信息");

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/*
	 * 异步从服务器更新医生信息
	 */
	private void getDoctorInfoFromServer() {
		// check is network connected
		if (NetworkHelper.isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			// The server lookup needs the local record's provider id. Without a local record the
			// screen ends as a finished lookup does: it shows the local copy, or says there is none.
			DoctorPatientEntity entity = DoctorPatientDataManager.getInstance(
					this).GetDoctorPatientEntityById(mDoctorId);
			if (entity == null) {
				stopProgressDialog();
				getDoctorProfile();
				return;
			}
			// The server is queried by the record's provider id, not by mDoctorId.
			new getDoctorInfoTask().execute(entity.getDoctorPatient()
					.getProviderId());

		}
	}

	/*
	 * 异步更新医生信息后续处理
	 */
	private class getDoctorInfoTask extends
			AsyncTask<Long, String, RestResult> {
		@Override
		protected RestResult doInBackground(Long... params) {
			return RestClient.getDoctorInfoById(params[0]);
		}

		@Override
		protected void onPostExecute(RestResult restResult) {
			// 取消进度条
			stopProgressDialog();
			// A null result, a failed result, a null entity or a missing local record all fall
			// through to getDoctorProfile, so the stored copy is still shown.
			if (restResult != null) {
				if (restResult.getResult()) {
					DoctorInfo doctorInfo = (DoctorInfo) restResult
							.getRestEntity();
					if (doctorInfo != null) {
						// The record to update is found by the id the server returned, which is a
						// different lookup from mDoctorId.
						DoctorPatientEntity localEntity = DoctorPatientDataManager
								.getInstance(DoctorProfileActivity.this)
								.GetDoctorPatientEntityByDoctorId(
										doctorInfo.getId()); // 获取该医生在本地的记录
						if (localEntity != null) {
							localEntity.getDoctorPatient().setDoctorInfo(
									doctorInfo);
							// The fetched info is saved locally first, so that the
							// getDoctorProfile call below displays it.
							DoctorPatientDataManager.getInstance(
									DoctorProfileActivity.this)
									.SyncDoctorPatientEntity(localEntity);
						}
					}
				}
			}
			getDoctorProfile();
		}
	}

}
