/*
 * Checks where the app goes on start-up. A first launch opens GuideActivity, whose pager has three
 * pages and whose btn_go on the last page leads to LoginActivity, and a later launch in the same
 * test goes straight to login. The second test checks that a guide recreated on its last page
 * still leads to login.
 */
package com.quarator.emr.android.patient.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.quarator.emr.android.patient.ScreenTestCase;
import com.quarator.emr.patient.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartupTest extends ScreenTestCase {

	@Test
	public void firstStartShowsTheGuideThenLoginAndALaterStartSkipsTheGuide() throws Exception {
		// On a fresh start, the intent for the first screen must name GuideActivity.
		Intent guide = launch();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity screen = (GuideActivity) start(guide);
		ViewPager pages = (ViewPager) screen.findViewById(R.id.vp_guide);
		assertEquals(3, pages.getAdapter().getCount());
		// Index 2 is the last of the three pages, and the button is clicked only after the pager
		// has moved there.
		pages.setCurrentItem(2);
		idle();
		click(screen, R.id.btn_go);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		// Once the guide has been gone through, launching again skips it.
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void theGuideRecreatedByTheSystemKeepsItsPages() throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the page is set.
		ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
		((ViewPager) guide.get().findViewById(R.id.vp_guide)).setCurrentItem(2);
		idle();
		// e.g. turned on the last page: the same page comes back, with its button
		guide.recreate();
		idle();
		// After recreate(), get() returns the new instance, so the click goes to the restored
		// page's button.
		click(guide.get(), R.id.btn_go);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}
}
