/*
 * Drives the blood pressure screens under Robolectric: typing a reading and having it refused or
 * saved, reading one from a scanned Bluetooth LE meter, paging the history list and its week and
 * month charts, and opening the full-screen chart. Readings get in either through the screens or
 * straight into the local store through addReading. Results are checked in
 * BloodPressureDataManager and among the test server's "bloodPressures" objects. For the meter
 * tests, startWithMeterAround must run first: it sets mAdapter and mMeter. offerBPService must
 * then give the measure screen's GATT its service before the connection change is simulated, or
 * discovery finds nothing.
 */
package com.quarator.emr.android.patient.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quarator.emr.android.common.data.BloodPressureDataManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.PrescriptionDataManager;
import com.quarator.emr.android.common.entity.BloodPressure;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.ScreenTestCase;
import com.quarator.emr.android.common.widgets.BPChartView;
import com.quarator.emr.patient.android.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/** Jobs of the health monitor: blood pressure by hand and from a Bluetooth meter, history and charts. */
public class BloodPressureTest extends ScreenTestCase {

	/**
	 * One day in milliseconds (24 * 3600 * 1000 = 86,400,000), used to step reading times and
	 * expected date labels back by whole days.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/**
	 * Set by startWithMeterAround, and directly in failedMeterConnectionSaysSoAndReturnsNothing;
	 * only meaningful inside the test that set them.
	 */
	private BluetoothAdapter mAdapter;
	private BluetoothDevice mMeter;

	/**
	 * Fills systolic, diastolic and pulse in that order and then taps done; the refusal test
	 * passes an empty diastolic value to reach its first message.
	 */
	private static void typeAndSave(Activity a, String hp, String lp, String hr) {
		type(a, R.id.ethp, hp);
		type(a, R.id.etlp, lp);
		type(a, R.id.ethr, hr);
		a.findViewById(R.id.btndone).performClick();
	}

	/**
	 * Keeps only objects whose patientId matches, so readings left on the shared server by other
	 * tests' patients are not counted; yields an empty list when there are none.
	 */
	private static List<JsonObject> serverReadings(long patientId) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject o : server().list("bloodPressures"))
			if (o.get("patientId").getAsLong() == patientId)
				result.add(o);
		return result;
	}

	/** Opens the measure screen with Bluetooth LE on, while a BP6 meter and another device advertise. */
	private BPManageActivity startWithMeterAround() throws Exception {
		// Done before the activity starts, so the feature, the permission and the enabled adapter
		// are already in place while it is being created.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		mAdapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(mAdapter).setEnabled(true);
		BPManageActivity a = start(new Intent(app, BPManageActivity.class));
		// The devices are made after start, so the scan callbacks the screen registered are the
		// ones the loop below reaches.
		mMeter = mAdapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(mMeter).setName("BP6-A1");
		BluetoothDevice band = mAdapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(band).setName("Band");
		// Every registered callback gets the band first and then the meter with the stronger
		// signal. The measure test expects only the meter and the scanning row in the list, so the
		// band must not be shown.
		for (BluetoothAdapter.LeScanCallback c : shadowOf(mAdapter).getLeScanCallbacks()) {
			// An empty scan record is enough here; only the device and its name are used by the
			// tests.
			c.onLeScan(band, -60, new byte[0]);
			c.onLeScan(mMeter, -50, new byte[0]);
		}
		// Runs the UI work posted by the callbacks so the device list is filled before the
		// activity is handed back.
		idle();
		return a;
	}

	/** The meter's Blood Pressure service with its measurement characteristic. */
	private static BluetoothGattCharacteristic offerBPService(BluetoothGatt gatt) {
		// Built from the activity's own UUID constants, so the test and the screen cannot disagree
		// on them.
		BluetoothGattService service = new BluetoothGattService(BPMeasureActivity.BP_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(BPMeasureActivity.BP_MEASUREMENT,
				BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
		// The client configuration descriptor is where the screen writes to turn indications on;
		// measureWithBluetoothMeter checks that the last bytes written are
		// ENABLE_INDICATION_VALUE.
		c.addDescriptor(new BluetoothGattDescriptor(BPMeasureActivity.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(c);
		// Service discovery on this GATT will find the service, and the screen may enable
		// notification on c through the shadow.
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(c);
		// Handed back so the caller can set a value on it and fire onCharacteristicChanged as if
		// the meter had indicated.
		return c;
	}

	/**
	 * Writes through the data manager, without the screen or the server. The entity carries the
	 * given patientId, while the second argument is always the logged-in patient entity's id.
	 */
	private void addReading(long patientId, long time, int bps, int bpd, int pulse) {
		BloodPressure bp = new BloodPressure();
		bp.setPatientId(patientId);
		bp.setCreateTime(time);
		bp.setBps(bps);
		bp.setBpd(bpd);
		bp.setPulse(pulse);
		BloodPressureDataManager.getInstance(app).AddBloodPressure(bp,
				PatientDataManager.getInstance(app).GetPatientEntity().getId());
	}

	/**
	 * Formats in the JVM default time zone, as the yyyy-MM-dd parts of the history range label are
	 * compared against it; e.g. day(now - 6 * DAY) is the first date of the current week.
	 */
	private static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** The systolic values of the rows the history list shows, after its column titles. */
	private static List<String> listedSbps(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.list_bp_history);
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView sbp = (TextView) list.getChildAt(i).findViewById(R.id.tv_sbp);
			if (sbp != null && !sbp.getText().toString().equals("收缩压"))
				result.add(sbp.getText().toString());
		}
		return result;
	}

	/** The chart page that ends on the day of the given time. */
	private static BPChartView chartEndingOn(Activity a, long time) {
		// Matches the seventh x-axis label, index 6, against the MM-dd of the time, searching only
		// the pages the pager has attached. It throws an AssertionError naming the label if none
		// matches, which fails the test.
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_bpchart);
		String label = new SimpleDateFormat("MM-dd").format(new Date(time));
		for (int i = 0; i < pager.getChildCount(); i++) {
			BPChartView chart = (BPChartView) pager.getChildAt(i).findViewById(R.id.bp_chart_view);
			if (chart.getXLabel()[6].equals(label))
				return chart;
		}
		throw new AssertionError("no chart ends on " + label);
	}

	@Test
	public void recordBloodPressureByHand() throws Exception {
		// Each test logs in its own phone number, so its readings on the shared server can be told
		// apart by patient id.
		long id = loginNewPatient("13800005001");
		// Created on the server before the screen opens; the assertion after saving looks for this
		// prescription on the phone.
		long prescription = server().addPrescription(101, id, "硝苯地平控释片", 1, 30, 1f, "片");
		BPManageActivity a = start(new Intent(app, BPManageActivity.class));
		typeAndSave(a, "135", "85", "72");
		// Saving completes asynchronously; the stores are only checked once the screen has
		// finished.
		waitFor(a::isFinishing);
		// saving keeps the server's changes too
		assertNotNull(PrescriptionDataManager.getInstance(app).GetPrescriptionEntityByServerId(prescription));
		assertEquals(1, BloodPressureDataManager.getInstance(app).GetBloodPressureListByServerPatientId(id).size());
		List<JsonObject> onServer = serverReadings(id);
		assertEquals(1, onServer.size());
		assertEquals(135, onServer.get(0).get("bps").getAsInt());
		assertEquals(85, onServer.get(0).get("bpd").getAsInt());
		assertEquals(72, onServer.get(0).get("pulse").getAsInt());
		// After a successful save the screen moves on to the history.
		assertEquals(BPHistoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyOrOutOfRangeReadingIsRefused() throws Exception {
		long id = loginNewPatient("13800005003");
		BPManageActivity a = start(new Intent(app, BPManageActivity.class));
		// Each row is systolic, diastolic, pulse and the toast expected: an empty field, systolic
		// 221 above the 220 limit, diastolic 39 below the 40 limit, and diastolic 110 above
		// systolic 100.
		String[][] cases = { { "135", "", "72", "请输入正确的血压/心率值" }, { "221", "85", "72", "收缩压允许的输入范围为60--220。" },
				{ "135", "39", "72", "舒张压允许的输入范围为40--120。" }, { "100", "110", "72", "舒张压不应当高于收缩压。" } };
		for (String[] c : cases) {
			typeAndSave(a, c[0], c[1], c[2]);
			// Lets the toast be shown before the latest one is read; each case must replace the
			// previous case's toast.
			idle();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// After four refusals the screen is still open, and nothing was stored on the phone or the
		// server.
		assertFalse(a.isFinishing());
		assertTrue(BloodPressureDataManager.getInstance(app).GetBloodPressureListByServerPatientId(id).isEmpty());
		assertTrue(serverReadings(id).isEmpty());
	}

	@Test
	public void measureWithBluetoothMeter() throws Exception {
		long id = loginNewPatient("13800005002");
		BPManageActivity a = startWithMeterAround();
		ListView list = (ListView) a.findViewById(R.id.lstbtdevice);
		assertEquals(2, list.getChildCount()); // the meter and the scanning row
		assertEquals("BP6-A1", ((TextView) list.getChildAt(0).findViewById(R.id.tvname)).getText().toString());
		// stopping the search stops the running scan
		a.findViewById(R.id.btnsearchstop).performClick();
		assertTrue(shadowOf(mAdapter).getLeScanCallbacks().isEmpty());
		// Connecting starts the measure screen for a result; the request is taken from the shadow
		// and started by hand.
		list.getChildAt(0).findViewById(R.id.btnconnect).performClick();

		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		BPMeasureActivity m = start(request.intent);
		// The first GATT the measure screen opened to the meter.
		BluetoothGatt gatt = shadowOf(mMeter).getBluetoothGatts().get(0);
		BluetoothGattCharacteristic c = offerBPService(gatt);
		// The service is already offered, so discovery after this successful connection finds it.
		shadowOf(mMeter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		idle();
		assertEquals(app.getString(R.string.bp_measuring), text(m, R.id.tvstatus));
		// Proves indications were enabled on the measurement characteristic before any value
		// arrives.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
		// the meter indicates: flags time stamp + pulse (mmHg); 1280e-1, 84, 99; 2024-05-06 07:08:09; pulse 70
		c.setValue(new byte[] { 6, 0x00, (byte) 0xF5, 84, 0, 99, 0, (byte) 0xE8, 7, 5, 6, 7, 8, 9, 70, 0 });
		// Delivered straight through the screen's GATT callback, as the meter's indication would
		// be.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
		idle();
		assertTrue(m.isFinishing());
		// A result code of 1, Activity.RESULT_FIRST_USER, marks a reading;
		// manualTabAfterMeterResultTakesNewInput sends the same code with hp, lp and hr extras.
		assertEquals(1, shadowOf(m).getResultCode());

		// Hands the measure screen's result back to the manage screen as the framework would,
		// filling its three fields.
		shadowOf(a).receiveResult(request.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		idle();
		assertEquals(Arrays.asList("128", "84", "70"),
				Arrays.asList(text(a, R.id.ethp), text(a, R.id.etlp), text(a, R.id.ethr)));
		// The filled-in reading is saved like a typed one and reaches the server.
		a.findViewById(R.id.btndone).performClick();
		waitFor(a::isFinishing);
		List<JsonObject> onServer = serverReadings(id);
		assertEquals(1, onServer.size());
		assertEquals(128, onServer.get(0).get("bps").getAsInt());
		assertEquals(70, onServer.get(0).get("pulse").getAsInt());
	}

	@Test
	public void failedMeterConnectionSaysSoAndReturnsNothing() throws Exception {
		loginNewPatient("13800005004");
		// Here the LE feature is never set and the adapter is not enabled; the measure screen is
		// started directly with the address extra.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		mAdapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		BluetoothDevice meter = mAdapter.getRemoteDevice("00:11:22:33:44:77");
		Intent i = new Intent(app, BPMeasureActivity.class).putExtra("btaddress", meter.getAddress());

		BPMeasureActivity m = start(i);
		// A failed, non-success status with a disconnect must end the screen cancelled, with the
		// connection-failure toast.
		shadowOf(meter).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
		idle();
		assertTrue(m.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(m).getResultCode());
		assertEquals(app.getString(R.string.bp_connect_fail), ShadowToast.getTextOfLatestToast());

		// connected, but the device has no Blood Pressure service
		ShadowToast.reset();
		m = start(i);
		// The second start opened a second GATT, index 1, and it offers only a service whose UUID
		// is not BP_SERVICE.
		shadowOf(shadowOf(meter).getBluetoothGatts().get(1)).addDiscoverableService(new BluetoothGattService(
				UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
		shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		idle();
		assertTrue(m.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(m).getResultCode());
		assertEquals(app.getString(R.string.bp_connect_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void manualTabAfterMeterResultTakesNewInput() throws Exception {
		loginNewPatient("13800005005");
		BPManageActivity a = startWithMeterAround();
		((ListView) a.findViewById(R.id.lstbtdevice)).getChildAt(0).findViewById(R.id.btnconnect).performClick();
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		// Mimics the measure screen's result: code 1 with hp, lp and hr extras. Afterwards the
		// systolic field is locked.
		shadowOf(a).receiveResult(request.intent, 1, new Intent().putExtra("hp", 128).putExtra("lp", 84).putExtra("hr", 70));
		idle();
		assertFalse(a.findViewById(R.id.ethp).isEnabled());

		// Switching to manual entry clears and re-enables the fields and relabels the refresh
		// button.
		a.findViewById(R.id.tvmanual).performClick();
		idle();
		assertEquals("", text(a, R.id.ethp));
		assertTrue(a.findViewById(R.id.ethp).isEnabled());
		assertEquals(app.getString(R.string.bp_clear), text(a, R.id.btnrefresh));
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void bloodPressureHistory() throws Exception {
		long id = loginNewPatient("13800005007");
		long now = Utils.GetToday() + DAY / 2; // noon, so that whole days back stay on their date
		// Readings today, ten days back and forty days back: one falls in this week, one in the
		// previous week, and one only in the month before.
		addReading(id, now, 150, 95, 80);
		addReading(id, now - 10 * DAY, 120, 80, 70);
		addReading(id, now - 40 * DAY, 110, 70, 60);
		BPHistoryActivity h = start(new Intent(app, BPHistoryActivity.class));
		idle();

		// the help pictures on first use, one per tap
		View help = h.findViewById(R.id.iv_help);
		assertEquals(View.VISIBLE, help.getVisibility());
		// Three taps step through the help pictures, and the last tap hides them.
		for (int i = 0; i < 3; i++)
			help.performClick();
		assertEquals(View.GONE, help.getVisibility());

		// this week
		assertEquals(day(now - 6 * DAY) + " ~" + day(now) + " ", text(h, R.id.tv_date_range));
		assertEquals(Arrays.asList("150"), listedSbps(h));
		assertEquals(150, chartEndingOn(h, now).getSBPData()[6]);
		// There is nothing after the current week to page to.
		assertFalse(h.findViewById(R.id.btn_next).isEnabled());

		h.findViewById(R.id.btn_previous).performClick();
		idle();
		assertEquals(day(now - 13 * DAY) + " ~" + day(now - 7 * DAY) + " ", text(h, R.id.tv_date_range));
		assertEquals(Arrays.asList("120"), listedSbps(h));
		// The previous chart ends seven days back at index 6, so the reading ten days back sits
		// three places earlier, at index 3.
		assertEquals(120, chartEndingOn(h, now - 7 * DAY).getSBPData()[3]);
		h.findViewById(R.id.btn_next).performClick();
		idle();
		assertEquals(Arrays.asList("150"), listedSbps(h));

		// this month, then the month before
		h.findViewById(R.id.tab_month).performClick();
		idle();
		// The month runs from 30 days back through today, 31 values: today is index 30, and ten
		// days back is 30 - 10 = 20.
		assertEquals(day(now - 30 * DAY) + " ~" + day(now) + " ", text(h, R.id.tv_date_range));
		assertEquals(Arrays.asList("150", "120"), listedSbps(h));
		int[] month = chartEndingOn(h, now).getSBPData();
		assertEquals(31, month.length);
		assertEquals(150, month[30]);
		assertEquals(120, month[20]);
		h.findViewById(R.id.btn_previous).performClick();
		idle();
		assertEquals(Arrays.asList("110"), listedSbps(h));
		// The reading forty days back is in the earliest month shown, so paging further back is
		// disabled.
		assertFalse(h.findViewById(R.id.btn_previous).isEnabled());

		// no help the next time
		h = start(new Intent(app, BPHistoryActivity.class));
		assertEquals(View.GONE, h.findViewById(R.id.iv_help).getVisibility());
	}

	@Test
	public void historyOpensOnAPhoneWhoseDateIsStillBehindChinas() throws Exception {
		// the phone's clock reads 22:xx of the day before the date in China (GMT+8), where the app's dates are
		int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).get(Calendar.HOUR_OF_DAY);
		TimeZone zone = TimeZone.getDefault();
		// Offsets the zone so the local hour is always 22 on the day before. For example, at 09:30
		// in GMT+8 the zone becomes GMT-03:00 (6 - 9), and the phone reads 22:30 of the day
		// before.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 6 - hour)));
		try {
			long id = loginNewPatient("13800005009");
			addReading(id, System.currentTimeMillis(), 150, 95, 80);
			BPHistoryActivity h = start(new Intent(app, BPHistoryActivity.class));
			assertFalse(h.findViewById(R.id.btn_next).isEnabled());
			// The current range must end on Utils.GetToday's date, and the next button stays
			// disabled, so the screen opens on the latest period.
			assertTrue(text(h, R.id.tv_date_range).endsWith("~" + Utils.ConvertDateToString(Utils.GetToday(), "yyyy-MM-dd ")));
		} finally {
			// Restores the default zone even on failure, so later tests keep their dates.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void fullScreenChart() throws Exception {
		long id = loginNewPatient("13800005008");
		long now = Utils.GetToday() + DAY / 2; // noon, so that whole days back stay on their date
		addReading(id, now, 150, 95, 80);
		addReading(id, now - 10 * DAY, 120, 80, 70);
		BPHistoryActivity h = start(new Intent(app, BPHistoryActivity.class));
		idle();
		// Tapping the week chart on the history starts the full-screen chart activity.
		chartEndingOn(h, now).performClick();

		BPChartActivity c = start(shadowOf(h).getNextStartedActivity());
		idle();
		BPChartView week = chartEndingOn(c, now);
		assertEquals(7, week.getSBPData().length);
		assertEquals(150, week.getSBPData()[6]);
		// Index 6 is today's day in a seven-day chart: systolic 150, pulse 80.
		assertEquals(80, week.getPulseData()[6]);

		c.findViewById(R.id.tab_month).performClick();
		idle();
		BPChartView month = chartEndingOn(c, now);
		assertEquals(31, month.getSBPData().length);
		assertEquals(120, month.getSBPData()[20]);
		assertEquals(80, month.getDBPData()[20]);
		// A tap on the full-screen chart closes it.
		month.performClick();
		assertTrue(c.isFinishing());
	}
}
