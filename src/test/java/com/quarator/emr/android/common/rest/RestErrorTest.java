/*
 * Checks that a failing server call comes back from RestClient as a false result holding a string
 * resource id chosen by the server's error code, and that the resource holds the app's message. A
 * registered user meets a wrong password, a wrong pin and a repeated registration; a call made
 * before any login is refused with the 401 message.
 */
package com.quarator.emr.android.common.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quarator.emr.android.AppTestCase;
import com.quarator.emr.android.common.R;
import com.quarator.emr.android.common.entity.PatientBase;
import com.quarator.emr.android.common.entity.PatientSecure;
import com.quarator.emr.android.common.entity.PinGeneration;

import org.junit.Test;

public class RestErrorTest extends AppTestCase {

	@Test
	public void serverErrorsComeBackAsMessagesOfTheAppsResources() {
		// Registers through the AppTestCase helper; the number is reused by both calls below.
		register("13800000001", "abc123");

		RestResult wrongPassword = RestClient.loginPatientUser(new PatientSecure(0L, "13800000001", "wrong1", "", "", ""));
		assertFalse(wrongPassword.getResult());
		assertEquals(R.string.rest_error_code_2003, wrongPassword.getMsgID());
		assertEquals("密码错误", app.getString(wrongPassword.getMsgID()));

		// A pin now exists for the new number, so the made-up pin below is refused as wrong or
		// expired.
		RestClient.getPatientPin(new PinGeneration("13800000002", false));
		RestResult wrongPin = RestClient.registerPatientUser(new PatientBase("13800000002", "abc123", "000000x"));
		assertFalse(wrongPin.getResult());
		assertEquals(R.string.rest_error_code_2004, wrongPin.getMsgID());
		assertEquals("验证码错误或已过期", app.getString(wrongPin.getMsgID()));

		// A real pin from the server leaves the already registered number as the only fault,
		// giving code 2001.
		RestResult again = RestClient.registerPatientUser(new PatientBase("13800000001", "abc123", server().getPin("13800000001")));
		assertEquals(R.string.rest_error_code_2001, again.getMsgID());
	}

	@Test
	public void callsWithoutASessionAreRefused() {
		// Nothing logged in within this test, so the call has no session.
		RestResult r = RestClient.getPatientProfileById(1001L);
		assertFalse(r.getResult());
		assertEquals(R.string.rest_error_code_401, r.getMsgID());
	}
}
