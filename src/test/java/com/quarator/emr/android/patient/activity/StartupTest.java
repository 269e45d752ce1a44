package com.quarator.emr.android.patient.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.quarator.emr.android.patient.ScreenTestCase;
import com.quarator.emr.patient.android.R;

import org.junit.Test;

public class StartupTest extends ScreenTestCase {

	@Test
	public void firstStartShowsTheGuideThenLoginAndALaterStartSkipsTheGuide() throws Exception {
		Intent guide = launch();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity screen = (GuideActivity) start(guide);
		ViewPager pages = (ViewPager) screen.findViewById(R.id.vp_guide);
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(2);
		idle();
		click(screen, R.id.btn_go);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}
}
