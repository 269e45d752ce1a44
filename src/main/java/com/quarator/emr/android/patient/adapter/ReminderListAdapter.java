/*
 * Binds PrescriptionEntity rows to listitem_reminder views showing each drug's name, quantity,
 * size and unit. Drugs with a nonzero drug ID also show a description link that opens
 * DrugDescriptionActivity with that ID as the "drugid" extra. areAllItemsEnabled returns false, so
 * the list asks isEnabled for each position.
 */
package com.quarator.emr.android.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarator.emr.android.common.dao.entity.PrescriptionEntity;
import com.quarator.emr.android.common.entity.Prescription;
import com.quarator.emr.android.common.util.ImageLoader;
import com.quarator.emr.android.patient.activity.DrugDescriptionActivity;
import com.quarator.emr.patient.android.R;

import java.util.List;

public class ReminderListAdapter extends BaseAdapter{
	public ImageLoader imageLoader;
	private List<PrescriptionEntity> mReminderList;
	private Context context;

    public ReminderListAdapter(Context ctx, List<PrescriptionEntity> reminderList) {

        this.mReminderList = reminderList;
        this.context = ctx;    
    }
    
    @Override
    public boolean areAllItemsEnabled()
    {
	    // Returning false makes the ListView call isEnabled for each position instead of treating
	    // every row as enabled.
	    return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
	    // Positions below the list size are enabled; any position at or past the end reports
	    // disabled.
	    if(position < mReminderList.size())
	           return true;
	    return false;
    }
    
    @Override
    public int getCount() {
        return (mReminderList != null) ? mReminderList.size() : 0;
    }
    @Override
    public Object getItem(int position) {
        return mReminderList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
   
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder localViewHolder;
    	PrescriptionEntity pe = mReminderList.get(position);
        // Only a null convertView triggers inflation; the holder is attached as the tag at the end
        // of getView, so every view handed back here for reuse already carries one.
        if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.listitem_reminder, null);
        	localViewHolder = new ViewHolder();
        	localViewHolder.tvMedName = (TextView)convertView.findViewById(R.id.tvmedname);
        	localViewHolder.tvTimes = (TextView)convertView.findViewById(R.id.tvtimes);
        	localViewHolder.tvAmount = (TextView)convertView.findViewById(R.id.tvamount);
        	localViewHolder.tvUnit = (TextView)convertView.findViewById(R.id.tvunit);
        	localViewHolder.tvDesc = (TextView)convertView.findViewById(R.id.tvdesc);
        	localViewHolder.ivDesc = (ImageView)convertView.findViewById(R.id.ivdesc);
        } else {
            localViewHolder = (ViewHolder) convertView.getTag();
        }
        final Prescription p = pe.getPrescription();
        localViewHolder.tvMedName.setText(p.getDrugName());
        // Appending "" turns the numbers into strings, so setText shows them as text instead of
        // reading them as resource ids.
        localViewHolder.tvTimes.setText(p.getQuantity()+"");
        localViewHolder.tvAmount.setText(p.getSize()+"");
        localViewHolder.tvUnit.setText(p.getDrugunit());
        // A drug ID of 0 hides both the description text and its icon; the click listener is still
        // attached, but the hidden view cannot be tapped.
        localViewHolder.tvDesc.setVisibility(p.getDrugID()==0?View.GONE:View.VISIBLE);   
        localViewHolder.ivDesc.setVisibility(p.getDrugID()==0?View.GONE:View.VISIBLE);
        // The listener captures this row's prescription and is replaced on every bind, so a
        // recycled row opens the drug it currently shows.
        localViewHolder.tvDesc.setOnClickListener(new View.OnClickListener() {		
    		@Override
    		public void onClick(View v) {
    			int did = p.getDrugID();
    			Intent i = new Intent();
    			i.putExtra("drugid", did);
    			i.setClass(context, DrugDescriptionActivity.class);
    			context.startActivity(i);
    		}
        });
        convertView.setTag(localViewHolder);
        return convertView;
    }
    
    /**
     * Holds the six child views of one row, found once at inflation and read back from the tag on
     * reuse.
     */
    private class ViewHolder {
    	public TextView tvMedName;
	    public TextView tvTimes;
	    public TextView tvAmount;
	    public TextView tvUnit;
	    public TextView tvDesc;
	    public ImageView ivDesc;

    }    
    
}
