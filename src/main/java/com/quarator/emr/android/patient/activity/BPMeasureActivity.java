package com.quarator.emr.android.patient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarator.emr.patient.android.R;

import java.util.UUID;

/**
 * Measures with the Bluetooth LE meter whose address is the extra "btaddress", through the standard
 * Blood Pressure service: service 0x1810, measurement characteristic 0x2A35 by indication, values
 * as SFLOAT. The reading goes back with result code 1 and the int extras "hp", "lp" and "hr"; a
 * failed connection says so and returns nothing.
 */
@SuppressLint("NewApi")
public class BPMeasureActivity extends Activity {

	/**
	 * These are 16-bit Bluetooth SIG ids on the base UUID. 0x2902 is the client characteristic
	 * configuration descriptor.
	 */
	public static final UUID BP_SERVICE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
	public static final UUID BP_MEASUREMENT = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothGatt mGatt;
	private TextView mStatus;
	// 已返回结果或已报告失败
	private boolean mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bpmeasure);
		mStatus = (TextView) findViewById(R.id.tvstatus);
		findViewById(R.id.btnback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (adapter != null) {
			// autoConnect false makes one direct connection attempt.
			mGatt = adapter.getRemoteDevice(getIntent().getStringExtra("btaddress"))
					.connectGatt(this, false, mGattCallback);
		}
		if (mGatt == null) {
			fail();
		}
	}

	// The callbacks come on a Bluetooth thread; what touches the screen runs on the UI thread.
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mStatus.setText(R.string.bp_measuring);
					}
				});
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// This also fires after a successful connection, so a meter that drops before a
				// reading ends the screen.
				fail();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(BP_SERVICE);
			BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(BP_MEASUREMENT);
			BluetoothGattDescriptor config = c == null ? null : c.getDescriptor(CLIENT_CONFIG);
			// A missing service, characteristic or descriptor fails just like a failed discovery.
			if (status != BluetoothGatt.GATT_SUCCESS || config == null) {
				fail();
				return;
			}
			// 打开指示，血压计测量完成后发来结果
			gatt.setCharacteristicNotification(c, true);
			config.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			// setCharacteristicNotification only enables delivery on this side. Writing the
			// descriptor asks the meter to indicate.
			gatt.writeDescriptor(config);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			if (!BP_MEASUREMENT.equals(c.getUuid())) {
				return;
			}
			// Flags: bit 0 values in kPa, bit 1 a 7-byte time stamp follows the three pressures,
			// bit 2 a pulse rate follows.
			int flags = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			// E.g. 16.0 kPa times 7.50062 is 120.01, which rounds to 120 mmHg. The pulse rate is
			// never converted.
			float toMmHg = (flags & 1) != 0 ? 7.50062f : 1f;
			final Intent data = new Intent();
			// Systolic is at offset 1 and diastolic at 3. The mean pressure at 5 is not used.
			data.putExtra("hp", Math.round(c.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1) * toMmHg));
			data.putExtra("lp", Math.round(c.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 3) * toMmHg));
			if ((flags & 4) != 0) {
				// The pulse follows the 7-byte time stamp when bit 1 is set: 7 plus 7 gives offset
				// 14.
				data.putExtra("hr", Math.round(c.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT,
						(flags & 2) != 0 ? 14 : 7)));
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// mDone is only touched on the UI thread. A reading and a failure, or two
					// readings, finish the screen once.
					if (!mDone) {
						mDone = true;
						// Callers must test for code 1. Back leaves the default RESULT_CANCELED.
						setResult(1, data);
						finish();
					}
				}
			});
		}
	};

	private void fail() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!mDone) {
					mDone = true;
					Toast.makeText(BPMeasureActivity.this, R.string.bp_connect_fail, Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGatt != null) {
			// Closes the client whether or not a reading arrived.
			mGatt.close();
		}
	}
}
