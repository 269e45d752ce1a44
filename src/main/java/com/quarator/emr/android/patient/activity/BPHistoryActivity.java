/*
 * Shows the signed-in patient's blood pressure history as a pager of charts, each covering a 7-day
 * (week mode) or 31-day (month mode) window that ends on a page's end date, with a list of that
 * window's readings below. onCreate builds the views, and initBPPager then calls refreshPager,
 * which refills the end-date list from getBPEndDateList and opens the newest page. showBPChartInfo
 * runs on every page selection and after each refresh: it sets the date label and arrow buttons
 * and reloads the readings into mBPRecordList, which the list adapter displays. On first use a
 * three-image guide overlay is shown and advanced by help() until a preference flag is saved.
 */
package com.quarator.emr.android.patient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.BloodPressureEntity;
import com.quarator.emr.android.common.data.BloodPressureDataManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.entity.BloodPressure;
import com.quarator.emr.android.common.util.ImageHelper;
import com.quarator.emr.android.common.util.PreferenceUtils;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.adapter.BPChartPagerAdapter;
import com.quarator.emr.android.patient.adapter.BPHistoryAdapter;
import com.quarator.emr.android.patient.common.Constants;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class BPHistoryActivity extends Activity {
	private ImageView mImageViewGuide;

	private ListView mListViewBP;
	private View mHeader;
	private TextView mTextViewDateRange;
	private Button mButtonNext;
	private Button mButtonPrevious;
	public RadioButton mButtonWeek;
	public RadioButton mButtonMonth;
	private ViewPager mBPPager;
	private BPChartPagerAdapter mBPPagerAdapter;
	private BPHistoryAdapter mAdapter;

	private List<BloodPressureEntity> mAllBPRecord;
	/**
	 * Handed to BPHistoryAdapter once in setView; showBPChartInfo clears and refills this same
	 * list object, then notifies the adapter, instead of replacing it.
	 */
	private List<BloodPressureEntity> mBPRecordList = new ArrayList<BloodPressureEntity>();
	/**
	 * One end date per chart page, oldest first, so the last index is the newest page;
	 * refreshPager refills the list object that was passed to BPChartPagerAdapter.
	 */
	private List<Long> mChartEndDateList = new ArrayList<Long>();

	/**
	 * True selects 7-day windows and false selects 31-day windows; the week and month tabs flip
	 * it, and refreshPager then rebuilds the pages.
	 */
	private Boolean mIsWeekMode = true;

	private int mCurrentGuideImageIndex;
	/**
	 * Stays null when the guide was already completed, so help() does nothing in that case.
	 */
	private int[] mGuideImageResIds = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bphistory);
		long userId = SessionManager.getInstance(BPHistoryActivity.this)
				.getSession().getUserId();
		mAllBPRecord = BloodPressureDataManager.getInstance(
				BPHistoryActivity.this).GetBloodPressureListByServerPatientId(
				userId);
		setView();

		addGuideImage();
	}

	private void setView() {
		Button btnBack = (Button) findViewById(R.id.btnback);
		btnBack.setOnClickListener(mListener);

		mImageViewGuide = (ImageView) findViewById(R.id.iv_help);

		mHeader = View.inflate(this, R.layout.header_bp_history, null);
		mTextViewDateRange = (TextView) mHeader.findViewById(R.id.tv_date_range);
		mButtonNext = (Button) mHeader.findViewById(R.id.btn_next);
		mButtonPrevious = (Button) mHeader.findViewById(R.id.btn_previous);
		
		mButtonNext.setOnClickListener(mListener);
		mButtonPrevious.setOnClickListener(mListener);

		mButtonWeek = (RadioButton) mHeader.findViewById(R.id.tab_week);
		mButtonMonth = (RadioButton) mHeader.findViewById(R.id.tab_month);
		
		mButtonWeek.setOnClickListener(mListener);
		mButtonMonth.setOnClickListener(mListener);

		mBPPager = (ViewPager) mHeader.findViewById(R.id.vp_bpchart);

		mListViewBP = (ListView) findViewById(R.id.list_bp_history);
		// The header goes in before setAdapter, because older Android versions do not accept
		// addHeaderView after an adapter is set.
		mListViewBP.addHeaderView(mHeader);

		mAdapter = new BPHistoryAdapter(this, mBPRecordList);
		mListViewBP.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		initBPPager();
	}

	private void initBPPager() {
		mBPPagerAdapter = new BPChartPagerAdapter(this, mChartEndDateList);

		mBPPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showBPChartInfo(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Runs only after setView has found mBPPager and the header views, since refreshPager and
		// showBPChartInfo use them.
		refreshPager();
	}

	private void refreshPager() {
		mBPPagerAdapter.setIsWeekMode(mIsWeekMode);
		mBPPagerAdapter.setIsClickable(true);

		mChartEndDateList.clear();
		mChartEndDateList.addAll(getBPEndDateList(mAllBPRecord, mIsWeekMode ? 7
				: 31));

		// Setting the adapter again makes the pager rebuild its pages for the current mode, rather
		// than keep pages built for the previous mode.
		mBPPager.setAdapter(mBPPagerAdapter);
		mBPPagerAdapter.notifyDataSetChanged();
		// Opens on the newest page; getBPEndDateList always gives at least today's.
		mBPPager.setCurrentItem(mChartEndDateList.size() - 1);
		// Called directly because setCurrentItem does not fire onPageSelected when the index does
		// not change, for example when there is only one page.
		showBPChartInfo(mChartEndDateList.size() - 1);
	}

	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnback:
				finish();
				break;
			case R.id.tab_week:
				if (!mIsWeekMode) {
					// Flips the mode. The guard above makes a click on the tab that is already
					// active do nothing, so the pages are not rebuilt without need.
					mIsWeekMode = mIsWeekMode ? false : true;
					refreshPager();
				}
				break;
			case R.id.tab_month:
				if (mIsWeekMode) {
					mIsWeekMode = mIsWeekMode ? false : true;
					refreshPager();
				}
				break;
			case R.id.btn_previous:
				// Only moves the pager; the resulting onPageSelected callback then updates the
				// label, the buttons and the list.
				int index = mBPPager.getCurrentItem();
				if (index > 0) {
					mBPPager.setCurrentItem(index - 1);
				}
				break;
			case R.id.btn_next:
				index = mBPPager.getCurrentItem();
				if (index < mChartEndDateList.size() - 1) {
					mBPPager.setCurrentItem(index + 1);
				}
				break;
				default:
				break;
			}
		}
	};

	private void showBPChartInfo(int index) {
		String DateFormater = "yyyy-MM-dd ";
		// 设置区间日期显示
		long endDate = mChartEndDateList.get(index);
		Calendar startDate = Calendar.getInstance();
		startDate.setTimeInMillis(endDate);
		// The start lies 6 or 30 days before the end, so the label covers 7 or 31 calendar days
		// including both ends; for example, a week ending on the 20th shows the 14th~20th.
		startDate.add(Calendar.DATE, mIsWeekMode ? -6 : -30);
		mTextViewDateRange.setText(Utils.ConvertDateToString(
				startDate.getTimeInMillis(), DateFormater)
				+ "~"
				+ Utils.ConvertDateToString(endDate, DateFormater));

		// 两个按钮使能
		mButtonPrevious.setEnabled(index != 0);
		mButtonNext.setEnabled(index != mChartEndDateList.size() - 1);

		// 数据显示
		Calendar queryEndDate = Calendar.getInstance();
		queryEndDate.setTimeInMillis(endDate);
		// The query's upper bound is one day past the end date, so readings taken during the end
		// day fall inside the range; for the week ending on the 20th, the query runs from the 14th
		// to the 21st.
		queryEndDate.add(Calendar.DATE, 1);
		
		long userId = SessionManager.getInstance(BPHistoryActivity.this)
				.getSession().getUserId();
		mBPRecordList.clear();
		mBPRecordList.addAll(BloodPressureDataManager.getInstance(
				BPHistoryActivity.this).GetBPListByServerPatientId(userId,
				startDate.getTimeInMillis(), queryEndDate.getTimeInMillis()));
		Collections.sort(mBPRecordList, new BloodPressureEntity.CreateDateComparator());
		// The empty entity is inserted after sorting, so it is always the adapter's first item
		// whatever the sort order.
		mBPRecordList.add(0, new BloodPressureEntity());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the chart end dates, stepping back from today by dateInterval days until the step
	 * passes the earliest stored reading, then returns them oldest first. For example, with today
	 * as the 20th, an interval of 7 and the earliest reading on the 5th, the result is the 6th,
	 * 13th and 20th. Today is always included, even when every reading is dated later. The
	 * entityList argument is not read.
	 */
	private List<Long> getBPEndDateList(List<BloodPressureEntity> entityList,
			int dateInterval) {
		List<Long> resultList = new ArrayList<Long>();
		long userId = SessionManager.getInstance(BPHistoryActivity.this)
				.getSession().getUserId();
		long minDate = BloodPressureDataManager
				.getInstance(BPHistoryActivity.this)
				.getMinBPDateByServerPatientId(userId);
		// Formatting and re-parsing with Constants.DATE_FORMATER keeps only what that pattern
		// holds, so the loop compares dates at that precision.
		minDate = Utils.ConvertDatetimeLong(Utils.ConvertDateToString(minDate,
				Constants.DATE_FORMATER), Constants.DATE_FORMATER);
		long tempDate = Utils.GetToday();
		Calendar c1 = Calendar.getInstance();
		while (tempDate >= minDate || resultList.isEmpty()) {
			// Inserting at the front while stepping backward keeps the result ordered oldest
			// first.
			resultList.add(0, tempDate);
			c1.setTimeInMillis(tempDate);
			c1.add(Calendar.DATE, -dateInterval);
			tempDate = c1.getTimeInMillis();
		}
		return resultList;
	}

	// 添加引导图
	public void addGuideImage() {
		if (PreferenceUtils.getInstance(getApplicationContext())
				.getBPChartHelpFlag()) {
			// The guide was already completed, so mGuideImageResIds stays null and the overlay
			// stays hidden.
			return;
		}
		mGuideImageResIds = new int[3];
		mGuideImageResIds[0] = R.drawable.bp_chart_help1;
		mGuideImageResIds[1] = R.drawable.bp_chart_help2;
		mGuideImageResIds[2] = R.drawable.bp_chart_help3;
		mCurrentGuideImageIndex = 0;
		mImageViewGuide.setVisibility(View.VISIBLE);
		setGuideImage();
	}

	public void setGuideImage() {
		mImageViewGuide.setImageBitmap(ImageHelper.readBitMap(this,
				mGuideImageResIds[mCurrentGuideImageIndex]));
	}

	public void help(View view) {
		if (mGuideImageResIds != null) {
			// The bitmap on screen is released before the next one is read, so only one guide
			// image is held at a time.
			ImageHelper.releaseImageView(mImageViewGuide);
			// After the last of the three images, the overlay is hidden and the flag is saved, so
			// addGuideImage returns early on later visits.
			if (mCurrentGuideImageIndex == mGuideImageResIds.length - 1) {
				mImageViewGuide.setVisibility(View.GONE);
				PreferenceUtils.getInstance(getApplicationContext())
						.setBPChartHelpFlag(true);
			} else {
				mCurrentGuideImageIndex++;
				setGuideImage();
			}
		}
	}

	private void addTestData() {

		Calendar c1 = Calendar.getInstance();

		for (int i = 0; i <= 70; i++) {
			c1.add(Calendar.DATE, -1);

			BloodPressure bp = new BloodPressure();
			int sbp = (int) (Math.random() * 100) + 90 + 1;
			int dbp = (int) (Math.random() * 100) + 60 + 1;
			int pulse = (int) (Math.random() * 50) + 40 + 1;
			bp.setBpd(dbp);
			bp.setBps(sbp);
			bp.setPulse(pulse);
			bp.setPatientId(SessionManager.getInstance(BPHistoryActivity.this)
					.getSession().getUserId());
			bp.setCreateTime(c1.getTimeInMillis());
			bp.setProviderId(-1L);
			BloodPressureDataManager bpdm = BloodPressureDataManager
					.getInstance(this);
			bpdm.AddBloodPressure(
					bp,
					PatientDataManager.getInstance(this).GetPatientEntity()
							.getId());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Required to initialize your app and configure your session
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Logged after the session starts, so the event belongs to that session; onStop ends the
		// same session.
		FlurryAgent.logEvent("启动血压记录");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Required to unregister from receiving app configuration
		FlurryAgent.onEndSession(this);
	}
}
