/*
 * Adds dictionary scores for age, systolic pressure, BMI, total cholesterol, smoking and diabetes
 * by gender, then turns the total into an absolute risk. Average and minimum risk come from gender
 * and age alone.
 */
package com.quarator.emr.android.common.assessment;

public class RiskAssessExecute {
	
	public RiskAssessExecute() {
		mRiskDictionary = new RiskDictionary();		
	}

	public RiskAssessResult Assess(RiskAssess data) {
		
		RiskAssessResult result = new RiskAssessResult(data);
		float score = 0;
		score += mRiskDictionary.getAgeScore(data.getGender(), data.getAge());
		// Extra points from age 60 use integer division: 59 adds 0, 64 adds 1, and 72 adds 12 / 5
		// + 1 = 3.
		score += data.getAge() >= 60 ? (data.getAge() - 60) / 5 + 1 : 0;
		score += mRiskDictionary.getPressureScore(data.getGender(), data.getSP());
		score += mRiskDictionary.getBMIScore(data.getGender(), data.getBMI());
		// TC is scaled before lookup, so 5.0 becomes 193.35.
		score += mRiskDictionary.getTCScore(data.getGender(), data.getTC()  * 38.67f);
		score += mRiskDictionary.getSmokingScore(data.getGender(), data.getIsSmoking());
		// Uses the derived flag, so high glucose alone adds diabetes points.
		score += mRiskDictionary.getDiabetesScore(data.getGender(), data.getIsdiabetes());
		result.setAbsoluteRiskValue(mRiskDictionary.getAbsoluteRiskValue(data.getGender(), score));
		result.setAverageRiskValue(mRiskDictionary.getAverageRiskValue(data.getGender(), data.getAge()));
		result.setMinRiskValue(mRiskDictionary.getMinRiskValue(data.getGender(), data.getAge()));
		
		return result;
	}
	
	private RiskDictionary mRiskDictionary = null;
}
