/*
 * Searches doctors by name or by hospital and lists them in pages of 20 rows. A search can start
 * from the search button, the hospital dialog, pull-to-refresh or the footer. Each of these sets
 * mListRefreshMode and then calls searchDoctor, which reads the criteria and starts
 * searchDoctorTask off the UI thread. handleSearchDoctor then replaces or appends to
 * mDoctorEntityList, the list the adapter shows. The footer appears only while the last page came
 * back full, and tapping a row opens that doctor's profile.
 */
package com.quarator.emr.android.patient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarator.emr.android.common.data.DoctorPatientDataManager;
import com.quarator.emr.android.common.entity.DoctorFilter;
import com.quarator.emr.android.common.entity.DoctorInfo;
import com.quarator.emr.android.common.entity.SearchDoctor;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.NetworkHelper;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.common.widgets.ChatPullListView;
import com.quarator.emr.android.patient.adapter.SearchDoctorListAdapter;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.android.patient.common.DialogEventValueCallBack;
import com.quarator.emr.android.patient.common.HospitalShowDialog;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class AddDoctorActivity extends BaseActivity {

	/**
	 * Records what started the current load. handleSearchDoctor reads it after the task returns to
	 * choose which spinner to stop and whether to replace or append, so it must be set before
	 * every searchDoctor call.
	 */
	public enum ListRefreshMode {
		ListPull, MoreClick, Manual, None
	}

	private ChatPullListView mDoctorList;
	private SearchDoctorListAdapter mDoctorAdapter;
	private RelativeLayout mFooterView;
	private RelativeLayout mPanelSearchType;

	private EditText mSearchname;
	private TextView mSearchtype;
	private TextView mSearchHospital;
	/**
	 * Index in the search type dialog: 0 for doctor name, 1 for hospital. It is recomputed from
	 * the type label each time the dialog opens.
	 */
	public int mSelectedTypeIndex = 0;
	/**
	 * Criteria of the latest fresh search. "More" paging reuses them, so later pages match earlier
	 * ones even if the fields were edited since. After a search, at most one of the two is
	 * non-empty.
	 */
	private String mLastSearchName = "";
	private String mLastSearchHospital = "";
	private Button mSearchButton;
	private ListRefreshMode mListRefreshMode = ListRefreshMode.None;

	/**
	 * Backing list shared with mDoctorAdapter; it is changed in place and the adapter notified,
	 * never reassigned.
	 */
	private List<SearchDoctor> mDoctorEntityList = new ArrayList<SearchDoctor>();

	private Button mBackButton;
	private ProgressBar moreProgressBar;
	private SearchDoctor mCurrentSelectedDoctor = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddoctor);
		mBackButton = (Button) findViewById(R.id.btnback);
		mBackButton.setOnClickListener(mListener);
		mSearchButton = (Button) findViewById(R.id.btn_search);
		mSearchButton.setOnClickListener(mListener);
		setView();
	}

	private void setView() {
		mPanelSearchType = (RelativeLayout) this
				.findViewById(R.id.rl_searchtype);
		mSearchname = (EditText) findViewById(R.id.text_searchname);
		mSearchtype = (TextView) this.findViewById(R.id.tv_searchtype);
		mSearchHospital = (TextView) findViewById(R.id.text_search_hospital);
		mSearchHospital.setOnClickListener(mListener);
		mPanelSearchType.setOnClickListener(mListener);
		this.mDoctorList = (ChatPullListView) this.findViewById(R.id.doctor_list);
		mDoctorList.setOnItemClickListener(mListItemListener);
		this.mDoctorAdapter = new SearchDoctorListAdapter(this, mDoctorEntityList);
		mDoctorList.setAdapter(mDoctorAdapter);
		mDoctorList.setonRefreshListener(mRefreshListener);
		registerForContextMenu(mDoctorList);
		LayoutInflater inflater = LayoutInflater.from(this);
		View footview = inflater.inflate(R.layout.list_search_doctor_footer,
				null);
		mFooterView = (RelativeLayout) footview.findViewById(R.id.list_footview);
		moreProgressBar = (ProgressBar) footview
				.findViewById(R.id.footer_progress);
		mDoctorList.addFooterView(mFooterView);
		mFooterView.setOnClickListener(mListener);
		mFooterView.setVisibility(View.GONE);
		// The first load runs as a Manual search, so it shows the list's refresh header and clears
		// the list.
		this.mListRefreshMode = ListRefreshMode.Manual;
		searchDoctor();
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

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("启动添加医生");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	protected void back() {
		Utils.hideBoard(this);
		finish();
	}

	protected void addDoctor() {

	}

	public void viewDoctor(SearchDoctor item) {
		Intent mIntent = new Intent(this, DoctorProfileActivity.class);
		mIntent.putExtra("doctor_info", item.getDoctorInfo());
		startActivity(mIntent);
	}

	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				back();
				break;
			case R.id.btn_search:
				mListRefreshMode = ListRefreshMode.Manual;
				searchDoctor();
				break;
			case R.id.list_footview:
				mListRefreshMode = ListRefreshMode.MoreClick;
				searchDoctor();
				break;
			case R.id.text_search_hospital:
				showHospitalDialog();
				break;
			case R.id.rl_searchtype:
				showSearchTypeDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Without network, it only closes the pull-to-refresh header (for ListPull) and shows the
	 * settings dialog. No task starts, so no footer spinner is shown.
	 */
	public void searchDoctor() {
		Utils.hideBoard(this);
		if (!NetworkHelper.isNetworkConnected(getApplicationContext())) {
			if (mListRefreshMode == ListRefreshMode.ListPull) {
				mDoctorList.onRefreshComplete();
			}
			showNetSettingDialog();
		} else {
			if (mListRefreshMode == ListRefreshMode.MoreClick) {
				moreProgressBar.setVisibility(View.VISIBLE);
			}
			if (mListRefreshMode == ListRefreshMode.Manual) {
				mDoctorList.clickToRefresh();
			}
			// Only fresh searches read the input fields. The type label decides which field
			// counts, the other criterion is blanked, and the adapter is told the name and the
			// mode.
			if (mListRefreshMode != ListRefreshMode.MoreClick) {
				if (mSearchtype.getText().equals("医生")) {
					mLastSearchName = mSearchname.getText().toString().trim();
					mLastSearchHospital = "";

					mDoctorAdapter.setSearchName(mLastSearchName);
					mDoctorAdapter.setSearchType(SearchDoctorListAdapter.SEARCH_TYPE_NAME);
				} else {
					mLastSearchHospital = mSearchHospital.getText().toString()
							.trim();
					mLastSearchName = "";
					mDoctorAdapter.setSearchName("");
					mDoctorAdapter.setSearchType(SearchDoctorListAdapter.SEARCH_TYPE_HOSPITAL);
				}
			}

			// A fresh search starts at 0, while "More" starts after the rows already held. For
			// example, with 40 doctors loaded the next request is offset 40, rows 20.
			int offset = 0;
			int rows = 20;
			if (mListRefreshMode == ListRefreshMode.MoreClick) {
				offset = mDoctorEntityList.size();
			}

			// Arguments are passed as strings in the order name, hospital, offset, rows, which
			// doInBackground parses back by index.
			new searchDoctorTask()
					.execute(mLastSearchName, mLastSearchHospital,
							Integer.toString(offset), Integer.toString(rows));
		}
	}

	@SuppressWarnings("unchecked")
	private void handleSearchDoctor(RestResult result) {
		// Stops the spinner that searchDoctor started for this mode: the footer progress bar for
		// MoreClick, the list header for every other mode.
		if (mListRefreshMode == ListRefreshMode.MoreClick) {
			moreProgressBar.setVisibility(View.GONE);
		} else {
			mDoctorList.onRefreshComplete();
		}
		if (result.getResult()) {
			// Fresh loads replace the list; MoreClick keeps the existing rows and appends the new
			// page.
			if (mListRefreshMode == ListRefreshMode.ListPull
					|| mListRefreshMode == ListRefreshMode.Manual) {
				mDoctorEntityList.clear();
			}
			List<DoctorInfo> mRestDoctorEntityList = (List<DoctorInfo>) result
					.getRestList();
			if (mRestDoctorEntityList != null) {
				for (int i = 0; i < mRestDoctorEntityList.size(); i++) {
					SearchDoctor entity = new SearchDoctor();
					DoctorInfo docInfo = mRestDoctorEntityList.get(i);
					entity.setDoctorInfo(docInfo);
					// Each result is wrapped with its attend state, looked up by doctor id in the
					// local DoctorPatientDataManager.
					entity.setState(DoctorPatientDataManager.getInstance(this)
							.GetDoctorAttendStateById(docInfo.getId()));
					mDoctorEntityList.add(entity);
				}
				mDoctorAdapter.notifyDataSetChanged();
				// A full page of 20 means more rows may exist, so the footer shows; a short page,
				// e.g. 7 rows, hides it. This threshold must match rows in searchDoctor.
				mFooterView
						.setVisibility(mRestDoctorEntityList.size() >= 20 ? View.VISIBLE
								: View.GONE);
				if (mListRefreshMode != ListRefreshMode.MoreClick) {
					mDoctorList.requestFocusFromTouch();
					mDoctorList.setSelection(0);
				}
				return;
			}
		} else {
			// On failure the list and footer stay as they were, and the server's message id is
			// shown.
			showAlert(result.getMsgID());
		}
	}

	private class searchDoctorTask extends
			AsyncTask<String, String, RestResult> {
		@Override
		protected RestResult doInBackground(String... params) {
			DoctorFilter filter = new DoctorFilter();

			filter.setName(params[0]);
			filter.setOrganization(params[1]);
			filter.setOffset(Integer.parseInt(params[2]));
			filter.setRows(Integer.parseInt(params[3]));
			return RestClient.getDoctorListByFilter(filter);
		}

		@Override
		protected void onPostExecute(RestResult result) {
			handleSearchDoctor(result);
		}
	}

	ChatPullListView.OnRefreshListener mRefreshListener = new ChatPullListView.OnRefreshListener() {
		public void onRefresh() {
			mListRefreshMode = ListRefreshMode.ListPull;
			searchDoctor();
		}
	};

	AdapterView.OnItemClickListener mListItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			// the pull-to-refresh header occupies position 0
			mDoctorAdapter.setSelectItem(position - 1);
			mDoctorAdapter.notifyDataSetInvalidated();
			// The same shifted index is used for both the highlight and the list lookup, so list
			// position 3 maps to mDoctorEntityList index 2.
			mCurrentSelectedDoctor = mDoctorEntityList.get(position - 1);
			viewDoctor(mCurrentSelectedDoctor);
		}
	};

	private void showHospitalDialog() {
		// The callback starts with the current hospital text. Choosing a hospital writes it to the
		// field and runs a fresh search at once.
		DialogEventValueCallBack mDialogCallBack = new DialogEventValueCallBack(
				mSearchHospital.getText().toString()) {
			@Override
			public void getEventCallBackValue(String paramString) {
				mSearchHospital.setText(paramString);
				mListRefreshMode = ListRefreshMode.Manual;
				searchDoctor();
			}
		};
		HospitalShowDialog mHospitalDialog = new HospitalShowDialog(this,
				mDialogCallBack);
		mHospitalDialog.show();
	}

	/**
	 * Picking an item only updates mSelectedTypeIndex. The positive button applies it: it changes
	 * the label, shows one input, hides the other as INVISIBLE so it keeps its space, and clears
	 * the input now shown. No search runs then. Cancel leaves the label unchanged, so the next
	 * open reselects from the label.
	 */
	private void showSearchTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择查询方式");
		final String[] type = { "按医生姓名", "按所在医院" };
		if (mSearchtype.getText().toString().equals("医生")) {
			mSelectedTypeIndex = 0;
		} else {
			mSelectedTypeIndex = 1;
		}
		builder.setSingleChoiceItems(type, mSelectedTypeIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mSelectedTypeIndex = which;
					}
				});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mSelectedTypeIndex == 0) {
					mSearchtype.setText("医生");
					mSearchname.setVisibility(View.VISIBLE);
					mSearchHospital.setVisibility(View.INVISIBLE);
					mSearchname.setText("");

				} else {
					mSearchtype.setText("医院");
					mSearchname.setVisibility(View.INVISIBLE);
					mSearchHospital.setVisibility(View.VISIBLE);
					mSearchHospital.setText("");
				}
				dialog.cancel();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
}
