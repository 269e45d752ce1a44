/*
 * Pages blood-pressure charts, one page for each end date in the date list. When a page is
 * instantiated, it reads the session user's id and loads a week's or a month's readings ending on
 * that page's date. It splits those readings into systolic, diastolic and pulse arrays and hands
 * them, with matching day labels, to a BPChartView. The week/month flag is read when a page is
 * built, so set it before pages are created. Tapping a chart either opens BPChartActivity for that
 * page or finishes the hosting activity.
 */
package com.quarator.emr.android.patient.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarator.emr.android.common.data.BloodPressureDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.entity.BloodPressure;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.common.widgets.BPChartView;
import com.quarator.emr.android.patient.activity.BPChartActivity;
import com.quarator.emr.patient.android.R;

import java.util.List;

public class BPChartPagerAdapter extends PagerAdapter {

	private Activity mContext;
	/**
	 * Stays null when the one-argument constructor is used, which gives a pager with zero pages.
	 */
	private List<Long> mDateList = null;
	private Boolean mIsWeekMode = true;
	private Boolean mIsClickable = false;

	public BPChartPagerAdapter(Activity context) {
		mContext = context;
	}

	public BPChartPagerAdapter(Activity context, List<Long> dateList) {
		mDateList = dateList;
		mContext = context;
	}

	public void setIsWeekMode(Boolean isWeekMode) {
		mIsWeekMode = isWeekMode;
	}

	public void setIsClickable(Boolean isClickable) {
		mIsClickable = isClickable;
	}

	@Override
	public int getCount() {
		return (mDateList != null ? mDateList.size() : 0);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the inflated page view itself as the key object, so an identity
		// comparison matches each page to its key.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.pager_bp_chart, null);
		BPChartView bpChartView = (BPChartView) view.findViewById(R.id.bp_chart_view);

		long userId = SessionManager.getInstance(mContext).getSession().getUserId();
		// The date list is indexed by pager position, so position 0 charts the readings ending on
		// the first date.
		final long endDate = mDateList.get(position);
		final BloodPressure[] bps;
		if (mIsWeekMode)
			bps = BloodPressureDataManager.getInstance(mContext).GetWeekBPsByServerPatientId(userId, endDate);
		else
			bps = BloodPressureDataManager.getInstance(mContext).GetMonthBPsByServerPatientId(userId, endDate);

		// The three arrays are parallel: index i of each comes from the same BloodPressure, so bps
		// must hold no null entries.
		bpChartView.SetInfo(mIsWeekMode ? Utils.getWeekDays(endDate) : Utils.getMonthDays(endDate), getSBPs(bps), getDBPs(bps), getPulses(bps));

		bpChartView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mIsClickable is read at click time, so a later setIsClickable call also changes
				// pages that already exist. The intent carries the current mode and this page's
				// position.
				if (mIsClickable) {
					Intent intent = new Intent(mContext, BPChartActivity.class);
					intent.putExtra("IsWeekMode", mIsWeekMode);
					intent.putExtra("Position", position);
					mContext.startActivity(intent);
				} else {
					// A chart that is not clickable closes the hosting activity instead of opening
					// another one.
					mContext.finish();
				}
			}
		});

		((ViewPager) container).addView(view, 0);

		return view;
	}

	private int[] getSBPs(BloodPressure[] bps) {
		// An empty reading array gives an empty result; the same holds for the diastolic and pulse
		// helpers below.
		int[] results = new int[bps.length];
		for (int i = 0; i < bps.length; i++) {
			results[i] = bps[i].getBps();
		}

		return results;
	}

	private int[] getDBPs(BloodPressure[] bps) {
		int[] results = new int[bps.length];
		for (int i = 0; i < bps.length; i++) {
			results[i] = bps[i].getBpd();
		}

		return results;
	}

	private int[] getPulses(BloodPressure[] bps) {
		int[] results = new int[bps.length];
		for (int i = 0; i < bps.length; i++) {
			results[i] = bps[i].getPulse();
		}

		return results;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
