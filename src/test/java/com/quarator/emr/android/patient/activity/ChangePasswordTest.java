/*
 * Checks the change password screen. An empty old password, a new one too short and a wrong old
 * one each raise their own alert. A correct change then shows a success dialog, and its button
 * logs the app out, opens login and closes the screen. The tests treat abc123 as the password the
 * new account starts with. The last two calls log in through RestClient directly, proving the
 * server now refuses the old password and accepts the new one.
 */
package com.quarator.emr.android.patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.quarator.emr.android.common.entity.PatientSecure;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.patient.ScreenTestCase;
import com.quarator.emr.android.patient.common.BykApplication;
import com.quarator.emr.patient.android.R;

import org.junit.Test;

public class ChangePasswordTest extends ScreenTestCase {

	/**
	 * Types both fields and taps submit; each call overwrites what the previous attempt typed.
	 */
	private void submit(ChangePasswordActivity screen, String old, String password) {
		type(screen, R.id.changepwd_edit_old_password, old);
		type(screen, R.id.changepwd_edit_pwd, password);
		click(screen, R.id.changepwd_btn_submit);
	}

	@Test
	public void changeThePasswordThenTheAppLogsOutAndTheNewOneWorks() throws Exception {
		loginNewPatient("13712000051");
		ChangePasswordActivity screen = (ChangePasswordActivity) start(new Intent(app, ChangePasswordActivity.class));
		submit(screen, "", "xyz789");
		assertEquals("请输入旧密码", alert());
		submit(screen, "abc123", "xyz");
		assertEquals("密码须为6-12位字母或数字", alert());
		submit(screen, "abc124", "xyz789");
		assertEquals("密码错误", alert());

		submit(screen, "abc123", "xyz789");
		AlertDialog done = dialog();
		assertEquals("密码修改成功，请重新登录", String.valueOf(shadowOf(done).getMessage()));
		press(done, AlertDialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertFalse(BykApplication.getInstance().isLogin());
		assertTrue(screen.isFinishing());

		assertFalse(RestClient.loginPatientUser(new PatientSecure(0L, "13712000051", "abc123", "", "", "")).getResult());
		assertTrue(RestClient.loginPatientUser(new PatientSecure(0L, "13712000051", "xyz789", "", "", "")).getResult());
	}
}
