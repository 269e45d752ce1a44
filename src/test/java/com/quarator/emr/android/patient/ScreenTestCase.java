package com.quarator.emr.android.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarator.emr.android.AppTestCase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Screens as the app starts them: the started intents, the screens' texts, their dialogs. */
public abstract class ScreenTestCase extends AppTestCase {

	/** Starts the screen the intent names, as the system does, up to visible. */
	protected static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen the app starts within the given time, idling the main looper meanwhile; null if none. */
	protected Intent next(long millis) throws InterruptedException {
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

	/** Waits (bounded) for background work whose end the condition shows. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Waits until the screen's progress dialog has closed. */
	protected static void settled() throws Exception {
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	/** The latest alert once it shows (not a progress dialog), or null if none shows. */
	protected static AlertDialog dialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
	}

	/** The message of the alert that shows next; the alert is closed. */
	protected static String alert() throws Exception {
		AlertDialog dialog = dialog();
		if (dialog == null) {
			return null;
		}
		dialog.dismiss();
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The texts a user sees on the screen, in order (an empty field's hint). */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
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
