/*
 * Exercises the home screen: its tiles, the risk stars and tree drawn from the latest stored
 * assessment, a sync offered and run, a newer app version offered, the reminder tile waiting for
 * drug data, sign-out on a conflicting login, and a confirmation on back. Each test logs in a
 * fresh patient and builds WorkbenchActivity with Robolectric. The tests use pause().resume() to
 * have it show newly stored assessments. Tests that change shared server state restore it in a
 * finally block.
 */
package com.quarator.emr.android.patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.quarator.emr.android.common.assessment.RiskAssess;
import com.quarator.emr.android.common.dao.SystemDataBaseManager;
import com.quarator.emr.android.common.data.PrescriptionDataManager;
import com.quarator.emr.android.common.data.RiskAssessDataManager;
import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.patient.ScreenTestCase;
import com.quarator.emr.patient.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

public class HomeTest extends ScreenTestCase {

	/**
	 * Only the absolute and average risk values are set; the tests vary how they compare.
	 */
	private static RiskAssess assessment(float absolute, float average) {
		RiskAssess risk = new RiskAssess();
		risk.setAbsoluteRiskValue(absolute);
		risk.setAverageRiskValue(average);
		return risk;
	}

	/**
	 * Counts the checked star buttons, giving 0 to 5.
	 */
	private int stars(WorkbenchActivity home) {
		int n = 0;
		for (int id : new int[] {R.id.home_star1, R.id.home_star2, R.id.home_star3, R.id.home_star4, R.id.home_star5}) {
			n += ((RadioButton) home.findViewById(id)).isChecked() ? 1 : 0;
		}
		return n;
	}

	/**
	 * The resource id the tree drawable was created from, to compare with R.drawable ids.
	 */
	private int tree(WorkbenchActivity home) {
		return shadowOf(((ImageView) home.findViewById(R.id.home_risk_tree)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachTileOpensItsScreen() throws Exception {
		loginNewPatient("13712000031");
		WorkbenchActivity home = Robolectric.buildActivity(WorkbenchActivity.class).setup().get();
		int[] tiles = {R.id.home_group_healteh_monitor, R.id.home_group_mydoctor, R.id.home_group_myrecord,
				R.id.home_btn_assessment, R.id.home_group_reminder, R.id.home_group_knowledgebase, R.id.home_group_user_center};
		Class<?>[] screens = {BPManageActivity.class, ChatListActivity.class, PatientActivity.class, RiskAssessActivity.class,
				MedicationReminderListActivity.class, NewsListActivity.class, UserCenterActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			click(home, tiles[i]);
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
	}

	@Test
	public void theRiskStarsAndTreeFollowTheLatestAssessment() throws Exception {
		loginNewPatient("13712000032");
		ActivityController<WorkbenchActivity> controller = Robolectric.buildActivity(WorkbenchActivity.class).setup();
		assertEquals(0, stars(controller.get()));
		// With no assessment stored, no star is lit and the first tree is shown.
		assertEquals(R.drawable.home_tree_1, tree(controller.get()));

		RiskAssessDataManager.getInstance(app).AddRiskAssess(assessment(0.10f, 0.10f));
		// The screen must show the latest assessment after a pause and resume: equal risks give
		// five stars, and 0.125 against 0.10 gives three.
		controller.pause().resume();
		assertEquals(5, stars(controller.get()));
		assertEquals(R.drawable.home_tree_3, tree(controller.get()));

		RiskAssessDataManager.getInstance(app).AddRiskAssess(assessment(0.125f, 0.10f));
		controller.pause().resume();
		assertEquals(3, stars(controller.get()));
		assertEquals(R.drawable.home_tree_2, tree(controller.get()));
	}

	@Test
	public void changesOnTheServerAndThePhoneAreOfferedAndSynced() throws Exception {
		long me = loginNewPatient("13712000033");
		// A server-side prescription, plus an assessment stored only on the phone, gives the sync
		// work in both directions.
		long prescription = server().addPrescription(101, me, "硝苯地平控释片", 1, 1, 30, "mg");
		RiskAssessDataManager.getInstance(app).AddRiskAssess(assessment(0.10f, 0.10f));
		// a settings file left empty by an interrupted write
		new FileOutputStream(FileCache.getInstance().getConfigFilePath(me)).close();
		ProgressDialog progress = syncAtHome();
		// The final progress text and value both report the third of three items.
		assertEquals("同步中... （共3条数据，正在同步第3条数据）", String.valueOf(shadowOf(progress).getMessage()));
		assertEquals(3, progress.getProgress());
		assertEquals("硝苯地平控释片", PrescriptionDataManager.getInstance(app).GetPrescriptionEntityByServerId(prescription).getPrescription().getDrugName());
		// The phone's assessment must have reached the server for this patient.
		assertTrue(server().list("riskAssessments").stream().anyMatch(r -> r.get("patientId").getAsLong() == me));
	}

	@Test
	public void aNewerVersionOnTheServerIsOffered() throws Exception {
		loginNewPatient("13712000034");
		// Published before setup, so the check made when the screen starts sees version 2.
		server().publishAppVersion(2, "2.0");
		try {
			Robolectric.buildActivity(WorkbenchActivity.class).setup();
			AlertDialog offer = dialog();
			assertEquals("发现新版本,建议立即更新应用！", String.valueOf(shadowOf(offer).getMessage()));
			press(offer, AlertDialog.BUTTON_POSITIVE);
			Intent browse = next();
			assertEquals(Intent.ACTION_VIEW, browse.getAction());
			assertTrue(browse.getDataString().endsWith("/files/patient-2.0.apk"));
			// A real request to the test server, so the offered download address must exist there.
			assertEquals(200, ((HttpURLConnection) new URL(browse.getDataString()).openConnection()).getResponseCode());
		} finally {
			// Puts version 1 back so later home screens get no offer.
			server().publishAppVersion(1, "1.0");
		}
	}

	/** Waits for the home screens' drug-data loads, then for what they post. */
	private static void drugDataLoaded() throws InterruptedException {
		// Joins every thread of that name, then runs the UI work they posted.
		joinThreads("LoadSysDBThread");
		idle();
	}

	@Test
	public void theReminderTileWaitsForTheDrugDataThroughASyncAndATurn() throws Exception {
		loginNewPatient("13712000036");
		RiskAssessDataManager.getInstance(app).AddRiskAssess(assessment(0.10f, 0.10f));
		Object drugData = SystemDataBaseManager.getInstance(app).getDatabaseHelper();
		ProgressDialog waiting;
		CountDownLatch checks = new CountDownLatch(1);
		// The serial executor runs one task at a time, so this task, blocked on the latch, holds
		// back whatever the home screen queues after it until countDown.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				checks.await();
			} catch (InterruptedException e) {
			}
		});
		synchronized (drugData) { // the drug data is still loading, and the home screen's checks wait
			WorkbenchActivity home = Robolectric.buildActivity(WorkbenchActivity.class).setup().get();
			click(home, R.id.home_group_reminder);
			// The tap shows a progress dialog while it waits; it is kept to check it was
			// dismissed.
			waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
			// meanwhile the checks find something to sync, which is offered and runs
			checks.countDown();
			finishTasks();
			// Accepts the offered sync and runs it while the drug data is still held.
			press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
			assertEquals("同步成功！", alert());
		}
		// The lock was released when the block ended; once loading finishes, the waiting tap opens
		// the reminder list.
		drugDataLoaded();
		assertEquals(MedicationReminderListActivity.class.getName(), next().getComponent().getClassName());
		assertFalse(waiting.isShowing());

		// the screen is turned while it waits: the new one opens nothing by itself, and waits when tapped
		ActivityController<WorkbenchActivity> turned;
		synchronized (drugData) {
			turned = Robolectric.buildActivity(WorkbenchActivity.class).setup();
			click(turned.get(), R.id.home_group_reminder);
			// Recreated while the tap is still waiting, so the new instance must not act on the
			// old tap.
			turned.recreate();
		}
		drugDataLoaded();
		assertNull(shadowOf(app).getNextStartedActivity());
		click(turned.get(), R.id.home_group_reminder);
		assertEquals(MedicationReminderListActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void aLoginElsewhereToldToTheOpenHomeScreenSignsOut() throws Exception {
		loginNewPatient("13712000037");
		ActivityController<WorkbenchActivity> home = Robolectric.buildActivity(WorkbenchActivity.class).setup();
		// Lets start-up tasks finish so the conflict dialog is the latest one shown.
		finishTasks();
		home.newIntent(new Intent(app, WorkbenchActivity.class).putExtra("conflict", true));
		AlertDialog conflict = dialog();
		assertEquals("下线通知", String.valueOf(shadowOf(conflict).getTitle()));
		press(conflict, AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.get().isFinishing());
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		loginNewPatient("13712000035");
		WorkbenchActivity home = Robolectric.buildActivity(WorkbenchActivity.class).setup().get();
		home.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", String.valueOf(shadowOf(ask).getTitle()));
		// The negative button keeps the screen open; the positive one on a second back closes it.
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		home.onBackPressed();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}
}
