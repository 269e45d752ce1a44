/*
 * Drives the login screen through its widgets: each test registers an account on the test server,
 * starts LoginActivity, types into its fields and clicks its buttons. It then checks the refusal
 * messages, which activity the screen starts next, and what the session, patient and configuration
 * managers hold afterwards. The private login helper fills both fields and returns the alert the
 * submit click raises, so a refused attempt yields its message. The second test feeds results back
 * from the find-password and register screens and checks how they refill the form before logging
 * in.
 */
package com.quarator.emr.android.patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quarator.emr.android.common.data.ConfigurationManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.util.PreferenceUtils;
import com.quarator.emr.android.patient.ScreenTestCase;
import com.quarator.emr.patient.android.R;

import org.junit.Test;

import java.util.Arrays;

public class LoginTest extends ScreenTestCase {

	/** Logs in on the screen; returns the message that refuses it. */
	private String login(Activity screen, String phone, String password) throws Exception {
		// Both fields are overwritten on every call, so each refusal below starts from exactly the
		// given pair, not from what an earlier attempt left.
		type(screen, R.id.login_edit_cellphone, phone);
		type(screen, R.id.login_edit_pwd, password);
		return clickForAlert(screen, R.id.login_btn_submit);
	}

	@Test
	public void logInWithARegisteredAccountAndALaterStartGoesHome() throws Exception {
		register("13712000021", "abc123");
		Activity screen = start(new Intent(app, LoginActivity.class));

		// Three refusals in turn: an empty phone, an empty password, then a password that differs
		// from the registered one only in its last character.
		assertEquals("请输入手机号", login(screen, "", "abc123"));
		assertEquals("请输入密码", login(screen, "13712000021", ""));
		assertEquals("密码错误", login(screen, "13712000021", "abc124"));
		// None of the refused attempts may start another screen, and the session still reports
		// user id -1, as it does before any successful login.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(-1, SessionManager.getInstance(app).getSession().getUserId());

		// Only the password is retyped, because the phone number is still in its field from the
		// last refused attempt.
		type(screen, R.id.login_edit_pwd, "abc123");
		click(screen, R.id.login_btn_submit);
		assertEquals(WorkbenchActivity.class.getName(), next().getComponent().getClassName());
		// The session's user id must equal the server id of the patient whose phonecell matches
		// the registered number, found by filtering the server's patients list.
		assertEquals(server().list("patients").stream().filter(p -> p.get("phonecell").getAsString().equals("13712000021"))
				.findFirst().get().get("id").getAsLong(), SessionManager.getInstance(app).getSession().getUserId());
		assertEquals("13712000021", PatientDataManager.getInstance(app).GetPatientProfile().getPhonecell());
		assertEquals("13712000021", ConfigurationManager.getInstance(app).GetLastLoginUserName());

		// The guide page is marked visited before launching, so this check is about where the
		// stored login leads a later start.
		PreferenceUtils.getInstance(app).setGuidePageVisited();
		assertEquals(WorkbenchActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void theFindPasswordAndRegisterResultsAreFilledInAndLogIn() throws Exception {
		register("13712000022", "abc123");
		LoginActivity screen = (LoginActivity) start(new Intent(app, LoginActivity.class));
		// A password is typed first, so the check after the find-password result proves the field
		// is cleared rather than merely never filled.
		type(screen, R.id.login_edit_pwd, "old123");
		click(screen, R.id.login_btn_find_password);
		Intent find = next();
		assertEquals(FindPasswordActivity.class.getName(), find.getComponent().getClassName());
		// The find-password result carries only a cellphone extra, and the screen must take that
		// number and blank the password.
		shadowOf(screen).receiveResult(find, Activity.RESULT_OK, new Intent().putExtra("cellphone", "13712000029"));
		assertEquals(Arrays.asList("13712000029", ""), Arrays.asList(text(screen, R.id.login_edit_cellphone), text(screen, R.id.login_edit_pwd)));

		click(screen, R.id.login_btn_register);
		Intent register = next();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		// The register result carries both extras, and both fields must be filled from them so a
		// plain submit logs in with no further typing.
		shadowOf(screen).receiveResult(register, Activity.RESULT_OK,
				new Intent().putExtra("cellphone", "13712000022").putExtra("password", "abc123"));
		assertEquals(Arrays.asList("13712000022", "abc123"), Arrays.asList(text(screen, R.id.login_edit_cellphone), text(screen, R.id.login_edit_pwd)));
		click(screen, R.id.login_btn_submit);
		assertEquals(WorkbenchActivity.class.getName(), next().getComponent().getClassName());
	}
}
