/*
 * Runs the blood pressure measurement screen, where one container holds either a Bluetooth tab
 * (BTFragment, listing LE devices whose name contains "BP6") or a manual-entry tab
 * (ManualFragment). onCreate checks Bluetooth LE support and adapter state. When Bluetooth is
 * usable, it gives BTFragment the shared device list adapter and starts a 10-second scan;
 * otherwise it opens the manual tab. measureBP starts BPMeasureActivity with the selected device's
 * address. A result code of 1 switches the container to ManualFragment while the Bluetooth tab
 * stays highlighted, and passes that fragment the returned extras. mCurrentView, mShowingBTResult
 * and the two Bluetooth flags are shared by the tab clicks, setCurrentView and the scan code.
 */
package com.quarator.emr.android.patient.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quarator.emr.android.patient.adapter.BTBPMeterAdapter;
import com.quarator.emr.android.patient.fragment.BTFragment;
import com.quarator.emr.android.patient.fragment.ManualFragment;
import com.quarator.emr.patient.android.R;
import com.flurry.android.FlurryAgent;

public class BPManageActivity extends FragmentActivity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bpmanage);

		// The soft keyboard is treated as shown when the window's root view is more than 100
		// pixels taller than this layout; setCurrentView reads mIMEisOn to hide the keyboard when
		// tabs change.
		final View activityRootView = findViewById(R.id.rlroot);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						if (heightDiff > 100) { // if more than 100 pixels, its
												// probably a keyboard...
							mIMEisOn = true;
						} else
							mIMEisOn = false;
					}
				});

		// Must run before the Bluetooth checks below, because it creates mFragments, finds the tab
		// views used by setCurrentView and adds BTFragment as the initial content.
		initListeners();
		// Created before any scan, because scanBTDevice posts its timed stop on this handler.
		mHandler = new Handler();
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			FlurryAgent.logEvent("手机不支持蓝牙LE");
			mLEBTSupported = false;
			// With mLEBTSupported false, scanBTDevice returns at once and the Bluetooth tab only
			// shows a message dialog.
			setCurrentView(1);
		} else {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			// A null adapter is handled the same way as Bluetooth being turned off.
			if (mBluetoothAdapter == null) {
				FlurryAgent.logEvent("手机支持蓝牙LE，蓝牙未打开");
				mLEBTOpened = false;
				setCurrentView(1);
			} else {
				FlurryAgent.logEvent("手机支持蓝牙LE，且蓝牙已打开");
				if (mBluetoothAdapter.isEnabled()) {
					BTFragment f = (BTFragment) mFragments[0];
					f.setLeDeviceListAdapter(mLeDeviceListAdapter);
					scanBTDevice(true);
				} else {
					mLEBTOpened = false;
					setCurrentView(1);
				}
			}
		}
	}

	/**
	 * Scan length in milliseconds: 10000 ms is 10 seconds.
	 */
	private static final long SCAN_PERIOD = 10000;

	private Handler mHandler;
	private boolean mScanning;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Shared between the scan callback, which adds devices to it, and BTFragment, which receives
	 * it through setLeDeviceListAdapter.
	 */
	private BTBPMeterAdapter mLeDeviceListAdapter = new BTBPMeterAdapter(this);
	private boolean mIMEisOn = false;
	/**
	 * Set by setSelectedBTDevice and read by measureBP for the address passed to
	 * BPMeasureActivity.
	 */
	private BluetoothDevice mSelectedBTDevice;
	private BluetoothAdapter.LeScanCallback mLeScanCallback;

	@SuppressLint("NewApi")
	public void scanBTDevice(final boolean enable) {
		if (!mLEBTSupported) {
			return;
		}
		// When the adapter was earlier missing or off, this gets the adapter again, so scanning
		// can begin once the system adapter exists.
		if (!mLEBTOpened) {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				return;
			}
			mLEBTOpened = true;
		}
		if (enable) {
			// Only a new scan clears the list, so stopping a scan keeps the devices already found.
			mLeDeviceListAdapter.clear();
		}
		BTFragment f = (BTFragment) mFragments[0];
		f.setScanning(enable);

		// The callback is made once and kept, so that a stop passes the callback the running scan
		// was started with.
		if (mLeScanCallback == null) mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(final BluetoothDevice device, int rssi,
					byte[] scanRecord) {
				// The device list is changed on the UI thread, because the scan callback is not
				// guaranteed to run there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Devices with no name, or with a name that lacks "BP6", are not added to
						// the list.
						if ((device != null) && (device.getName() != null)
								&& (device.getName().contains("BP6"))) {
							mLeDeviceListAdapter.addDevice(device);
						}
					}
				});
			}
		};

		if (enable) {
			// Stops scanning after a pre-defined scan period; an earlier scan's pending stop is
			// dropped, so it cannot end this scan early.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					// Only the timed stop marks the list as fully loaded. A stop through the else
					// branch leaves this runnable pending, and it runs when the period ends.
					mLeDeviceListAdapter.setAllLoaded(true);
					BTFragment f = (BTFragment) mFragments[0];
					f.setScanning(false);
				}
			}, SCAN_PERIOD);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Index 0 is BTFragment and index 1 is ManualFragment, matching mFragmentTags and the values
	 * of mCurrentView.
	 */
	private Fragment[] mFragments;
	private String[] mFragmentTags = new String[] { "bluetooth", "manual" };
	private TextView mBT;
	private TextView mManual;
	private int mCurrentView;// 0:bluetooth 1:manual
	/**
	 * Both flags start true and are cleared by onCreate's checks; the Bluetooth tab click sets
	 * mLEBTOpened again from the adapter's current state.
	 */
	private boolean mLEBTSupported=true;
	private boolean mLEBTOpened=true;

	private void initListeners() {
		mFragments = new Fragment[2];
		mFragments[0] = new BTFragment();
		mFragments[1] = new ManualFragment();

		mBT = (TextView) findViewById(R.id.tvbt);
		mBT.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (mCurrentView == 0) {

				} else {
					if (!mLEBTSupported) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								BPManageActivity.this);
						builder.setTitle(com.caldroid.R.string.app_name)
								.setCancelable(true)
								.setMessage("您的手机不能连接心e院指定的蓝牙血压计。")
								.setNegativeButton("手工输入", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();								
									}
								});
						builder.show();
					} else {
						// The adapter is read again on each click, so turning Bluetooth on in
						// system settings and coming back lets this tab open.
						final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
						mBluetoothAdapter = bluetoothManager.getAdapter();
						if (mBluetoothAdapter == null) {
							mLEBTOpened=false;
						} else if(mBluetoothAdapter.isEnabled()) {
							mLEBTOpened = true;
							BTFragment f = (BTFragment) mFragments[0];
							f.setLeDeviceListAdapter(mLeDeviceListAdapter);
						} else {
							mLEBTOpened = false;
						}
						if(!mLEBTOpened){
							AlertDialog.Builder builder = new AlertDialog.Builder(
									BPManageActivity.this);
							builder.setTitle(com.caldroid.R.string.app_name)
									.setCancelable(true)
									.setMessage("需要开启蓝牙才能连接蓝牙血压计测量血压")
									.setNegativeButton("去设置", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
										}
									}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.show();
						}
						else{
							// Switching tabs does not start a scan; scans start through onCreate
							// or switchSearchBT.
							setCurrentView(0);
						}						
					}
				}
			}
		});

		mManual = (TextView) findViewById(R.id.tvmanual);
		mManual.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurrentView == 1) {

				} else {
					setCurrentView(1);
				}
			}
		});
		Button btnBack = (Button) findViewById(R.id.btnback);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					finish();				
			}
		});
		Button btnHistory = (Button) findViewById(R.id.btnhistory);
		btnHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(BPManageActivity.this, BPHistoryActivity.class);
				startActivity(i);
			}
		});
		
		// BTFragment is added first, which matches mCurrentView's default of 0; setCurrentView(1)
		// in onCreate replaces it when Bluetooth is unusable.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.rlfragment, mFragments[0], mFragmentTags[0])
				.commit();
	}

	private boolean mShowingBTResult;

	public void setCurrentView(int currentView) {
		int activeColor = R.color.tabtitleblue;
		int activeBackground = R.drawable.blueline;
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mIMEisOn)
			imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);

		// In result mode ManualFragment is already in the container, so no transaction is made:
		// the tabs are restyled, the fragment's data is cleared, and result mode ends.
		if (currentView == 1 && mShowingBTResult) {
			mCurrentView = currentView;
			mBT.setTextColor(getResources().getColor(
					currentView == 0 ? R.color.tabtitleblue
							: R.color.themetextgrey));
			mManual.setTextColor(getResources().getColor(
					currentView == 1 ? activeColor : R.color.themetextgrey));
			mBT.setBackgroundResource(currentView == 0 ? R.drawable.blueline : 0);
			mManual.setBackgroundResource(currentView == 1 ? activeBackground : 0);
			ManualFragment mF = (ManualFragment) mFragments[1];
			mF.clearData();
			mShowingBTResult = false;
		} else {
			try {
				// Replaces the fragment in the container with the requested one. Any exception
				// from the transaction is ignored, and the tab state below is updated anyway.
				getSupportFragmentManager()
						.beginTransaction()
						.remove(mFragments[mCurrentView])
						.add(R.id.rlfragment, mFragments[currentView],
								mFragmentTags[currentView]).commit();
			} catch (Exception e) {
			}
			mCurrentView = currentView;
			mBT.setTextColor(getResources().getColor(
					currentView == 0 ? R.color.tabtitleblue
							: R.color.themetextgrey));
			mManual.setTextColor(getResources().getColor(
					currentView == 1 ? activeColor : R.color.themetextgrey));
			mBT.setBackgroundResource(currentView == 0 ? R.drawable.blueline : 0);
			mManual.setBackgroundResource(currentView == 1 ? activeBackground : 0);
		}

	}

	public void setMViewForBTResult() {
		// The fragment is swapped only on the first result, since a later result finds
		// ManualFragment already in the container.
		if (!mShowingBTResult) {
			getSupportFragmentManager()
					.beginTransaction()
					.remove(mFragments[mCurrentView])
					.add(R.id.rlfragment, mFragments[1], mFragmentTags[1])
					.commit();
		}
		// mCurrentView is set to 0 while ManualFragment is showing. A Bluetooth tab click is then
		// ignored, and a manual tab click goes through setCurrentView's result-mode branch.
		mCurrentView = 0;
		mBT.setTextColor(getResources().getColor(
				R.color.tabtitleblue));
		mManual.setTextColor(getResources().getColor( R.color.themetextgrey));
		mBT.setBackgroundResource(R.drawable.blueline );
		mManual.setBackgroundResource(0);
		mShowingBTResult = true;
	}

	public void switchSearchBT() {
		if(!mLEBTSupported){
			Toast.makeText(BPManageActivity.this, "您的手机不支持Bluetooth LE", Toast.LENGTH_LONG).show();
		}else if(!mLEBTOpened){
			Toast.makeText(BPManageActivity.this, "您的手机没有打开蓝牙", Toast.LENGTH_LONG).show();
		}else{
			// Toggles the scan: it starts a new scan when none is running and stops the current
			// one otherwise.
			scanBTDevice(!mScanning);
		}		
	}

	public void measureBP() {
		Intent i = new Intent(this, BPMeasureActivity.class);
		Bundle b = new Bundle();
		b.putString("btaddress", mSelectedBTDevice.getAddress());
		i.putExtras(b);
		startActivityForResult(i, 0);
	}

	public void setSelectedBTDevice(BluetoothDevice device) {
		mSelectedBTDevice = device;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled, whatever the request code; the extras are passed to
		// ManualFragment after it is placed in the container.
		if (resultCode == 1) {
			Bundle extras = data.getExtras();
			setMViewForBTResult();
			ManualFragment mf = (ManualFragment) mFragments[1];
			mf.setBTResult(extras);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Required to initialize your app and configure your session
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("启动血压测量页面");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Required to unregister from receiving app configuration
		FlurryAgent.onEndSession(this);
	}
}
