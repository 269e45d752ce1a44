/*
 * Fragment page that shows a Bluetooth device list and a search/stop button, all driven by its
 * host BPManageActivity. The host supplies the list adapter through setLeDeviceListAdapter and
 * reports scan state through setScanning, which relabels the button. Button clicks go back to the
 * host's switchSearchBT, and every resume asks the host to start scanning.
 */
package com.quarator.emr.android.patient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.quarator.emr.android.patient.activity.BPManageActivity;
import com.quarator.emr.android.patient.adapter.BTBPMeterAdapter;
import com.quarator.emr.patient.android.R;

public class BTFragment extends Fragment {
	private View mOwnView;
	private BTBPMeterAdapter mLeDeviceListAdapter;
	private Button mbtnRescan;

	private boolean mScanning;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mOwnView = inflater.inflate(R.layout.page_bt, container, false);

		// The adapter is attached only if the host set it before the view was built, so an adapter
		// set later never reaches this list.
		if (mLeDeviceListAdapter != null) {
			ListView lstDevices = (ListView) mOwnView
					.findViewById(R.id.lstbtdevice);
			lstDevices.setAdapter(mLeDeviceListAdapter);
			mLeDeviceListAdapter.notifyDataSetChanged();
		}
		mbtnRescan = (Button) mOwnView.findViewById(R.id.btnsearchstop);
		// The label uses scan state stored before the view existed, so a setScanning call made
		// earlier still shows.
		mbtnRescan.setText(mScanning ? "停止查找" : "查找蓝牙血压计");
		mbtnRescan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BPManageActivity activity = (BPManageActivity) getActivity();
				activity.switchSearchBT();
			}
		});

		return mOwnView;
	}

	public BTBPMeterAdapter getLeDeviceListAdapter() {
		return mLeDeviceListAdapter;
	}

	public void setLeDeviceListAdapter(BTBPMeterAdapter mLeDeviceListAdapter) {
		this.mLeDeviceListAdapter = mLeDeviceListAdapter;
	}

	public void setScanning(boolean scanning) {
		mScanning = scanning;
		if (mbtnRescan != null)
			mbtnRescan.setText(scanning ? "停止查找" : "查找蓝牙血压计");
		// When scanning stops the adapter is marked all loaded, which needs the adapter to have
		// been set first.
		if (!scanning) {
			mLeDeviceListAdapter.setAllLoaded(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((BPManageActivity) getActivity()).scanBTDevice(true);
	}
}
