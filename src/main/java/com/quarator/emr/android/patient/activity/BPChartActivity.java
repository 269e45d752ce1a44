/*
 * Shows blood pressure charts in a ViewPager, one page per period, each page identified by the
 * date it ends on. Records for the session user are loaded on create. The intent extras IsWeekMode
 * (default true) and Position (default -1) pick the period length and the first page. The week and
 * month tabs switch between 7- and 31-day periods and rebuild the pages through refreshPager.
 */
package com.quarator.emr.android.patient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.quarator.emr.android.common.dao.entity.BloodPressureEntity;
import com.quarator.emr.android.common.data.BloodPressureDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.adapter.BPChartPagerAdapter;
import com.quarator.emr.android.patient.common.Constants;
import com.quarator.emr.patient.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BPChartActivity extends Activity {

	private ViewPager mBPPager;
	private BPChartPagerAdapter mBPPagerAdapter;
	
	private List<BloodPressureEntity> mAllBPRecord;
	/**
	 * Page requested by the caller; it is used once, then reset to -1.
	 */
	private int mPosition;
	private List<Long> mChartEndDateList = new ArrayList<Long>();


	private Boolean mIsWeekMode = true;

	public RadioButton mButtonWeek;
	public RadioButton mButtonMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsWeekMode = this.getIntent().getBooleanExtra("IsWeekMode", true);
		mPosition = this.getIntent().getIntExtra("Position", -1);
		long userId = SessionManager.getInstance(this).getSession().getUserId();
		mAllBPRecord = BloodPressureDataManager
				.getInstance(this)
				.GetBloodPressureListByServerPatientId(userId);
		setContentView(R.layout.activity_bp_chart);
		setView();
	}

	private void setView() {
		Button btnBack = (Button) this.findViewById(R.id.btnback);
		btnBack.setOnClickListener(mListener);
		mButtonWeek = (RadioButton) this.findViewById(R.id.tab_week);
		mButtonMonth = (RadioButton) this.findViewById(R.id.tab_month);
		mButtonWeek.setOnClickListener(mListener);
		mButtonMonth.setOnClickListener(mListener);
		mButtonMonth.setChecked(!mIsWeekMode);
		mButtonWeek.setChecked(mIsWeekMode);

		mBPPager = (ViewPager) this.findViewById(R.id.vp_bpchart);
		initBPPager();
	}

	private void initBPPager() {
		// The adapter keeps this list reference, so refreshPager refills mChartEndDateList in
		// place rather than replacing it.
		mBPPagerAdapter = new BPChartPagerAdapter(this, mChartEndDateList);

		mBPPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int position) {

				showBPChartInfo(position);
			}
		});
		
		refreshPager();
		
	}

	private void refreshPager() {
		mBPPagerAdapter.setIsWeekMode(mIsWeekMode);
		mBPPagerAdapter.setIsClickable(false);
		
		// Rebuilds the end dates for the current step, 7 days in week mode or 31 in month mode,
		// then reattaches the adapter so the pager recreates its pages.
		mChartEndDateList.clear();
		mChartEndDateList.addAll(getBPEndDateList(mAllBPRecord,
				mIsWeekMode ? 7 : 31));
		
		mBPPager.setAdapter(mBPPagerAdapter);

		mBPPagerAdapter.notifyDataSetChanged();
		// A valid requested page is shown once. Later tab switches, or an out-of-range request
		// such as 5 with 3 pages, go to the last page, the one ending today. The list is never
		// empty, so that index is at least 0.
		if (mPosition >= 0 && mPosition < mChartEndDateList.size()) {
			mBPPager.setCurrentItem(mPosition);
			showBPChartInfo(mPosition);
			mPosition = -1;
		} else {
			mBPPager.setCurrentItem(mChartEndDateList.size() - 1);
			showBPChartInfo(mChartEndDateList.size() - 1);
		}
	}

	private void showBPChartInfo(int position) {
	}

	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				break;
			case R.id.tab_week:
				// Tapping the tab that is already active does nothing; only a change rebuilds the
				// pages.
				if (!mIsWeekMode) {
					mIsWeekMode = true;
					refreshPager();
				}
				break;
			case R.id.tab_month:
				if (mIsWeekMode) {
					mIsWeekMode = false;
					refreshPager();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the page end dates in ascending order, ending at today. Example: with a 7-day step
	 * and the oldest record 10 days ago, the result is [today−7, today]. With a 7-day step and the
	 * oldest record 20 days ago, it is [today−14, today−7, today]. With every record dated after
	 * today, it is [today].
	 */
	private List<Long> getBPEndDateList(
			List<BloodPressureEntity> entityList, int dateInterval) {
		List<Long> resultList = new ArrayList<Long>();

		long userId = SessionManager.getInstance(this).getSession().getUserId();
		long minDate = BloodPressureDataManager.getInstance(this)
				.getMinBPDateByServerPatientId(userId);
		// Formats and reparses minDate with Constants.DATE_FORMATER before the comparison, which
		// drops any fields that pattern does not hold.
		minDate = Utils.ConvertDatetimeLong(Utils.ConvertDateToString(minDate,
				Constants.DATE_FORMATER), Constants.DATE_FORMATER);
		long maxDate = Utils.GetToday();
		long tempDate = maxDate;
		Calendar c1 = Calendar.getInstance();
		// walk back from today in steps of dateInterval days, oldest first
		while (tempDate >= minDate || resultList.isEmpty()) {
			// Inserting at the front while walking back keeps the list in ascending order.
			resultList.add(0, tempDate);
			c1.setTimeInMillis(tempDate);
			// Calendar.add steps by calendar days rather than by a fixed count of milliseconds.
			c1.add(Calendar.DATE, -dateInterval);
			tempDate = c1.getTimeInMillis();
		}
		return resultList;
	}
}
