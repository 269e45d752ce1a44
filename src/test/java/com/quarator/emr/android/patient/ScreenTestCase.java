package com.quarator.emr.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarator.emr.android.AppTestCase;
import com.quarator.emr.android.patient.activity.WorkbenchActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Screens as the app starts them: the started intents, the screens' texts, their dialogs. */
public abstract class ScreenTestCase extends AppTestCase {

	/** Starts the screen the intent names, as the system does, up to visible. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) throws Exception {
		// The screen class comes from the intent's component. An intent without an explicit
		// component cannot be started here.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen the app starts within the given time, idling the main looper meanwhile; null if none. */
	protected Intent next(long millis) throws InterruptedException {
		// Polls every 20 ms, running posted main-looper work first so it can start a screen. With
		// sleeps and idling, the real wait exceeds millis.
		for (long t = 0; t <= millis; t += 20) {
			idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	protected Intent next() throws InterruptedException {
		return next(10000);
	}

	/** Starts the app from its launcher intent; returns the screen it turns to. */
	protected Intent launch() throws Exception {
		// The launcher screen is returned as started. The result is the screen it goes on to.
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return next();
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * Unlike click, this does not idle, so no posted work runs.
	 */
	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** A list's own adapter, without its header and footer rows. */
	protected static ListAdapter items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A ListView with header or footer rows wraps its adapter in HeaderViewListAdapter.
		// Positions given to items() count only the list's own rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	protected static View row(ListView list, int position) {
		// Asks the adapter for the row with no view to reuse. The view returned need not be the
		// one on screen.
		return items(list).getView(position, null, list);
	}

	/** Waits until the screen's progress dialog has closed. */
	protected static void settled() throws Exception {
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	/** The latest alert once it shows (not a progress dialog). */
	protected static AlertDialog dialog() throws Exception {
		// ProgressDialog extends AlertDialog, so the latest alert may be a progress dialog and is
		// excluded.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens a field's dialog, picks a row, confirms. */
	protected static void choose(Activity screen, int panel, int row) throws Exception {
		click(screen, panel);
		AlertDialog dialog = dialog();
		shadowOf(dialog).clickOnItem(row);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/** Clicks and returns the message of the alert that follows; the alert is closed. */
	protected static String clickForAlert(Activity screen, int id) throws Exception {
		click(screen, id);
		return alert();
	}

	/** The message of the alert that shows next; the alert is closed. */
	protected static String alert() throws Exception {
		AlertDialog dialog = dialog();
		// Closed before returning, so the next dialog() waits for a new alert instead of finding
		// this one showing.
		dialog.dismiss();
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits until the background tasks started so far (the app's run one after another) have ended and shown their results. */
	protected static void finishTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this one runs after all tasks
		// queued before it. Results posted to the main thread show only after idle().
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// A task still running after 30 s fails the test.
		assertTrue(done.await(30, TimeUnit.SECONDS));
		idle();
	}

	/** Opens the home screen and waits for its checks; whether it offers a sync. */
	protected static boolean homeOffersSync() throws Exception {
		Robolectric.buildActivity(WorkbenchActivity.class).setup();
		finishTasks();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		return offer != null && offer.isShowing()
				&& "检查到有数据需要同步，但当前网络环境为2G/3G/4G，是否执行同步？".equals(String.valueOf(shadowOf(offer).getMessage()));
	}

	/** Syncs as the home screen offers it; returns its progress dialog, whose progress is the items synced. */
	protected static ProgressDialog syncAtHome() throws Exception {
		assertTrue(homeOffersSync());
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("同步成功！", alert());
		// reduce keeps the last progress dialog shown.
		return (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
	}

	/** The texts a user sees on the screen, in order (an empty field's hint). */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A hidden view hides its children too, so none of them is read.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			// An empty field counts by its hint. A field with neither text nor hint adds nothing.
			CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	public static List<String> texts(Activity screen) {
		return texts(screen.getWindow().getDecorView());
	}
}
