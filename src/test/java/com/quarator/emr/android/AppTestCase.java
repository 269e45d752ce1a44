package com.quarator.emr.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.data.SystemDataManager;
import com.quarator.emr.android.common.entity.LoginResult;
import com.quarator.emr.android.common.entity.PatientBase;
import com.quarator.emr.android.common.entity.PatientFull;
import com.quarator.emr.android.common.entity.PatientSecure;
import com.quarator.emr.android.common.entity.PinGeneration;
import com.quarator.emr.android.common.entity.Session;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.patient.common.BykApplication;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one stand-in server per JVM that the app's REST address points at, the
 * per-user singletons dropped before each test (each test has its own storage), and a patient
 * registered and logged in the way the app does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Static and started lazily, so all tests in one JVM share it.
	 */
	private static StubServer server;

	protected Application app;

	protected static StubServer server() {
		if (server == null) {
			server = StubServer.start(0);
			// The REST address is set once, when the server starts and before any test makes a
			// REST call.
			System.setProperty("byk.api.url", "http://127.0.0.1:" + server.getPort() + "/rest");
		}
		return server;
	}

	@Before
	public void resetSingletons() {
		server();
		app = RuntimeEnvironment.getApplication();
		// the last test's SessionManager first, so that Logout clears this test's session
		SessionManager.finish();
		BykApplication.getInstance().Logout();
		// SystemDataManager is not finished by Logout, so it is dropped here as well.
		SystemDataManager.finish();
	}

	/** Registers a patient with the PIN the server sends. */
	protected static void register(String phone, String password) {
		assertTrue(RestClient.getPatientPin(new PinGeneration(phone, false)).getResult());
		RestResult r = RestClient.registerPatientUser(new PatientBase(phone, password, server().getPin(phone)));
		assertTrue(r.getResult());
	}

	/** Registers and logs in a patient, saves the session and keeps the profile locally; returns the patient's id. */
	protected long loginNewPatient(String phone) {
		register(phone, "abc123");
		// Logs in with the same password that register used.
		RestResult r = RestClient.loginPatientUser(new PatientSecure(0L, phone, "abc123", "", "", ""));
		assertTrue(r.getResult());
		LoginResult login = (LoginResult) r.getRestEntity();
		// Saving the login's user id makes isLogin report this patient as logged in.
		SessionManager.getInstance(app).saveSession(new Session(login.id, login.session_id, "public", login.em_username));
		RestResult profile = RestClient.getPatientProfileById(login.id);
		assertTrue(profile.getResult());
		PatientDataManager.getInstance(app).AddPatient((PatientFull) profile.getRestEntity(), 0);
		return login.id;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (bounded) for the app's running threads of this class to end. */
	protected static void joinThreads(String simpleName) throws InterruptedException {
		// Every live thread whose class has this simple name is joined, each for at most 10 s.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getSimpleName().equals(simpleName)) {
				t.join(10000);
			}
		}
	}

	/** Waits (bounded) for background work whose end the condition shows, idling the main looper meanwhile. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 1500 rounds of a 20 ms sleep give about 30 s before the test fails.
		for (int i = 0; i < 1500; i++) {
			// Idle first, so main-looper work posted by the background job runs before the check.
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
