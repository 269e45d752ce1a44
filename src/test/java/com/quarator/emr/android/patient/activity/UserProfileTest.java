/*
 * Tests the profile screen against the server rows returned by server(). A newly registered
 * patient has no name, so the screen opens in edit mode. The test fills in and saves the fields,
 * then checks the stored patient row, the local profile and a second screen's dialog default. It
 * then picks a local picture as the avatar and compares the uploaded URL. A second test checks
 * that a blank name is refused and nothing is stored.
 */
package com.quarator.emr.android.patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.SystemDataManager;
import com.quarator.emr.android.patient.ScreenTestCase;
import com.quarator.emr.patient.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class UserProfileTest extends ScreenTestCase {

	/**
	 * Reads the server's patient rows afresh on each call and picks the one with this id; get()
	 * throws if no row has it.
	 */
	private JsonObject patient(long id) {
		return server().list("patients").stream().filter(p -> p.get("id").getAsLong() == id).findFirst().get();
	}

	@Test
	public void editAndSaveTheProfileAndUploadAnAvatar() throws Exception {
		long me = loginNewPatient("13712000041");
		UserProfileActivity screen = (UserProfileActivity) start(new Intent(app, UserProfileActivity.class));
		settled();
		assertTrue(screen.findViewById(R.id.action_bar).isShown());  // no name yet: the profile opens in edit mode

		type(screen, R.id.user_profile_name_edit, "王芳");
		// The chooser indexes are checked against the server below: gender 1 must be stored as
		// female, height 35 as 165 and smoking 0 as true.
		choose(screen, R.id.user_profile_gender_edit_panel, 1);
		choose(screen, R.id.user_profile_height_edit_panel, 35);
		// Looking the index up by name keeps the test correct whatever order GetAllEthnicitys
		// returns.
		int hui = Arrays.asList(SystemDataManager.getInstance(app).GetAllEthnicitys()).indexOf("回族");
		choose(screen, R.id.user_profile_ethnicity_edit_panel, hui);
		choose(screen, R.id.user_profile_smoking_edit_panel, 0);
		// a dialog confirmed without a tap keeps its own field's value
		click(screen, R.id.user_profile_diabetes_edit_panel);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("否", text(screen, R.id.user_profile_diabetes_edit));
		click(screen, R.id.btn_submit);
		// The success toast marks the end of the save, so the server is read only after it
		// appears.
		waitFor(() -> "个人资料已更新".equals(ShadowToast.getTextOfLatestToast()));

		// Gender and smoking are mapped back to the screen's labels so that all five values
		// compare in one list.
		assertEquals(Arrays.asList("王芳", "女", "165cm", "回族", "是"), Arrays.asList(patient(me).get("firstName").getAsString(),
				patient(me).get("gender").getAsString().equals("female") ? "女" : "男", patient(me).get("height").getAsInt() + "cm",
				patient(me).get("ethnicity").getAsString(), patient(me).get("smoking").getAsBoolean() ? "是" : "否"));
		assertEquals("王芳", PatientDataManager.getInstance(app).GetPatientProfile().getFirstName());
		assertEquals("回族", text(screen, R.id.user_profile_ethnicity));
		// A fresh screen must load the saved ethnicity, and its dialog, confirmed without a tap,
		// must keep 回族.
		UserProfileActivity again = (UserProfileActivity) start(new Intent(app, UserProfileActivity.class));
		settled();
		click(again, R.id.btn_edit);
		click(again, R.id.user_profile_ethnicity_edit_panel);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("回族", text(again, R.id.user_profile_ethnicity_edit));

		click(screen, R.id.btn_edit);
		click(screen, R.id.user_profile_avatar);
		shadowOf(dialog()).clickOnItem(1);  // 本地相册
		Intent pick = next();
		// The pick uses the app's own action, so an activity in the app must be registered to
		// resolve it.
		assertEquals("BYK.PATIENT.ACTION_PICK", pick.getAction());
		assertNotNull(app.getPackageManager().resolveActivity(pick, 0));
		// A 300×200 PNG written to the cache directory is the photo the picker returns.
		File photo = new File(app.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The pick result carries the file path in the String[] extra all_path.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("all_path", new String[] {photo.getPath()}));
		// The profile's avatar URL stays empty until the upload finishes, so the test waits for it
		// before comparing it with the server row.
		waitFor(() -> !PatientDataManager.getInstance(app).GetPatientProfile().getAvatarUrl().isEmpty());
		assertEquals(patient(me).get("avatarUrl").getAsString(), PatientDataManager.getInstance(app).GetPatientProfile().getAvatarUrl());
	}

	@Test
	public void aProfileWithoutANameIsRefused() throws Exception {
		long me = loginNewPatient("13712000042");
		UserProfileActivity screen = (UserProfileActivity) start(new Intent(app, UserProfileActivity.class));
		settled();
		// Two spaces: a blank name must be refused just like an empty one.
		type(screen, R.id.user_profile_name_edit, "  ");
		assertEquals("姓名不能为空！", clickForAlert(screen, R.id.btn_submit));
		// The server row keeps its empty first name, so nothing was saved.
		assertEquals("", patient(me).get("firstName").getAsString());
	}
}
