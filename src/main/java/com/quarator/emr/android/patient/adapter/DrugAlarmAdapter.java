/*
 * Lists drug alarm entries, one row per entity, each with drug name, amount and unit.
 * listitem_alarm is inflated only when no recycled row is passed, its three TextViews are cached
 * in a ViewHolder stored as the tag, and all three are rewritten for every position so recycled
 * rows never keep old values. The list is kept by reference and must not be null, since getCount
 * reads its size directly.
 */
package com.quarator.emr.android.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.DrugAlarmEntity;
import com.quarator.emr.patient.android.R;

import java.util.List;

public class DrugAlarmAdapter extends BaseAdapter {

    private Context mContext;

    private List<DrugAlarmEntity> mDrugs;

    public DrugAlarmAdapter(Context context, List<DrugAlarmEntity> drugs) {
        mContext = context;
        mDrugs = drugs;
    }

    @Override
    public int getCount() {
        return mDrugs.size();
    }

    @Override
    public Object getItem(int position) {
        return mDrugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parentView) {
        ViewHolder vh;
        // getItem returns Object; the cast holds because the list is typed to DrugAlarmEntity.
        DrugAlarmEntity de = (DrugAlarmEntity) getItem(position);

        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.listitem_alarm, null);
            TextView tvDrugName = (TextView) itemView
                    .findViewById(R.id.tvdrugname);
            vh = new ViewHolder();
            vh.tvDrug = tvDrugName;

            TextView tvAmount = (TextView) itemView
                    .findViewById(R.id.tvamount);
            vh.tvAmount = tvAmount;
            
            TextView tvUnit = (TextView) itemView
                    .findViewById(R.id.tvunit);
            vh.tvUnit = tvUnit;

            itemView.setTag(vh);
        } else {
            vh = (ViewHolder) itemView.getTag();
        }
        vh.tvDrug.setText(de.getDrugName());
        // Concatenating with an empty string turns the amount into text so the CharSequence
        // overload of setText runs; an int passed to setText would instead be taken as a string
        // resource id.
        vh.tvAmount.setText("" + de.getAmount());
        vh.tvUnit.setText(de.getUnit());

        return itemView;
    }

    private class ViewHolder {
        public TextView tvDrug;
        public TextView tvAmount;
        public TextView tvUnit;
    }
}
