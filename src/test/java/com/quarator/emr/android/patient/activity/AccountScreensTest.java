/*
 * Robolectric tests cover the registration, password recovery, about and feedback screens, and
 * check the effects on the server. Registration and password recovery are started for result from
 * a plain caller activity, so their result code and result intent can be read back. PINs are
 * requested through the screen and read from the server once the button starts counting down. A
 * successful change is proved by logging in through `RestClient` with the new credentials.
 * Feedback is checked against the server's feedback records.
 */
package com.quarator.emr.android.patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.dao.entity.PatientEntity;
import com.quarator.emr.android.common.entity.PatientSecure;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.patient.ScreenTestCase;
import com.quarator.emr.patient.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AccountScreensTest extends ScreenTestCase {

	/** Starts the screen for result from a plain activity, as the login screen does. */
	private static <T extends Activity> T startForResult(Class<T> screen) throws Exception {
		// A caller with request code 1 gives the screen someone to return its result to, as the
		// login screen would.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		caller.startActivityForResult(new Intent(caller, screen), 1);
		return start(shadowOf(caller).getNextStartedActivity());
	}

	/** Asks for the SMS PIN and waits for the countdown on the button; returns the PIN the server sent. */
	private static String getPin(Activity a, int id, String phone) throws Exception {
		// The PIN is read only after the button shows its countdown ending in "秒" and is disabled.
		// This means the server accepted the request and has sent a PIN.
		final Button button = (Button) a.findViewById(id);
		button.performClick();
		waitFor(() -> button.getText().toString().endsWith("秒"));
		assertFalse(button.isEnabled());
		return server().getPin(phone);
	}

	private static boolean canLogin(String phone, String password) {
		// Only the phone and password are filled in; the id is 0 and the other fields are empty.
		// `getResult()` is true when the server accepts the login.
		return RestClient.loginPatientUser(new PatientSecure(0L, phone, password, "", "", "")).getResult();
	}

	@Test
	public void registerWithPhonePasswordAndPinReturnsThemToTheCaller() throws Exception {
		RegisterActivity a = startForResult(RegisterActivity.class);
		type(a, R.id.register_edit_cellphone, "13900000011");
		type(a, R.id.register_edit_pwd, "abc123");
		// The phone is typed before the PIN is requested, because the send button uses the phone
		// already entered.
		type(a, R.id.register_edit_verify_code, getPin(a, R.id.register_btn_send_code, "13900000011"));
		click(a, R.id.register_btn_submit);
		AlertDialog done = dialog();
		assertEquals("注册成功", String.valueOf(shadowOf(done).getMessage()));
		// Dismissing the success dialog sets the result: `RESULT_OK`, with the phone and password
		// as extras.
		press(done, AlertDialog.BUTTON_POSITIVE);

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("13900000011", shadowOf(a).getResultIntent().getStringExtra("cellphone"));
		assertEquals("abc123", shadowOf(a).getResultIntent().getStringExtra("password"));
		assertTrue(canLogin("13900000011", "abc123"));
	}

	@Test
	public void registerRefusesBadInputAndShowsTheServersMessages() throws Exception {
		// Registered beforehand, so asking for a PIN for this number is refused later on.
		register("13900000012", "abc123");
		RegisterActivity a = startForResult(RegisterActivity.class);
		int submit = R.id.register_btn_submit;
		// The checks run in a fixed order, and each alert names the first failing field. The phone
		// must be 11 digits (10 fails). The password must be longer than 5 characters and must not
		// contain "_". A PIN is required, and the agreement must be accepted.
		assertEquals(a.getString(R.string.cellphone_empty), clickForAlert(a, submit));
		type(a, R.id.register_edit_cellphone, "1390000001");
		assertEquals(a.getString(R.string.cellphone_invalid), clickForAlert(a, submit));
		type(a, R.id.register_edit_cellphone, "13900000012");
		assertEquals(a.getString(R.string.pwd_empty), clickForAlert(a, submit));
		type(a, R.id.register_edit_pwd, "abc12");
		assertEquals(a.getString(R.string.pwd_invalid), clickForAlert(a, submit));
		type(a, R.id.register_edit_pwd, "abc_123");
		assertEquals(a.getString(R.string.pwd_invalid), clickForAlert(a, submit));
		type(a, R.id.register_edit_pwd, "abc123");
		assertEquals(a.getString(R.string.verify_code_empty), clickForAlert(a, submit));
		type(a, R.id.register_edit_verify_code, "123456");
		// The license label toggles the agreement: one click clears it, and the second click
		// restores it.
		a.findViewById(R.id.register_lbl_license).performClick();
		assertEquals(a.getString(R.string.no_select_agreement), clickForAlert(a, submit));
		a.findViewById(R.id.register_lbl_license).performClick();

		a.findViewById(R.id.register_btn_send_code).performClick();
		waitFor(() -> "该手机号已注册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// When the server refuses the number, its message shows as a toast and no countdown
		// starts, so the button stays enabled.
		assertTrue(a.findViewById(R.id.register_btn_send_code).isEnabled());

		type(a, R.id.register_edit_cellphone, "13900000013");
		getPin(a, R.id.register_btn_send_code, "13900000013");
		type(a, R.id.register_edit_verify_code, "wrong");
		assertEquals("验证码错误或已过期", clickForAlert(a, submit));
		// A PIN the server rejects shows the server's message, and the screen sets no result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void findPasswordSetsANewPasswordThatLogsIn() throws Exception {
		register("13900000021", "abc123");
		FindPasswordActivity a = startForResult(FindPasswordActivity.class);
		type(a, R.id.find_password_edit_account, "13900000021");
		type(a, R.id.find_password_edit_pin, getPin(a, R.id.find_password_btn_get_pin, "13900000021"));
		type(a, R.id.find_password_edit_pwd, "new456");
		click(a, R.id.find_password_btn_submit);
		AlertDialog done = dialog();
		assertEquals("修改密码成功", String.valueOf(shadowOf(done).getMessage()));
		press(done, AlertDialog.BUTTON_POSITIVE);

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("13900000021", shadowOf(a).getResultIntent().getStringExtra("cellphone"));
		assertTrue(canLogin("13900000021", "new456"));
		// The old password no longer logs in, so the change replaced it rather than adding one.
		assertFalse(canLogin("13900000021", "abc123"));
	}

	@Test
	public void aboutShowsNameAndVersionAndOpensTheAgreement() throws Exception {
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals("血压管家 V" + version, text(a, R.id.about_version_code));
		click(a, R.id.terms_of_privacy_btn);
		AgreementActivity agreement = start(shadowOf(a).getNextStartedActivity());
		assertTrue(text(agreement, R.id.tvagreement).contains("隐私条款"));
	}

	@Test
	public void feedbackReachesTheServerWithThePatientsNameAndPhone() throws Exception {
		// The patient logs in and gets a first name, so the feedback can carry a name and a
		// contact phone.
		loginNewPatient("13900000031");
		PatientEntity me = PatientDataManager.getInstance(app).GetPatientEntity();
		me.getPatient().setFirstName("王芳");
		assertTrue(PatientDataManager.getInstance(app).ModifyPatient(me));

		final FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		int before = server().list("feedback").size();
		// Empty content is refused with an alert before anything is sent, so the server's count
		// stays unchanged.
		assertEquals(a.getString(R.string.str_feedback_subject_alert), clickForAlert(a, R.id.feedback_btn_submit));
		assertEquals(before, server().list("feedback").size());

		// The content is padded with spaces. The stored feedback is trimmed, and the screen
		// finishes and shows its success toast.
		type(a, R.id.feedback_edit_content, "  希望能导出血压记录  ");
		a.findViewById(R.id.feedback_btn_submit).performClick();
		waitFor(() -> a.isFinishing());
		List<JsonObject> all = server().list("feedback");
		JsonObject sent = all.get(all.size() - 1);
		assertEquals("希望能导出血压记录", sent.get("feedback").getAsString());
		assertEquals("王芳", sent.get("name").getAsString());
		assertEquals("13900000031", sent.get("contact").getAsString());
		assertEquals(a.getString(R.string.str_feedback_submit_success), ShadowToast.getTextOfLatestToast());
	}
}
