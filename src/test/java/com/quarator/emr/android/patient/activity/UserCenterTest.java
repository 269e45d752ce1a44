/*
 * Walks through the user centre for a newly logged-in patient whose guide is already marked as
 * seen. The workbench's user-centre tab opens UserCenterActivity, and each of its four rows must
 * start its own screen. Logout must then start login, clear the login state and finish both
 * screens, so a later launch lands on login.
 */
package com.quarator.emr.android.patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quarator.emr.android.common.util.PreferenceUtils;
import com.quarator.emr.android.patient.ScreenTestCase;
import com.quarator.emr.android.patient.common.BykApplication;
import com.quarator.emr.patient.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserCenterTest extends ScreenTestCase {

	@Test
	public void theUserCentreOpensItsScreensAndLogsOut() throws Exception {
		loginNewPatient("13712000061");
		// Without this flag a launch would route to the guide, as StartupTest shows, and the final
		// check on login would fail.
		PreferenceUtils.getInstance(app).setGuidePageVisited();
		WorkbenchActivity home = Robolectric.buildActivity(WorkbenchActivity.class).setup().get();
		click(home, R.id.home_group_user_center);
		UserCenterActivity screen = (UserCenterActivity) start(next());
		// rows and screens are parallel arrays: clicking the row at index i must start the screen
		// at index i, so adding a row means changing both arrays together.
		int[] rows = {R.id.usercenter_profile, R.id.usercenter_password, R.id.usercenter_feedback, R.id.usercenter_about};
		Class<?>[] screens = {UserProfileActivity.class, ChangePasswordActivity.class, FeedbackActivity.class, AboutUsActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(screen, rows[i]);
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}

		click(screen, R.id.usercenter_btn_logout);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertFalse(BykApplication.getInstance().isLogin());
		// Both the workbench and the user centre must be finishing, so no screen of the logged-out
		// session is left open.
		assertTrue(home.isFinishing() && screen.isFinishing());

		// With the guide marked as seen and no one logged in, a launch resolves to login.
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}
}
