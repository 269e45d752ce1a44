/*
 * Shows the current patient's medical records in a list filtered by creation time, and lets the
 * user open, add, edit or delete them. ShowRecordList reloads every record for the patient into
 * mAllRecordEntityList. filterRecords then copies the ones matching mFilter into mRecordEntityList
 * and sorts them, and the adapter built in initView renders that second list, so row positions
 * from clicks and context menus index mRecordEntityList. mCurrentSelectedRecord carries the chosen
 * row from a click or menu to the action that follows, and onResume reloads the list so changes
 * made on the detail or edit screens appear on return.
 */
package com.quarator.emr.android.patient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.RecordEntity;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.RecordDataManager;
import com.quarator.emr.android.common.util.comparator.RecordComparator;
import com.quarator.emr.android.patient.adapter.RecordListAdapter;
import com.quarator.emr.android.patient.common.BaseActivity;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PatientActivity extends BaseActivity {
	/**
	 * 所有的记录清单
	 */
	private List<RecordEntity> mAllRecordEntityList = new ArrayList<RecordEntity>();

	/**
	 * 过滤后的记录清单
	 */
	private List<RecordEntity> mRecordEntityList = new ArrayList<RecordEntity>();

	private ListView mRecordList;

	/**
	 * Holds a reference to mRecordEntityList, so that list is cleared and refilled in place rather
	 * than replaced, and notifyDataSetChanged must follow every change to it.
	 */
	private RecordListAdapter mRecordAdapter;

	private Button mAddRecordButton;

	/**
	 * Read once in onCreate from the patient singleton before any record query; narrowed to int
	 * when passed to GetRecordListByPatientId.
	 */
	private long mPatientId;

	/**
	 * Set by a row click or a context-menu choice just before showRecordDetail, modifyRecord or
	 * deleteRecord reads it; stays null until the first selection.
	 */
	private RecordEntity mCurrentSelectedRecord = null;

	/**
	 * Item ids added in onCreateContextMenu and matched again in onContextItemSelected.
	 */
	private final int ACTION_DELETE = 1;
	private final int ACTION_MODIFY = 2;

	/**
	 * Request codes for the editor screen; the list itself is refreshed in onResume when this
	 * screen comes back.
	 */
	private final int REQUEST_CODE_EDIT = 0;
	private final int REQUEST_CODE_NEW = 1;

	private RelativeLayout mEmptyDataHint;

	private TextView m3Months;
	private TextView mLastYear;
	private TextView mBeforeLastYear;
	/**
	 * Selected time range: 1 is the last three months, 2 the last year, 3 everything older than a
	 * year, and any other value falls to the cutoff-0 branch of filterRecords.
	 */
	private int mFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPatientId = PatientDataManager.getInstance(this).GetPatientEntity()
				.getId();
		initView();
		// Sets the starting range directly instead of through setFilter, so the tab highlight
		// starts as the layout defines it.
		mFilter = 1;
		ShowRecordList();

	}

	/**
	 * 初始化
	 */
	private void initView() {
		setContentView(R.layout.activity_patient);

		Button btnBack = (Button) findViewById(R.id.btnback);
		btnBack.setOnClickListener(mListener);

		// 空数据提示
		mEmptyDataHint = (RelativeLayout) findViewById(R.id.rl_empty_data_hint);

		mRecordList = (ListView) findViewById(R.id.lstcod);
		mRecordList.setOnItemClickListener(mListItemListener);
		// A long press on a row opens the menu built in onCreateContextMenu, and the menu info
		// then carries that row's position.
		registerForContextMenu(mRecordList);
		mRecordAdapter = new RecordListAdapter(getApplicationContext(),
				mRecordEntityList);
		mRecordList.setAdapter(mRecordAdapter);

		mAddRecordButton = (Button) findViewById(R.id.btnaddcod);
		mAddRecordButton.setOnClickListener(mListener);

		m3Months = (TextView) findViewById(R.id.tv3m);
		m3Months.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Tapping the tab that is already selected does nothing, so the list is not
				// refiltered for no change.
				if(mFilter != 1) {
					setFilter(1);
				}	
			}});
		mLastYear = (TextView) findViewById(R.id.tvly);
		mLastYear.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(mFilter != 2) {
					setFilter(2);
				}	
			}});
		mBeforeLastYear = (TextView) findViewById(R.id.tvbly);
		mBeforeLastYear.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(mFilter != 3) {
					setFilter(3);
				}	
			}});
	}

	/**
	 * Highlights the chosen tab with blue text and the underline drawable, greys the other two,
	 * then refilters the records already in memory without querying RecordDataManager again, and
	 * swaps the list for the empty-data hint when nothing matches.
	 */
	protected void setFilter(int filter) {
		mFilter = filter;
		m3Months.setTextColor(getResources().getColor(mFilter == 1?R.color.tabtitleblue:R.color.themetextgrey));
		mLastYear.setTextColor(getResources().getColor(mFilter == 2?R.color.tabtitleblue:R.color.themetextgrey));
		mBeforeLastYear.setTextColor(getResources().getColor(mFilter == 3?R.color.tabtitleblue:R.color.themetextgrey));
		
		// Background resource 0 removes the underline from the tabs that are not selected.
		m3Months.setBackgroundResource(mFilter == 1?R.drawable.blueline:0);
		mLastYear.setBackgroundResource(mFilter == 2?R.drawable.blueline:0);
		mBeforeLastYear.setBackgroundResource(mFilter == 3?R.drawable.blueline:0);
		
		filterRecords(filter);
		mRecordAdapter.notifyDataSetChanged();
		if (mRecordEntityList.size() == 0) {
			mEmptyDataHint.setVisibility(View.VISIBLE);
			mRecordList.setVisibility(View.GONE);
		} else {
			mEmptyDataHint.setVisibility(View.GONE);
			mRecordList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("请选择您的操作");
		// groupId, itemId, order, title
		menu.add(0, ACTION_MODIFY, 0, "修改");
		menu.add(0, ACTION_DELETE, 0, "删除");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// info.position indexes the filtered and sorted list the adapter shows, not
		// mAllRecordEntityList.
		mCurrentSelectedRecord = mRecordEntityList.get(info.position);
		switch (item.getItemId()) {
		case ACTION_DELETE:
			deleteRecord();
			return true;
		case ACTION_MODIFY:
			modifyRecord();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * 显示记录列表
	 */
	private void ShowRecordList() {
		// 数据转换
		RecordDataManager mDataManager = RecordDataManager.getInstance(this);
		// Replaces the whole in-memory snapshot, so records added, edited or deleted elsewhere are
		// reflected before filtering.
		mAllRecordEntityList.clear();
		mAllRecordEntityList.addAll(mDataManager
				.GetRecordListByPatientId((int) mPatientId));

		// 过滤记录
		filterRecords(mFilter);

		mRecordAdapter.notifyDataSetChanged();
		if (mRecordEntityList.size() == 0) {
			mEmptyDataHint.setVisibility(View.VISIBLE);
			mRecordList.setVisibility(View.GONE);
		} else {
			mEmptyDataHint.setVisibility(View.GONE);
			mRecordList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 过滤
	 * 
	 * @param filter
	 */
	private void filterRecords(int filter) {
		// Builds a cutoff time and keeps records whose create time is after it when laterthan is
		// true, or not after it when false; for example, with a cutoff of 1000 ms a record created
		// at 1000 is dropped by ranges 1 and 2 and kept by range 3, since equal is not greater.
		long filterdate;
		boolean laterthan = true;
		switch (filter) {
		// Cutoff is now minus one day and then minus three months; Calendar.add shortens the day
		// of month when the target month has fewer days.
		case 1:
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			calendar.setTime(new Date());
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			calendar.add(Calendar.MONTH, -3);
			filterdate = calendar.getTimeInMillis();
			break;
		case 2:
			Calendar c = Calendar.getInstance(Locale.CHINA);
			c.setTime(new Date());
			c.add(Calendar.DAY_OF_MONTH, -1);
			c.add(Calendar.YEAR, -1);
			filterdate = c.getTimeInMillis();
			break;
		// Same one-year-and-one-day cutoff as case 2 but with the test inverted, so ranges 2 and 3
		// together cover every record with no overlap.
		case 3:
			Calendar cal = Calendar.getInstance(Locale.CHINA);
			cal.setTime(new Date());
			cal.add(Calendar.DAY_OF_MONTH, -1);
			cal.add(Calendar.YEAR, -1);
			filterdate = cal.getTimeInMillis();
			laterthan = false;
			break;
		// A cutoff of 0 with laterthan still true keeps only records with a positive create time.
		default:
			filterdate = 0;
			break;
		}
		mRecordEntityList.clear();
		for (int i = 0; i < mAllRecordEntityList.size(); i++) {
			RecordEntity re = mAllRecordEntityList.get(i);
			// Comparing the boolean result with laterthan lets one loop serve both directions.
			if ((re.getRecord().getCreateTime() > filterdate) == laterthan) {
				mRecordEntityList.add(re);
			}
		}
		// Sorting runs after each refill, in the order RecordComparator defines.
		Collections.sort(mRecordEntityList, new RecordComparator());
	}

	/**
	 * 行按钮监听器
	 */
	AdapterView.OnItemClickListener mListItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position refers to the filtered list the adapter is showing.
			mCurrentSelectedRecord = mRecordEntityList.get(position);
			showRecordDetail();
		}
	};

	/**
	 * 显示病历详细内容
	 */
	private void showRecordDetail() {
		Intent mIntent = new Intent(this, MyRecordActivity.class);
		// The detail screen receives both the record id and the patient id.
		mIntent.putExtra("record_id", mCurrentSelectedRecord.getId());
		mIntent.putExtra("patient_id", mPatientId);
		startActivity(mIntent);
	}

	/**
	 * 添加病历
	 */
	private void addRecord() {
		Intent mIntent = new Intent(this, EditRecordActivity.class);
		mIntent.putExtra("patient_id", mPatientId);
		// Opens the editor with only the patient id, so it starts a new record.
		startActivityForResult(mIntent, REQUEST_CODE_NEW);
	}

	/**
	 * 修改记录
	 */
	private void modifyRecord() {
		Intent mIntent = new Intent(this, EditRecordActivity.class);
		// Opens the same editor with the selected record's id so it edits that record.
		mIntent.putExtra("recordid", mCurrentSelectedRecord.getId());
		mIntent.putExtra("patient_id", mPatientId);
		startActivityForResult(mIntent, REQUEST_CODE_EDIT);
	}

	/**
	 * 删除记录
	 */
	private void deleteRecord() {
		// 确认删除
		new AlertDialog.Builder(this).setMessage("确认要删当前记录吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion runs only from the confirm button; the cancel button just
						// closes the dialog.
						handleDeleteRecord();
					}

				}).show();

	}

	/**
	 * 执行删除
	 */
	private void handleDeleteRecord() {
		// On success the full list is reloaded from storage so both lists and the empty hint
		// update; on failure an alert shows the failure string and the lists stay unchanged.
		if (RecordDataManager.getInstance(this).DeleteRecord(
				mCurrentSelectedRecord)) {
			ShowRecordList();
		} else {
			showAlert(R.string.delete_fail);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including after the detail and editor screens
		// finish.
		ShowRecordList();
	}

	/**
	 * 按钮监听器
	 */
	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back and add buttons share this listener and are told apart by view id.
			switch (v.getId()) {
			case R.id.btnback: {
				finish();
				break;
			}
			case R.id.btnaddcod: {
				addRecord();
				break;
			}
			default:
				break;
			}

		}
	};

	@Override
	public void showAlert(final String msg) {
		// The dialog cannot be dismissed with the back key; its single button only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public void showAlert(final int resId) {
		// Resolves the resource id to text and reuses the string version.
		showAlert(this.getText(resId).toString());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session that onStop closes, then logs the screen-open event.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("启动我的病历");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
