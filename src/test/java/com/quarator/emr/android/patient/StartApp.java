package com.quarator.emr.android.patient;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.quarator.emr.patient.android.R;

import org.junit.Test;

/**
 * The start command (README): mvn -B -q test -Dtest=StartApp. The stand-in server runs, the app starts from the
 * manifest's launcher intent under Robolectric, and each screen it reaches is printed with its visible texts. On the
 * guide it turns to the last page and presses its button, as a user does.
 */
public class StartApp extends ScreenTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in server: " + System.getProperty("byk.api.url"));
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Stops when no new screen starts within 5 s.
		while (intent != null) {
			Activity screen = start(intent);
			ViewPager guide = (ViewPager) screen.findViewById(R.id.vp_guide);
			if (guide != null) {
				// The button pressed below is on the guide's last page.
				guide.setCurrentItem(guide.getAdapter().getCount() - 1);
				idle();
			}
			System.out.println("Screen " + screen.getClass().getName() + ": " + texts(screen));
			if (guide != null) {
				click(screen, R.id.btn_go);
			}
			intent = next(5000);
		}
	}
}
