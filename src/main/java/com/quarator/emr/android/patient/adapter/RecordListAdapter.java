/*
 * Binds RecordEntity rows to codlistitem views, showing each record's diagnosis, creation date and
 * provider name. The hospital and type fields are always set to empty text. Child views are cached
 * in a ViewHolder stored as the row's tag, so recycled rows skip the lookups.
 */
package com.quarator.emr.android.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.RecordEntity;
import com.quarator.emr.android.common.entity.Record;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.patient.android.R;

import java.util.List;

public class RecordListAdapter extends BaseAdapter{

	private List<RecordEntity> mRecordList;
	private Context context;

    public RecordListAdapter(Context ctx, List<RecordEntity> recordList) {
    	
        this.mRecordList = recordList;
        this.context = ctx;
    }
    
    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView are reached only for indexes that
        // exist.
        return (mRecordList != null) ? mRecordList.size() : 0;
    }
    @Override
    public Object getItem(int position) {
        return mRecordList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The row id is the position, not a record id.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder localViewHolder;
        // A new row is inflated when there is no recycled view or the recycled view has no
        // ViewHolder tag.
        if (convertView == null || convertView.getTag() == null) {
            localViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.codlistitem,null);
            localViewHolder.time = (TextView)convertView.findViewById(R.id.tvvisitday);
            localViewHolder.title =(TextView)convertView.findViewById(R.id.tvdescription);
            localViewHolder.hospital = (TextView)convertView.findViewById(R.id.tvhospital);
            localViewHolder.drname = (TextView)convertView.findViewById(R.id.tvdrname);
            localViewHolder.type = (TextView)convertView.findViewById(R.id.tvtype);
            convertView.setTag(localViewHolder);
        } else {
        	localViewHolder = (ViewHolder) convertView.getTag();
        }
        RecordEntity re = mRecordList.get(position);
        Record recordEntity=re.getRecord();
        String title =recordEntity.getDiagnosis();
        // The "yyyy-MM-dd" pattern keeps only the day part of the creation time and drops the time
        // of day.
        String createDate = Utils.ConvertDateToString(recordEntity.getCreateTime(), "yyyy-MM-dd");//取日期
        localViewHolder.title.setText(title);
        localViewHolder.time.setText(createDate);
        // Hospital and type are cleared on every bind, so a recycled row never keeps text from an
        // earlier row.
        localViewHolder.hospital.setText("");
        localViewHolder.drname.setText(recordEntity.getProviderName());
        localViewHolder.type.setText(""); 
        return convertView;
    }

    private static class ViewHolder {
        public TextView time;
        public TextView title;
        public TextView hospital;
        public TextView drname;
        public TextView type;
    }    
}
