/*
 * Shows blood-pressure history as a table. Row 0 is a column-header row, and every later row shows
 * one entity's date, systolic, diastolic and pulse values. Rows are recycled through a ViewHolder,
 * so each bind resets the text and the styling that a row of the other kind may have left behind.
 * Each reading outside a fixed range is drawn in red via setRowAbnormalText; each reading inside
 * its range is drawn in gray via setRowNormalText.
 */
package com.quarator.emr.android.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.BloodPressureEntity;
import com.quarator.emr.android.common.entity.BloodPressure;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.patient.android.R;

import java.util.List;

public class BPHistoryAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<BloodPressureEntity> mListBloodPressureEntity;
	
	public BPHistoryAdapter(Context context,  List<BloodPressureEntity> bloodPressureEntity ){
		mContext = context;
		mListBloodPressureEntity = bloodPressureEntity;
	}
	
	@Override
	public int getCount() {
		return mListBloodPressureEntity.size();
	}

	@Override
	public Object getItem(int position) {
		return mListBloodPressureEntity.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// The entity at position 0 is also fetched and unwrapped here. The list must therefore
		// hold an item at index 0, even though that item's readings are never displayed.
		BloodPressure bp = ((BloodPressureEntity) getItem(position)).getBloodPressure();
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_bp, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvSBP = (TextView) convertView.findViewById(R.id.tv_sbp);
			holder.tvDBP = (TextView) convertView.findViewById(R.id.tv_dbp);
			holder.tvPulse = (TextView) convertView.findViewById(R.id.tv_pulse);
			holder.ivLineRow = (ImageView) convertView.findViewById(R.id.view_line_row);
			holder.vLineHeader = convertView.findViewById(R.id.view_line_header);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The row divider and the header divider are swapped, so exactly one of them shows on any
		// row.
		holder.ivLineRow.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		holder.vLineHeader.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

		if (position == 0) {
			// Column titles: measurement date, systolic pressure, diastolic pressure, heart rate.
			holder.tvDate.setText("测量日期");
			holder.tvSBP.setText("收缩压");
			holder.tvDBP.setText("舒张压");
			holder.tvPulse.setText("心率");

			// 设置表头文字为15号字体，不加粗，灰色
			setHeaderText(holder.tvDate);
			setHeaderText(holder.tvSBP);
			setHeaderText(holder.tvDBP);
			setHeaderText(holder.tvPulse);
		} else {

			holder.tvDate.setText(Utils.ConvertDateToString(bp.getCreateTime(), "yyyy.MM.dd HH:mm"));
			holder.tvSBP.setText(Utils.int2str(bp.getBps()));
			holder.tvDBP.setText(Utils.int2str(bp.getBpd()));
			holder.tvPulse.setText(Utils.int2str(bp.getPulse()));

			// Restores the date size, which the header style may have set to 15 on a recycled row.
			holder.tvDate.setTextSize(18);

			// Both bounds are exclusive: a systolic value of 120 is normal, while 140 or 90 counts
			// as abnormal and turns red.
			if (bp.getBps() < 140 && bp.getBps() > 90) {
				setRowNormalText(holder.tvSBP);
			} else {
				setRowAbnormalText(holder.tvSBP);
			}

			// Diastolic values are normal only strictly between 60 and 90; for example, 90 turns
			// red and 75 stays gray.
			if (bp.getBpd() < 90 && bp.getBpd() > 60) {
				setRowNormalText(holder.tvDBP);
			} else {
				setRowAbnormalText(holder.tvDBP);
			}

			// Pulse values are normal only strictly between 50 and 100; for example, 100 or 50
			// turns red.
			if (bp.getPulse() < 100 && bp.getPulse() > 50) {
				setRowNormalText(holder.tvPulse);
			} else {
				setRowAbnormalText(holder.tvPulse);
			}
		}
		return convertView;
	}
	
	/**
	 * Header style: size 15, gray, with fake bold switched off, undoing the bold left by a data
	 * row.
	 */
	private void setHeaderText(TextView tv) {
		tv.setTextSize(15);
		tv.setTextColor(mContext.getResources().getColor(R.color.gray9));
		tv.getPaint().setFakeBoldText(false);
	}

	/**
	 * The normal and abnormal styles share size 18 and fake bold; they differ only in color, gray9
	 * versus red.
	 */
	private void setRowNormalText(TextView tv) {
		tv.setTextSize(18);
		tv.setTextColor(mContext.getResources().getColor(R.color.gray9));
		tv.getPaint().setFakeBoldText(true);
	}

	private void setRowAbnormalText(TextView tv) {
		tv.setTextSize(18);
		tv.setTextColor(mContext.getResources().getColor(R.color.red));
		tv.getPaint().setFakeBoldText(true);
	}



	private class ViewHolder {
		public TextView tvDate;
		public TextView tvSBP;
		public TextView tvDBP;
		public TextView tvPulse;
		public ImageView ivLineRow;
		public View vLineHeader;
	}
}
