/*
 * Lists Bluetooth devices found by a scan, with a trailing progress-bar row while loading goes on.
 * Devices arrive through addDevice, which skips duplicates and refreshes the list.
 * setAllLoaded(true) drops the progress row, and clear starts over with an empty list and the
 * progress row restored. Tapping a device's connect button records that device on the hosting
 * BPManageActivity and starts BPMeasureActivity for a result, passing the device address.
 */
package com.quarator.emr.android.patient.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quarator.emr.android.patient.activity.BPManageActivity;
import com.quarator.emr.android.patient.activity.BPMeasureActivity;
import com.quarator.emr.patient.android.R;

import java.util.ArrayList;

public class BTBPMeterAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private boolean mAllLoaded = false;
	
	public BTBPMeterAdapter(Context context ){
		mContext = context;
	}
	
	@Override
	public int getCount() {
		// Example: three devices while still loading gives 4 rows, with positions 0 to 2 as
		// devices and 3 as the progress row; once all are loaded it gives 3.
		int result = mDevices.size();
		if (!mAllLoaded)
			result++;
		
		return result;
	}

	@Override
	public Object getItem(int position) {
		// Valid only for positions below mDevices.size(); getView never calls it for the progress
		// row.
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// convertView is not reused: each call inflates either the progress layout or the device
		// layout, depending on the position.
		if (position == mDevices.size()) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_pgbar, null);
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_btdevice, null);
			TextView tvDName = (TextView) view.findViewById(R.id.tvname);
			final BluetoothDevice device = (BluetoothDevice)getItem(position);
			tvDName.setText(device.getName());
			Button btnConnect = (Button) view.findViewById(R.id.btnconnect);
			btnConnect.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, BPMeasureActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("btaddress", device.getAddress());
					intent.putExtras(bundle);
					// The adapter's context must be a BPManageActivity, or this cast throws
					// ClassCastException when the button is tapped.
					BPManageActivity activity = (BPManageActivity)mContext;
					activity.setSelectedBTDevice(device);
					activity.startActivityForResult(intent, 0);
					
				}
			});
		}
		return view;
	}
	
	
	public void addDevice(BluetoothDevice device) {
		// The duplicate check relies on BluetoothDevice equality through contains. A repeated
		// device leaves the list unchanged and triggers no refresh.
		if (!mDevices.contains(device)) {
			mDevices.add(device);
			notifyDataSetChanged();
		}
	}
	
	public void setAllLoaded(boolean flag) {
		mAllLoaded = flag;
		
		// Only true triggers a refresh. Setting false brings the progress row back only at the
		// next notification, for example from addDevice or clear.
		if(mAllLoaded) {
			notifyDataSetChanged();
		}
		
	}
	
	public void clear() {
		mAllLoaded = false;
		mDevices.clear();
		notifyDataSetChanged();
		
	}
	

}
