/*
 * Shows a list of strings, one per row of dialog_list_item, and carries one of four cursor-type
 * constants that callers set and read back; nothing inside the adapter reads that value. getView
 * reuses a recycled row when it has a holder on its tag and otherwise inflates a new one, then
 * writes the string for the position. A null list counts as empty.
 */
package com.quarator.emr.android.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarator.emr.patient.android.R;

import java.util.List;

public class HospitalAdapter extends BaseAdapter {

    public static final int CURSOR_TYPE_EMPTY = 0;
    public static final int CURSOR_TYPE_PROVINCE = 1;
    public static final int CURSOR_TYPE_CITY = 2;
    public static final int CURSOR_TYPE_HOSPITAL = 3;

    /**
     * Defaults to 0, the value of CURSOR_TYPE_EMPTY, until a caller sets it.
     */
    private int currentCursorType;

    public void setCurrentCursorType(int currentCursorType) {
        this.currentCursorType = currentCursorType;
    }

    public int getCurrentCursorType() {
        return currentCursorType;
    }

    private List<String> mDataList = null;
    private Context mContext;

    public HospitalAdapter(Context context, List<String> dataList) {
        this.mDataList = dataList;
        mContext = context;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so the ListView never asks getItem or getView for a
        // position.
        return this.mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row with no tag has no cached holder, so it is inflated afresh just like a missing
        // row; otherwise its holder's TextView is reused.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.dialog_list_item, null);

            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.list_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(mDataList.get(position));
        return convertView;
    }

    /**
     * Static, so each holder keeps no reference to the adapter.
     */
    private static class ViewHolder {
        public TextView tv_name;
    }
}
