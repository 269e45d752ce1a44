/*
 * Lets a patient enter or review one blood pressure reading (systolic, diastolic, pulse), checks
 * it, saves it locally, then syncs in the background before opening the history screen. Values are
 * either typed in or handed over through setBTResult, which locks the fields. The Done handler
 * validates the input, writes it through BloodPressureDataManager and starts SyncDataTask. That
 * task pulls server changes, pushes unsynced local records and reports through handleSyncResult,
 * then closeParentGotoBPH replaces the host. The fields mLastSyncTime, mSyncTotalCount and
 * mSyncSuccessCount carry state from the UI thread into the background work and back.
 */
package com.quarator.emr.android.patient.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quarator.emr.android.common.dao.entity.BaseDataEntity;
import com.quarator.emr.android.common.data.BloodPressureDataManager;
import com.quarator.emr.android.common.data.ConfigurationManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.data.sync.SyncManager;
import com.quarator.emr.android.common.entity.BaseEntity;
import com.quarator.emr.android.common.entity.BloodPressure;
import com.quarator.emr.android.patient.activity.BPHistoryActivity;
import com.quarator.emr.android.patient.activity.BPManageActivity;
import com.quarator.emr.patient.android.R;

import java.util.Date;
import java.util.List;

public class ManualFragment extends Fragment {
	private View mOwnView;
	private EditText mHP;
	private EditText mLP;
	private EditText mHR;
	private Button mDone;
	private Button mRefresh;
	/**
	 * Last parsed or supplied values; 0 means no value and is shown as an empty field.
	 */
	private int mHPV;
	private int mLPV;
	private int mHRV;

	/**
	 * True when the values came from setBTResult: the inputs are locked and the refresh button
	 * asks the host BPManageActivity to measure again.
	 */
	private boolean mIsBTResult;
	/**
	 * Read in onPreExecute, possibly moved forward in doInBackground, and persisted by
	 * handleSyncResult only when every push succeeded.
	 */
	private long mLastSyncTime = 0;

	private int mSyncTotalCount = 0;
	private int mSyncSuccessCount = 0;

	private ProgressDialog progressDialog = null;

	private boolean mbSyncing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mOwnView = inflater.inflate(R.layout.page_manual, container, false);
		initControls();
		return mOwnView;
	}

	/**
	 * The fields are filled from mHPV/mLPV/mHRV at the end because setBTResult may run before the
	 * view exists; its values are kept and shown here.
	 */
	private void initControls() {

		mHP = (EditText) mOwnView.findViewById(R.id.ethp);
		mLP = (EditText) mOwnView.findViewById(R.id.etlp);
		mHR = (EditText) mOwnView.findViewById(R.id.ethr);
		mDone = (Button) mOwnView.findViewById(R.id.btndone);
		mRefresh = (Button) mOwnView.findViewById(R.id.btnrefresh);

		mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 验证输入
				String hp = mHP.getText().toString();
				// Blank or whitespace-only input is rejected before parsing, with the same message
				// for each of the three fields.
				if (hp.trim().length() == 0) {
					Toast.makeText(getActivity(), "请输入正确的血压/心率值",
							Toast.LENGTH_LONG).show();
					return;
				}
				String lp = mLP.getText().toString();
				if (lp.trim().length() == 0) {
					Toast.makeText(getActivity(), "请输入正确的血压/心率值",
							Toast.LENGTH_LONG).show();
					return;
				}
				String hr = mHR.getText().toString();
				if (hr.trim().length() == 0) {
					Toast.makeText(getActivity(), "请输入正确的血压/心率值",
							Toast.LENGTH_LONG).show();
					return;
				}
				mHPV = Integer.parseInt(hp);
				mLPV = Integer.parseInt(lp);
				mHRV = Integer.parseInt(hr);
				{
					// Example: 130/80 passes all checks; 120/120 also passes, since equal values
					// are not "higher" under the check below. Pulse has no range check.
					if (mHPV < 60 || mHPV > 220) {
						Toast.makeText(getActivity(),
								"收缩压允许的输入范围为60--220。", Toast.LENGTH_LONG)
								.show();
						return;
					}
					if (mLPV < 40 || mLPV > 120) {
						Toast.makeText(getActivity(),
								"舒张压允许的输入范围为40--120。", Toast.LENGTH_LONG)
								.show();
						return;
					}
					if (mLPV > mHPV) {
						Toast.makeText(getActivity(),
								"舒张压不应当高于收缩压。", Toast.LENGTH_LONG)
								.show();
						return;
					}
				}

				// 写入数据库
				BloodPressure bp = new BloodPressure();
				bp.setBpd(mLPV);
				bp.setBps(mHPV);
				bp.setPulse(mHRV);
				// The record's patient id comes from the session user, while the manager call
				// below is keyed by the stored patient entity's id.
				long uid = SessionManager.getInstance(getActivity()).getSession().getUserId();
				bp.setPatientId(uid);

				Date createTime = new Date();
				bp.setCreateTime(createTime.getTime());
				long puid = -1;
				bp.setProviderId(puid);

				BloodPressureDataManager bpdm = BloodPressureDataManager
						.getInstance(getActivity());
				bpdm.AddBloodPressure(bp, PatientDataManager
						.getInstance(getActivity()).GetPatientEntity()
						.getId());

				// 马上开始同步！
				new SyncDataTask().execute();
			}
		});

		// Refresh re-measures through the host when the result came from a device, otherwise it
		// just empties the three inputs.
		mRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mIsBTResult) {
					BPManageActivity p = (BPManageActivity) getActivity();
					p.measureBP();
				} else {
					mHP.setText("");
					mLP.setText("");
					mHR.setText("");
				}

			}
		});

		// Size and margin read the same dimension, so each drawable is offset by its own width.
		// The height scales integer-wise, e.g. size 71 gives 71*75/71 = 75.
		int size = (int) getResources().getDimension(
				R.dimen.buttondrawablecompound);
		int margin = (int) getResources().getDimension(
				R.dimen.buttondrawablecompound);
		// Refresh button
		Drawable d = getResources().getDrawable(R.drawable.btn_redo_back);
		d.setBounds(margin, 0, margin + size, size * 75 / 71);
		mRefresh.setCompoundDrawables(d, null, null, null);

		// Done button
		d = getResources().getDrawable(R.drawable.btn_ok_back);
		d.setBounds(margin, 0, margin + size, size * 65 / 78);
		mDone.setCompoundDrawables(d, null, null, null);

		if (mIsBTResult) {
			mRefresh.setText("重新测量");
		}
		mHP.setText(mHPV == 0 ? "" : mHPV + "");
		mLP.setText(mLPV == 0 ? "" : mLPV + "");
		mHR.setText(mHRV == 0 ? "" : mHRV + "");

		mHP.setEnabled(!mIsBTResult);
		mLP.setEnabled(!mIsBTResult);
		mHR.setEnabled(!mIsBTResult);
	}

	public boolean isBTResult() {
		return mIsBTResult;
	}

	/**
	 * The null checks let this run before onCreateView; initControls applies the flag again once
	 * the views exist.
	 */
	public void setIsBTResult(boolean isBTResult) {
		mIsBTResult = isBTResult;
		if (mHP != null)
			mHP.setEnabled(!mIsBTResult);
		if (mLP != null)
			mLP.setEnabled(!mIsBTResult);
		if (mHR != null)
			mHR.setEnabled(!mIsBTResult);
	}

	// to set the result
	public void setBTResult(Bundle b) {
		// Missing keys give 0 from getInt, which is then shown as an empty field.
		mHPV = b.getInt("hp");
		mLPV = b.getInt("lp");
		mHRV = b.getInt("hr");
		mIsBTResult = true;

		if (mHP != null)
			mHP.setText(mHPV == 0 ? "" : mHPV + "");
		if (mLP != null)
			mLP.setText(mLPV == 0 ? "" : mLPV + "");
		if (mHR != null)
			mHR.setText(mHRV == 0 ? "" : mHRV + "");
	}

	// clear data
	public void clearData() {
		mHPV = 0;
		mLPV = 0;
		mHRV = 0;

		mHP.setText("");
		mLP.setText("");
		mHR.setText("");
		setIsBTResult(false);
		mRefresh.setText(R.string.bp_clear);
	}

	/**
	 * With no network error and nothing to push (total 0), nothing is saved and no message
	 * appears; a partial push shows an error and keeps the old sync time.
	 */
	private void handleSyncResult(Boolean isNetError) {
		if (isNetError) {
			Toast.makeText(getActivity(), "同步失败，请检查网络是否正常连接！",
					Toast.LENGTH_LONG).show();
		} else {
			if (mSyncTotalCount != 0) {
				if (mSyncSuccessCount == mSyncTotalCount) {
					ConfigurationManager.getInstance(getActivity())
							.SetLastSyncTime(mLastSyncTime);
				} else {

					Toast.makeText(getActivity(), "同步过程中出现错误！",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public class SyncDataTask extends AsyncTask<Long, Integer, Boolean> {// 第三个泛型Boolean为异步操作返回的值

		@Override
		protected void onPreExecute() {
			// 同步开始
			mLastSyncTime = ConfigurationManager.getInstance(getActivity())
					.GetLastSyncTime();
			mbSyncing = true;
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			Boolean isNetError = false;
			// The total is set further down, so the dialog opened in onPreExecute takes its max
			// from the previous run's mSyncTotalCount.
			mSyncSuccessCount = 0;

			SyncManager mSyncManager = new SyncManager(getActivity());
			List<BaseEntity> syncModels = mSyncManager
					.GetLatestSyncData(mLastSyncTime);

			// A null pull result is treated as a network error and nothing is pushed.
			if (syncModels == null) {
				isNetError = true;
			} else {
				// 先保存服务器上的更新，否则下面前移的同步时间会让它们再也取不到
				boolean applied = true;
				// Applying stops at the first server record that fails to save locally; that
				// failure then blocks the sync-time advance below.
				for (int i = 0; applied && i < syncModels.size(); i++)
					applied = mSyncManager.Sync2Local(syncModels.get(i));
				List<BaseDataEntity> unSyncedModelList = mSyncManager
						.GetLocalUnSyncData();
				mSyncTotalCount = unSyncedModelList.size();
				// Pushing stops at the first failure, so the success count equals that record's
				// index; e.g. 3 records with the second failing gives 1 of 3.
				for (int i = 0; i < unSyncedModelList.size(); i++) {
					// Sends the total and the 1-based number of the record about to be pushed.
					publishProgress(mSyncTotalCount, mSyncSuccessCount + 1);
					BaseDataEntity model = unSyncedModelList.get(i);
					Boolean bRet = mSyncManager.Sync2Server(model);
					if (bRet) {
						mSyncSuccessCount++;
					} else {

						break;
					}
				}
				// The stored sync time moves forward only when the server changes were saved, at least
				// one record was pushed and every record was pushed. A server time of 0 keeps the old
				// value.
				if (applied && mSyncTotalCount > 0
						&& mSyncSuccessCount == mSyncTotalCount) {
					long lastTime = mSyncManager.GetLastSyncTime();
					if (lastTime != 0) {
						mLastSyncTime = lastTime;
					}
				}

				// Local data is reloaded whenever at least one record reached the server, even if
				// a later one failed.
				if (mSyncSuccessCount > 0)
					mSyncManager.RefreshAllData();
			}
			return isNetError;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			String message;
			message = "正在把数据保存到云端……";
			// The format string has no placeholders, so the counts passed in do not appear in the
			// text.
			progressDialog.setMessage(String
					.format(message, values[0], values[1]));

		}

		@Override
		protected void onPostExecute(Boolean isNetError) {
			// 同步完成
			progressDialog.cancel();

			handleSyncResult(isNetError);
			closeParentGotoBPH();
		}
	}

	/**
	 * The host is cast to BPManageActivity, so this fragment must live in that activity.
	 */
	private void closeParentGotoBPH() {
		BPManageActivity p = (BPManageActivity) getActivity();
		Intent i = new Intent();
		i.setClass(p, BPHistoryActivity.class);
		startActivity(i);
		p.finish();
	}

	// //////////////////////////sync ui related//////////////////////////
	private void showProgressDialog() {

		String title = "";
		String message = "";
		int style = ProgressDialog.STYLE_SPINNER;
		int totalcount = mSyncTotalCount;
		boolean indeterminate = false;

		showProgressDialog(title, message, style, totalcount, indeterminate);
	}

	private void showProgressDialog(String title, String message, int style,
			int totalcount, boolean indeterminate) {
		// 先把老的关闭了
		if (progressDialog != null) {
			stopProgressDialog();
		}
		progressDialog = new ProgressDialog(getActivity());

		// 设置ProgressDialog 的进度条样式
		progressDialog.setProgressStyle(style);
		// 设置ProgressDialog 标题
		progressDialog.setTitle(title);
		// 设置ProgressDialog 提示信息
		progressDialog.setMessage(message);
		// 设置ProgressDialog的进度条总数
		progressDialog.setMax(totalcount);
		// 设置ProgressDialog 的进度条是否不明确
		progressDialog.setIndeterminate(indeterminate);
		// 设置ProgressDialog的后退按钮是否可以响应
		progressDialog.setCancelable(false);
		// 显示ProgressDialog
		progressDialog.show();

	}

	/**
	 * Clearing the reference makes the next showProgressDialog build a fresh dialog.
	 */
	protected void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}
}
