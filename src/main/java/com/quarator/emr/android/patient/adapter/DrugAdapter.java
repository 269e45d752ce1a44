/*
 * Lists drugs by name, one row per entity of the given list. getView inflates listitem_drug only
 * when no recycled row is passed, keeps its name TextView in a ViewHolder set as the row's tag,
 * and writes the name on every call so a recycled row always shows the drug at the current
 * position.
 */
package com.quarator.emr.android.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.DrugEntity;
import com.quarator.emr.patient.android.R;

import java.util.List;

public class DrugAdapter extends BaseAdapter {

    private Context mContext;

    private List<DrugEntity> mDrugs;

    public DrugAdapter(Context context, List<DrugEntity> drugs) {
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
        // getItem returns Object; the cast holds because the list is typed to DrugEntity.
        DrugEntity de = (DrugEntity) getItem(position);

        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.listitem_drug, null);
            TextView tvDrugName = (TextView) itemView
                    .findViewById(R.id.tvdrugname);
            vh = new ViewHolder();
            vh.tvDrug = tvDrugName;

            itemView.setTag(vh);
        } else {
            vh = (ViewHolder) itemView.getTag();
        }
        // Set on every call, not just on inflation, since a recycled row still carries the
        // previous drug's name.
        vh.tvDrug.setText(de.getName());

        return itemView;
    }

    private class ViewHolder {
        public TextView tvDrug;
    }
}
