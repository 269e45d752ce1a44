/*
 * Drives the patient app's medication reminder screens under Robolectric. Drugs are searched and
 * picked into the reminder list, and times are added through each row's dialog and time picker.
 * The stored DrugAlarmEntity rows are then checked against the alarms the AlarmManager shadow
 * holds. An alarm is matched by its PendingIntent, a broadcast to AlarmReceiver whose request code
 * is the reminder time cast to int, and a daily one must fire today at that time. Other cases fire
 * an alarm into DrugReminderActivity for done, later and cancel, re-arm after a boot broadcast,
 * and open a drug description.
 */
package com.quarator.emr.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quarator.emr.android.common.dao.entity.DrugAlarmEntity;
import com.quarator.emr.android.common.dao.entity.DrugEntity;
import com.quarator.emr.android.common.data.DrugAlarmDataManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.PrescriptionDataManager;
import com.quarator.emr.android.common.data.PrescriptionHistoryDataManager;
import com.quarator.emr.android.common.util.Utils;
import com.quarator.emr.android.patient.activity.DrugDescriptionActivity;
import com.quarator.emr.android.patient.activity.DrugReminderActivity;
import com.quarator.emr.android.patient.activity.MedicationReminderListActivity;
import com.quarator.emr.android.patient.broadcastreciever.AlarmReceiver;
import com.quarator.emr.patient.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Medication reminders: drugs picked from the search become prescriptions; reminder times and their daily alarms, the alarm's dialog, the boot re-arm, drug descriptions. */
public class MedicationReminderTest extends ScreenTestCase {

	/**
	 * The default zone before the test, put back in tearDown so later tests see the JVM's own
	 * zone.
	 */
	private TimeZone mZone;
	private ShadowAlarmManager mAlarms;

	@Before
	public void setUp() {
		// 应用按东八区格式化时间，手机也在东八区
		mZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		// The shadow records each alarm set or cancelled, so tests can read back what is
		// scheduled.
		mAlarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(mZone);
	}

	@Test
	public void reminderTimesAreStoredAndArmedDailyAndRemovingOneDisarmsIt() throws Exception {
		long me = loginNewPatient("13900000801");
		Activity a = openReminderList();
		ListView list = a.findViewById(R.id.lstreminders);
		// Two rows, one for each drug picked in openReminderList.
		assertEquals(2, list.getAdapter().getCount());
		// Row 0, the first picked drug, gets two times: 08:00 and 20:00.
		addTime(list, 0, 8, 0);
		addTime(list, 0, 20, 0);
		// a drug picked from the search becomes the patient's own prescription, once
		pick(a, "沙坦", "缬沙坦胶囊");
		// The neutral button of the dialog a pick opens adds the drug as a third row.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("缬沙坦胶囊", text(row(list, 2), R.id.tvmedname));
		// A drug from the search shows a description link in its row.
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.tvdesc).getVisibility());
		addTime(list, 2, 7, 30);

		DrugAlarmDataManager.finish();
		// read back, a prescription keeps its patient
		PrescriptionDataManager.finish();
		assertEquals(PatientDataManager.getInstance(app).GetPatientEntity().getId(),
				PrescriptionDataManager.getInstance(app).GetPrescriptionEntityByDrugName("缬沙坦胶囊").getLocalPatientId());
		// Each stored time holds its drug: row 0 at 08:00 and 20:00 with its unit, the searched
		// drug at 07:30.
		assertEquals("硝苯地平控释片", alarmsAt("08:00").get(0).getDrugName());
		assertEquals("片", alarmsAt("20:00").get(0).getUnit());
		assertEquals("缬沙坦胶囊", alarmsAt("07:30").get(0).getDrugName());
		// One alarm per distinct time, so three.
		assertEquals(3, mAlarms.getScheduledAlarms().size());
		assertArmed("08:00");
		assertArmed("20:00");
		assertArmed("07:30");

		pick(a, "沙坦", "缬沙坦胶囊");
		// Picking a drug already in the list adds no row; its dialog shows the stored time
		// instead.
		assertEquals(3, list.getAdapter().getCount());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提醒时间： 07:30", shadowOf(d).getMessage().toString());
		press(d, AlertDialog.BUTTON_NEGATIVE);
		// The negative button clears that time, removing both its stored row and its alarm, which
		// leaves two.
		assertTrue(alarmsAt("07:30").isEmpty());
		assertEquals(2, mAlarms.getScheduledAlarms().size());
		assertNull(armed("07:30"));

		syncAtHome();
		// After a sync the picked drug is on the server as this patient's prescription with
		// provider id 0.
		assertTrue(server().list("prescriptions").stream().anyMatch(p -> p.get("patientId").getAsLong() == me
				&& p.get("providerId").getAsLong() == 0 && "缬沙坦胶囊".equals(p.get("drugName").getAsString())));
	}

	@Test
	public void clearingOneDrugKeepsTheAlarmOfAnotherDrugAtThatTime() {
		loginNewPatient("13900000802");
		ListView list = openReminderList().findViewById(R.id.lstreminders);
		addTime(list, 0, 9, 0);
		// Two drugs now share 09:00, so a single alarm covers both.
		addTime(list, 1, 9, 0);
		shadowOf(list).performItemClick(0);
		// Clears the first drug's time.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		// The other drug's entry remains, and the shared alarm stays armed.
		assertEquals("苯磺酸氨氯地平片", alarmsAt("09:00").get(0).getDrugName());
		assertEquals(1, alarmsAt("09:00").size());
		assertArmed("09:00");
	}

	@Test
	public void alarmOpensTheDialogOfDueDrugsWhereDoneRecordsLaterSnoozesAndCancelCloses() throws Exception {
		loginNewPatient("13900000803");
		// 避开整分钟的交界，闹钟响时与加入提醒时在同一分钟
		while (System.currentTimeMillis() % 60000 > 50000) {
			Thread.sleep(200);
		}
		String now = Utils.ConvertDateToString(new Date(), "HH:mm");
		DrugAlarmDataManager dadm = DrugAlarmDataManager.getInstance(app);
		// Two drugs are due now and one a minute later; the dialog must list only the two due now.
		dadm.AddDrugAlarmEntity(new DrugAlarmEntity(0, "厄贝沙坦片", time(now), 1, "片"));
		dadm.AddDrugAlarmEntity(new DrugAlarmEntity(0, "吲达帕胺缓释片", time(now), 2, "片"));
		dadm.AddDrugAlarmEntity(new DrugAlarmEntity(0, "替米沙坦片", time(now) + 60000, 1, "片"));

		// Sends the same broadcast an armed alarm for that time sends.
		alarmIntent(time(now)).send();
		idle();
		// The receiver must have started DrugReminderActivity with that time as its extra.
		DrugReminderActivity dialog = startedReminder(time(now));
		ListView drugs = dialog.findViewById(R.id.lstdrugs);
		assertEquals(2, drugs.getAdapter().getCount());
		// The second row is the entry with a dose of 2.
		assertEquals("吲达帕胺缓释片", ((DrugAlarmEntity) drugs.getAdapter().getItem(1)).getDrugName());
		dialog.findViewById(R.id.btndone).performClick();
		assertTrue(dialog.isFinishing());
		PrescriptionHistoryDataManager.finish();
		// Done stores an intake for each listed drug with its entry's dose, 2 here.
		assertEquals(2.0f, PrescriptionHistoryDataManager.getInstance(app).GetPrescriptionHistoryEntityByDrugName("吲达帕胺缓释片").getAmount(), 0);
		// an intake at a time that already has an alarm is stored and returned
		assertNotNull(PrescriptionHistoryDataManager.getInstance(app).AddPrescriptionHistoryEntity(new DrugAlarmEntity(0, "厄贝沙坦片", time(now), 1, "片")));

		// A new dialog for the same time, built directly from an intent.
		dialog = Robolectric.buildActivity(DrugReminderActivity.class,
				new Intent(app, DrugReminderActivity.class).putExtra("time", time(now))).setup().get();
		long pressed = System.currentTimeMillis();
		dialog.findViewById(R.id.btnlater).performClick();
		assertTrue(dialog.isFinishing());
		ScheduledAlarm later = mAlarms.peekNextScheduledAlarm();
		// Later schedules a one-shot alarm (interval 0) about a minute after the press, allowing 5
		// s of slack.
		assertEquals(0, later.getIntervalMs());
		assertTrue(Math.abs(later.getTriggerAtMs() - pressed - 60000) < 5000);
		mAlarms.fireAlarm(later);
		idle();
		dialog = startedReminder(time(now));
		// The snoozed alarm brings back both drugs due at that time.
		assertEquals(2, ((ListView) dialog.findViewById(R.id.lstdrugs)).getAdapter().getCount());
		dialog.findViewById(R.id.btncancel).performClick();
		assertTrue(dialog.isFinishing());
		// Cancel closes the dialog and leaves no alarm scheduled.
		assertTrue(mAlarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void snoozedReminderBefore8OClockComesBack() {
		loginNewPatient("13900000804");
		DrugAlarmDataManager.getInstance(app).AddDrugAlarmEntity(new DrugAlarmEntity(0, "厄贝沙坦片", time("07:00"), 1, "片"));
		DrugReminderActivity dialog = Robolectric.buildActivity(DrugReminderActivity.class,
				new Intent(app, DrugReminderActivity.class).putExtra("time", time("07:00"))).setup().get();
		// The dialog stays open while a drug is due at its time.
		assertFalse(dialog.isFinishing());
		dialog.findViewById(R.id.btnlater).performClick();
		mAlarms.fireAlarm(mAlarms.peekNextScheduledAlarm());
		idle();
		// The snoozed 07:00 reminder reopens with its single drug.
		assertEquals(1, ((ListView) startedReminder(time("07:00")).findViewById(R.id.lstdrugs)).getAdapter().getCount());
	}

	@Test
	public void afterARestartEveryStoredReminderTimeIsArmedAgain() {
		loginNewPatient("13900000805");
		DrugAlarmDataManager dadm = DrugAlarmDataManager.getInstance(app);
		dadm.AddDrugAlarmEntity(new DrugAlarmEntity(0, "厄贝沙坦片", time("07:30"), 1, "片"));
		dadm.AddDrugAlarmEntity(new DrugAlarmEntity(0, "厄贝沙坦片", time("19:30"), 1, "片"));
		dadm.AddDrugAlarmEntity(new DrugAlarmEntity(0, "替米沙坦片", time("19:30"), 1, "片"));
		// Adding entries through the manager arms nothing by itself.
		assertEquals(0, mAlarms.getScheduledAlarms().size());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The boot broadcast arms one alarm per distinct stored time: two, since 19:30 holds two
		// drugs.
		assertEquals(2, mAlarms.getScheduledAlarms().size());
		assertArmed("07:30");
		assertArmed("19:30");
	}

	@Test
	public void drugDescriptionFromTheSystemDatabaseOpensFromTheReminderList() {
		loginNewPatient("13900000806");
		ListView list = openReminderList().findViewById(R.id.lstreminders);
		// Row 1 is the second drug picked in openReminderList; its description link starts
		// DrugDescriptionActivity.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tvdesc).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DrugDescriptionActivity.class.getName(), started.getComponent().getClassName());
		// Built from the started intent so the activity gets its extras.
		Activity desc = Robolectric.buildActivity(DrugDescriptionActivity.class, started).setup().get();
		assertEquals("苯磺酸氨氯地平片", ((TextView) desc.findViewById(R.id.tvtitle)).getText().toString());
		// Title, manufacturer and indication come from the system drug database.
		assertEquals("辉瑞制药有限公司", ((TextView) desc.findViewById(R.id.tvmanufacturer)).getText().toString());
		assertTrue(((TextView) desc.findViewById(R.id.tvindication)).getText().toString().startsWith("高血压"));
	}

	/** The list as the home screen opens it; the patient picks 硝苯地平控释片 and 苯磺酸氨氯地平片 from the search. */
	private Activity openReminderList() {
		Activity a = Robolectric.buildActivity(MedicationReminderListActivity.class,
				new Intent(app, MedicationReminderListActivity.class)).setup().get();
		for (String name : new String[] {"硝苯地平控释片", "苯磺酸氨氯地平片"}) {
			// Each drug is searched for by its full name and added with the neutral button, as in
			// the first test.
			pick(a, name, name);
			press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		}
		return a;
	}

	/** Searches drugs by the text and picks the one of that name. */
	private static void pick(Activity a, String text, String name) {
		type(a, R.id.etdrugname, text);
		a.findViewById(R.id.btnsearch).performClick();
		ListView found = a.findViewById(R.id.lstsearchdrugs);
		// No bound on i: the name has to be among the results, or getItem runs past the end and
		// the test fails there.
		int i = 0;
		while (!name.equals(((DrugEntity) found.getAdapter().getItem(i)).getName())) {
			i++;
		}
		shadowOf(found).performItemClick(i);
	}

	private void addTime(ListView list, int position, int hour, int minute) {
		// Clicks the row, takes the positive button of the dialog it opens, sets the time in the
		// picker dialog that follows, applies it and idles.
		shadowOf(list).performItemClick(position);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Dialog picker = ShadowDialog.getLatestDialog();
		TimePicker tp = picker.findViewById(R.id.TimePicker);
		tp.setHour(hour);
		tp.setMinute(minute);
		picker.findViewById(R.id.apply).performClick();
		idle();
	}

	private DrugReminderActivity startedReminder(long time) {
		// Takes the activity the app started last, checks its time extra, then builds it.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(time, started.getLongExtra("time", -1));
		return Robolectric.buildActivity(DrugReminderActivity.class, started).setup().get();
	}

	private List<DrugAlarmEntity> alarmsAt(String hhmm) {
		return DrugAlarmDataManager.getInstance(app).GetDrugAlarmListByAlarmTime(time(hhmm));
	}

	private static long time(String hhmm) {
		// The tests store and compare alarms by this value from Utils.ConvertDatetimeLong.
		return Utils.ConvertDatetimeLong(hhmm, "HH:mm");
	}

	private PendingIntent alarmIntent(long time) {
		// Rebuilds the alarm's PendingIntent: a broadcast to AlarmReceiver with REMINDER_ACTION,
		// the time cast to int as request code, and flags 0.
		return PendingIntent.getBroadcast(app, (int) time,
				new Intent(app, AlarmReceiver.class).setAction(AlarmReceiver.REMINDER_ACTION), 0);
	}

	/**
	 * Returns the scheduled alarm whose operation equals the rebuilt PendingIntent for that time,
	 * or null.
	 */
	private ScheduledAlarm armed(String hhmm) {
		for (ScheduledAlarm a : mAlarms.getScheduledAlarms()) {
			if (a.operation.equals(alarmIntent(time(hhmm)))) {
				return a;
			}
		}
		return null;
	}

	/** Armed daily from today at that time of day. */
	private void assertArmed(String hhmm) {
		ScheduledAlarm a = armed(hhmm);
		// A one-day interval, and a trigger that, formatted to the minute, reads today's date
		// followed by the time.
		assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
		assertEquals(Utils.ConvertDateToString(new Date(), "yyyy/MM/dd ") + hhmm,
				Utils.ConvertDateToString(a.getTriggerAtMs(), "yyyy/MM/dd HH:mm"));
	}
}
