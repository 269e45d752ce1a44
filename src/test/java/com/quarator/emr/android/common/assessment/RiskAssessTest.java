/*
 * Checks RiskAssessExecute end to end on three sets of answers. For each it asserts the risk
 * values, the risk level and the typed findings that RiskAssessResultActivity shows. The answers
 * helper fixes the lipids other than TC, the post-meal glucose and the pregnancy flag, so only its
 * parameters differ between cases.
 */
package com.quarator.emr.android.common.assessment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** The risk assessment as RiskAssessResultActivity runs it on the answers of RiskAssessActivity. */
public class RiskAssessTest {

	/**
	 * Height is in centimetres and weight in kilograms, as the BMI findings below show. 170 cm and
	 * 80 kg give 80 / 1.7² ≈ 27.7, and 160 cm and 50 kg give ≈ 19.5.
	 */
	private static RiskAssess answers(int gender, int age, int height, int weight, int sp, int dp, float tc,
			float fbs, boolean smoking, boolean diabetes) {
		RiskAssess data = new RiskAssess();
		data.setGender(gender);
		data.setAge(age);
		data.setHeight(height);
		data.setWeight(weight);
		data.setIsPregnant(false);
		data.setSP(sp);
		data.setDP(dp);
		// TG 1.5, LDL-C 3.0, HDL-C 1.2 and PPBS 6.0 are the same for every case.
		data.setTG(1.5f);
		data.setTC(tc);
		data.setLDL_C(3.0f);
		data.setHDL_C(1.2f);
		data.setFBS(fbs);
		data.setPPBS(6.0f);
		data.setIsSmoking(smoking);
		data.setIsdiabetes(diabetes);
		return data;
	}

	@Test
	public void riskAssessmentComputesItsResultFromTheAnswers() {
		// a smoking man of 62: age 4+1, pressure 2, BMI 27.7 gives 1, TC 5.5 mmol/L (212 mg/dl) 1, smoking 2 -> 11
		RiskAssessResult man = new RiskAssessExecute().Assess(answers(1, 62, 170, 80, 150, 95, 5.5f, 5.0f, true, false));
		// The risk values are floats, compared within 0.001.
		assertEquals(12.8f, man.getAbsoluteRiskValue(), 0.001f);
		assertEquals(3.6f, man.getAverageRiskValue(), 0.001f);
		assertEquals(1.0f, man.getMinRiskValue(), 0.001f);
		assertEquals("高危", man.getRiskSuggestion());
		assertEquals("超重", man.getBMIType());
		// A non-diabetic gets an empty diabetes type rather than a "normal" label.
		assertEquals("", man.getDiabetesType());
		assertEquals("高血压", man.getBloodPressureType());
		assertEquals("目标血压水平<130/80mmHg", man.getTargetBloodPressure());
		assertEquals(Arrays.asList("总胆固醇边缘升高"), man.getBloodLipidType());
		assertEquals(Arrays.asList("开始他汀药物治疗，同时健康生活方式"), man.getTargetBloodLipidSuggestion());

		// a woman of 35 whose fasting glucose alone makes her diabetic: pressure -2, diabetes 2 -> 0
		RiskAssessResult woman = new RiskAssessExecute().Assess(answers(2, 35, 160, 50, 118, 76, 4.0f, 7.2f, false, false));
		// The diabetes flag is passed as false. She is still typed diabetic, so fasting glucose
		// alone decides that finding.
		assertEquals(0.2f, woman.getAbsoluteRiskValue(), 0.001f);
		assertEquals(0.3f, woman.getAverageRiskValue(), 0.001f);
		assertEquals("低危", woman.getRiskSuggestion());
		assertEquals("糖尿病", woman.getDiabetesType());
		assertEquals("正常", woman.getBMIType());
		// 118/76 is under the 130/80 target, so no blood pressure type is given.
		assertEquals("", woman.getBloodPressureType());
		assertEquals("目标血压水平<130/80mmHg", woman.getTargetBloodPressure());
		// Being typed diabetic gives the 130/80 target and the tighter TC and LDL-C target
		// asserted here.
		assertEquals("目标值：TC<3.1mmol/L(120mg/dl) & LDL-C<2.1mmol/L(80mg/dl)", woman.getTargetBloodLipid());

		// a woman of 67: age 4 + 2 past sixty + diabetes 2 by her fasting glucose of 7.2 -> 8
		RiskAssessResult older = new RiskAssessExecute().Assess(answers(2, 67, 160, 50, 125, 78, 4.0f, 7.2f, false, false));
		// Same glucose, BMI and lipids as the younger woman, so the higher risk here comes from
		// age and pressure.
		assertEquals(5.4f, older.getAbsoluteRiskValue(), 0.001f);
		assertEquals(1.4f, older.getAverageRiskValue(), 0.001f);
		assertEquals(0.5f, older.getMinRiskValue(), 0.001f);
		assertEquals("中危", older.getRiskSuggestion());
		assertEquals("糖尿病", older.getDiabetesType());
		// a diabetic's target is 130/80, which 125/78 meets
		assertEquals("", older.getBloodPressureType());
	}
}
