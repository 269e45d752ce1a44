/*
 * Fills the three-step risk assessment form in RiskAssessActivity, then checks the result screen
 * it starts, what RiskAssessDataManager stores and what a sync uploads. openForm must come first:
 * mForm holds the form it opened last, and answerStep1 and submit act on that form, while submit
 * stores the result screen's controller in mResult. On step 1 the left button moves forward; on
 * later steps the right button moves forward and the left one goes back. Each move is refused with
 * an alert while an answer is missing or out of range.
 */
package com.quarator.emr.android.patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quarator.emr.android.common.assessment.RiskAssess;
import com.quarator.emr.android.common.dao.entity.RiskAssessEntity;
import com.quarator.emr.android.common.data.RiskAssessDataManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.patient.ScreenTestCase;
import com.quarator.emr.patient.android.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RiskAssessTest extends ScreenTestCase {

	/**
	 * Replaced on every openForm call; the helpers always act on the latest form.
	 */
	private Activity mForm;
	/**
	 * Kept as a controller so a test can recreate the result screen.
	 */
	private ActivityController<RiskAssessResultActivity> mResult;

	private Activity openForm() throws Exception {
		mForm = Robolectric.buildActivity(RiskAssessActivity.class, new Intent(app, RiskAssessActivity.class)).setup().get();
		return mForm;
	}

	/** Step 1 of a new patient: 42 years old, male, 170 cm, 80 kg, smoker. */
	private void answerStep1() throws Exception {
		// The birthday comes from a date-picker dialog. The date is set 42 years and one month
		// back, so the age is 42 whatever today is, and then confirmed with the dialog's apply
		// button.
		click(mForm, R.id.risk_assess_panel_birthday);
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -42);
		born.add(Calendar.MONTH, -1);
		((DatePicker) picker.findViewById(com.quarator.emr.android.common.R.id.startDatePicker))
				.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(com.quarator.emr.android.common.R.id.apply).performClick();
		click(mForm, R.id.risk_assess_gender_male);
		// choose takes an index, and the choices begin at 110 cm and 30 kg, so 60 and 50 select
		// 170 cm and 80 kg.
		choose(mForm, R.id.risk_assess_panel_height, 170 - 110);
		choose(mForm, R.id.risk_assess_panel_weight, 80 - 30);
		click(mForm, R.id.risk_assess_smoking_yes);
	}

	/** Moves through steps 2 and 3 with the given answers and returns the result screen it starts. */
	private Activity submit(String sp, boolean diabetes) throws Exception {
		// Step 2 takes blood pressure, both blood sugar values and the diabetes answer; step 3
		// takes the four lipid values. Only systolic pressure and the diabetes answer vary between
		// calls.
		click(mForm, R.id.riskassess_button_left);
		type(mForm, R.id.risk_assess_sp, sp);
		type(mForm, R.id.risk_assess_dp, "95");
		type(mForm, R.id.risk_assess_fbs, "5.0");
		type(mForm, R.id.risk_assess_ppbs, "6.0");
		click(mForm, diabetes ? R.id.risk_assess_diabetes_yes : R.id.risk_assess_diabetes_no);
		click(mForm, R.id.riskassess_button_right);
		type(mForm, R.id.risk_assess_tg, "1.5");
		type(mForm, R.id.risk_assess_tc, "5.5");
		type(mForm, R.id.risk_assess_ldl, "3.0");
		type(mForm, R.id.risk_assess_hdl, "1.2");
		click(mForm, R.id.riskassess_button_right);
		// The last right click starts the result screen; its intent builds that screen, since
		// Robolectric does not start it.
		Intent next = shadowOf(mForm).getNextStartedActivity();
		mResult = Robolectric.buildActivity(RiskAssessResultActivity.class, next).setup();
		return mResult.get();
	}

	@Test
	public void answerTheQuestionnaireAndGetTheResultSavedCountedAndUploaded() throws Exception {
		long patientId = loginNewPatient("13812340601");
		openForm();
		// Leaving step 1 with no birthday raises the first refusal.
		click(mForm, R.id.riskassess_button_left);
		assertEquals("出生日期必须输入！", alert());
		answerStep1();
		assertEquals("170", text(mForm, R.id.risk_assess_height));

		// age 1 + SP 150 2 + BMI 27.7 1 + TC 5.5*38.67 1 + smoking 2 = 7 points: 3.9% for a man of 42
		Activity result = submit("150", false);
		// Besides the band and the risk, the screen shows average and minimum values and a summary
		// line for each factor; 150/95 is the pressure as typed.
		assertEquals("您属于低危人群", text(result, R.id.risk_assess_result));
		assertEquals("3.9%", text(result, R.id.risk_value));
		assertEquals("1.4%", text(result, R.id.risk_average_value));
		assertEquals("0.4%", text(result, R.id.risk_min_value));
		assertEquals(View.VISIBLE, result.findViewById(R.id.tv_risk_value_lable_left).getVisibility());
		assertEquals("150/95", text(result, R.id.risk_assess_result_bp_value));
		assertTrue(((RadioButton) result.findViewById(R.id.risk_assess_result_bp_bg)).isChecked());
		assertEquals("异常", text(result, R.id.risk_assess_result_bl_value));
		assertEquals("正常", text(result, R.id.risk_assess_result_diabetes_value));
		assertEquals("超重", text(result, R.id.risk_assess_result_bmi_value));
		assertEquals("第1次", text(result, R.id.risk_assess_count));
		// "第" and "次" blue, the count red
		Spanned count = (Spanned) ((TextView) result.findViewById(R.id.risk_assess_count)).getText();
		// One slot per character of the count text. Each span paints the slots it covers, so a
		// character with no span keeps 0 and fails the check.
		int[] colours = new int[3];
		for (ForegroundColorSpan span : count.getSpans(0, 3, ForegroundColorSpan.class))
			for (int i = count.getSpanStart(span); i < count.getSpanEnd(span); i++)
				colours[i] = span.getForegroundColor();
		assertEquals(Arrays.toString(new int[] { 0xff489dd7, 0xfff78d95, 0xff489dd7 }), Arrays.toString(colours));
		// turning the phone shows the same result and stores it no second time
		mResult.recreate();
		assertEquals("第1次", text(mResult.get(), R.id.risk_assess_count));
		assertEquals(1, RiskAssessDataManager.getInstance(app).FetchAllRiskAssess().size());

		RiskAssessEntity saved = RiskAssessDataManager.getInstance(app).GetLatestRiskAssessEntity();
		// A newly saved assessment is CREATED and belongs to the server patient id returned at
		// login.
		assertEquals(State.CREATED, saved.getState());
		assertEquals(patientId, saved.getRiskAssessData().getPatientId());

		// the home screen's sync: apply the server's changes, then upload what is unsynced
		syncAtHome();
		JsonObject uploaded = null;
		// The loop keeps the last uploaded row whose patientId matches.
		for (JsonObject row : server().list("riskAssessments")) {
			if (row.get("patientId").getAsLong() == patientId) {
				uploaded = row;
			}
		}
		assertEquals(3.9f, uploaded.get("absoluteRiskValue").getAsFloat(), 0.001f);
		assertEquals(150, uploaded.get("bps").getAsInt());
		saved = RiskAssessDataManager.getInstance(app).GetLatestRiskAssessEntity();
		// After upload the local entity becomes SYNCED and takes the server's id.
		assertEquals(State.SYNCED, saved.getState());
		assertEquals(uploaded.get("id").getAsLong(), saved.getRiskAssessData().getId());
	}

	@Test
	public void aLaterAssessmentShowsItsOwnResultAndCountAndIsTheLatest() throws Exception {
		loginNewPatient("13812340602");
		openForm();
		answerStep1();
		submit("150", false);

		// the form comes back filled with the last answers; only the blood pressure and diabetes change
		openForm();
		assertEquals("170", text(mForm, R.id.risk_assess_height));
		assertEquals("80", text(mForm, R.id.risk_assess_weight));
		assertTrue(((RadioButton) mForm.findViewById(R.id.risk_assess_smoking_yes)).isChecked());
		// Systolic 185 and a yes to diabetes lift the risk to 27.7% and into the high-risk band.
		Activity result = submit("185", true);
		assertEquals("您属于高危人群", text(result, R.id.risk_assess_result));
		assertEquals("27.7%", text(result, R.id.risk_value));
		// above the average the risk's label stands left of its marker
		idle();
		View label = result.findViewById(R.id.tv_risk_value_lable_left);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals(result.findViewById(R.id.risk_legend).getLeft(), label.getRight());
		assertEquals("糖尿病", text(result, R.id.risk_assess_result_diabetes_value));
		assertEquals("第2次", text(result, R.id.risk_assess_count));

		RiskAssess latest = RiskAssessDataManager.getInstance(app).GetLatestRiskAssessEntity().getRiskAssessData();
		assertEquals(27.7f, latest.getAbsoluteRiskValue(), 0.001f);
		assertEquals(185, latest.getSP());
		List<RiskAssessEntity> all = RiskAssessDataManager.getInstance(app).FetchAllRiskAssess();
		// Both assessments are kept, and the latest one is the second.
		assertEquals(2, all.size());
	}

	@Test
	public void anAssessmentWithoutDiabetesOrPregnancyAnswerIsParcelledAndAssessed() throws Exception {
		loginNewPatient("13812340604");
		// Diabetes and pregnancy are never set, and after a parcel round trip both must read
		// false.
		RiskAssess data = new RiskAssess();
		data.setAge(42);
		data.setGender(1);
		data.setHeight(170);
		data.setWeight(80);
		data.setIsSmoking(true);
		data.setSP(150);
		data.setDP(95);
		data.setTC(5.5f);
		data.setFBS(5.0f);
		data.setPPBS(6.0f);
		Parcel parcel = Parcel.obtain();
		data.writeToParcel(parcel, 0);
		// Rewinding to position 0 lets CREATOR read from the start of what writeToParcel wrote.
		parcel.setDataPosition(0);
		RiskAssess received = RiskAssess.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertFalse(received.getIsPregnant());
		assertFalse(received.getIsdiabetes());

		// With the same age, sex, size, smoking, pressure and cholesterol as the first test, the
		// result screen gives the same 3.9%.
		Intent intent = new Intent(app, RiskAssessResultActivity.class).putExtra("RiskAssessData", data);
		Activity result = Robolectric.buildActivity(RiskAssessResultActivity.class, intent).setup().get();
		assertEquals("3.9%", text(result, R.id.risk_value));
		assertEquals("正常", text(result, R.id.risk_assess_result_diabetes_value));
	}

	@Test
	public void eachStepRefusesAnswersOutOfRangeAndGoingBackKeepsThem() throws Exception {
		loginNewPatient("13812340603");
		openForm();
		// A birthday in the future is refused before step 1 can be left.
		type(mForm, R.id.risk_assess_birthday, "2999-01-01");
		click(mForm, R.id.riskassess_button_left);
		assertEquals("出生年月不能大于当前日期！", alert());
		answerStep1();
		click(mForm, R.id.riskassess_button_left);
		// Refusals are cleared one at a time: systolic 221 is above 220, then 90 is below the
		// diastolic 95, then post-meal sugar 28 is above 27.7.
		type(mForm, R.id.risk_assess_sp, "221");
		type(mForm, R.id.risk_assess_dp, "95");
		type(mForm, R.id.risk_assess_fbs, "5.0");
		type(mForm, R.id.risk_assess_ppbs, "6.0");
		click(mForm, R.id.risk_assess_diabetes_no);
		click(mForm, R.id.riskassess_button_right);
		assertEquals("收缩压值应该在60至220之间！", alert());
		type(mForm, R.id.risk_assess_sp, "90");
		click(mForm, R.id.riskassess_button_right);
		assertEquals("舒张压不能高于收缩压！", alert());
		type(mForm, R.id.risk_assess_sp, "130");
		type(mForm, R.id.risk_assess_ppbs, "28");
		click(mForm, R.id.riskassess_button_right);
		assertEquals("餐后血糖值应该在0.5至27.7之间！", alert());
		type(mForm, R.id.risk_assess_ppbs, "6.0");
		click(mForm, R.id.riskassess_button_right);
		// Step 3 with only TG filled is refused for missing total cholesterol, and then 31 is
		// refused for exceeding 30.
		type(mForm, R.id.risk_assess_tg, "1.5");
		click(mForm, R.id.riskassess_button_right);
		assertEquals("血总胆固醇必须输入！", alert());
		type(mForm, R.id.risk_assess_tc, "31");
		type(mForm, R.id.risk_assess_ldl, "3.0");
		type(mForm, R.id.risk_assess_hdl, "1.2");
		click(mForm, R.id.riskassess_button_right);
		assertEquals("血总胆固醇值不能大于30！", alert());
		// Going back from step 3 shows step 2 with the last systolic value still in place; no
		// result screen was started and nothing was stored.
		click(mForm, R.id.riskassess_button_left);
		assertEquals(View.VISIBLE, mForm.findViewById(R.id.riskassess_gorup_step2).getVisibility());
		assertEquals("130", text(mForm, R.id.risk_assess_sp));
		assertNull(shadowOf(mForm).getNextStartedActivity());
		assertTrue(RiskAssessDataManager.getInstance(app).FetchAllRiskAssess().isEmpty());
	}
}
