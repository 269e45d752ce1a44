/*
 * Holds a fixed table of scoring rows and answers point and risk lookups against it. The
 * constructor fills mDataList once through generateData. Every public getter then goes through
 * getDataValue or getDataValue2, which call getDataItem. getDataItem scans the rows in insertion
 * order and returns the first one whose type and sex match and whose range or exact value covers
 * the index. When no row matches, the getters return 0 rather than failing, so a missing row looks
 * the same as a real score of 0.
 */
package com.quarator.emr.android.common.assessment;

import java.util.ArrayList;
import java.util.List;

public class RiskDictionary {
    /**
     * Rows are appended only by generateData. getDataItem stops at the first match, so if rows
     * ever overlapped, insertion order would decide which one wins.
     */
    private List<DataItem> mDataList = new ArrayList<DataItem>();

    public RiskDictionary() {
        generateData();
    }

    /**
     * The 9999 and -9999 bounds close off the outer bands. An index at or beyond 9999, or below a
     * band's lowest start, matches no row and yields 0.
     */
    private void generateData() {
        final int SEX_MALE = 1;
        final int SEX_FEMALE = 2;
        final int SEX_ALL = 3;
        final DataItem.DataType AGE = DataItem.DataType.AGE;
        final DataItem.DataType SYSTOLIC_PRESSURE = DataItem.DataType.SYSTOLIC_PRESSURE;
        final DataItem.DataType BMI = DataItem.DataType.BMI;
        final DataItem.DataType TC = DataItem.DataType.TC;
        final DataItem.DataType SMOKING = DataItem.DataType.SMOKING;
        final DataItem.DataType DIABETES = DataItem.DataType.DIABETES;
        final DataItem.DataType ABSOLUTE_RISK = DataItem.DataType.ABSOLUTE_RISK_VALUE;
        final DataItem.DataType REFERENCE_VALUE = DataItem.DataType.REFERENCE_VALUE;

        // Age
        mDataList.add(new DataItem(AGE, SEX_ALL, 0, 40, 0, 0));
        // Adjacent bands share a boundary and the end is exclusive. An age of exactly 40 fails the
        // 0–40 row (40 < 40 is false) and scores 1 here.
        mDataList.add(new DataItem(AGE, SEX_ALL, 40, 45, 1, 0));
        mDataList.add(new DataItem(AGE, SEX_ALL, 45, 50, 2, 0));
        mDataList.add(new DataItem(AGE, SEX_ALL, 50, 55, 3, 0));
        mDataList.add(new DataItem(AGE, SEX_ALL, 55, 9999, 4, 0));

        // Pressure
        mDataList.add(new DataItem(SYSTOLIC_PRESSURE, SEX_MALE, 0, 120, -2, 0));
        mDataList.add(new DataItem(SYSTOLIC_PRESSURE, SEX_MALE, 120, 130, 0, 0));
        mDataList.add(new DataItem(SYSTOLIC_PRESSURE, SEX_MALE, 130, 140, 1, 0));
        mDataList.add(new DataItem(SYSTOLIC_PRESSURE, SEX_MALE, 140, 160, 2, 0));
        mDataList.add(new DataItem(SYSTOLIC_PRESSURE, SEX_MALE, 160, 180, 5, 0));
        mDataList.add(new DataItem(SYSTOLIC_PRESSURE, SEX_MALE, 180, 9999, 8, 0));

        mDataList.add(new DataItem(SYSTOLIC_PRESSURE, SEX_FEMALE, 0, 120, -2, 0));
        mDataList.add(new DataItem(SYSTOLIC_PRESSURE, SEX_FEMALE, 120, 130, 0, 0));
        mDataList.add(new DataItem(SYSTOLIC_PRESSURE, SEX_FEMALE, 130, 140, 1, 0));
        mDataList.add(new DataItem(SYSTOLIC_PRESSURE, SEX_FEMALE, 140, 160, 2, 0));
        mDataList.add(new DataItem(SYSTOLIC_PRESSURE, SEX_FEMALE, 160, 180, 3, 0));
        mDataList.add(new DataItem(SYSTOLIC_PRESSURE, SEX_FEMALE, 180, 9999, 4, 0));

        // BMI
        mDataList.add(new DataItem(BMI, SEX_ALL, 0, 24, 0, 0));
        mDataList.add(new DataItem(BMI, SEX_ALL, 24, 28, 1, 0));
        mDataList.add(new DataItem(BMI, SEX_ALL, 28, 9999, 2, 0));

        // TC
        mDataList.add(new DataItem(TC, SEX_ALL, 0, 200, 0, 0));
        mDataList.add(new DataItem(TC, SEX_ALL, 200, 9999, 1, 0));

        // SMOKING
        mDataList.add(new DataItem(SMOKING, SEX_MALE, 0, 0, 0, 0));
        // Start equals end in these rows, so they match only the exact index 0 or 1 that the
        // smoking getter produces from its flag.
        mDataList.add(new DataItem(SMOKING, SEX_MALE, 1, 1, 2, 0));
        mDataList.add(new DataItem(SMOKING, SEX_FEMALE, 0, 0, 0, 0));
        mDataList.add(new DataItem(SMOKING, SEX_FEMALE, 1, 1, 1, 0));

        // DIABETES
        mDataList.add(new DataItem(DIABETES, SEX_MALE, 0, 0, 0, 0));
        mDataList.add(new DataItem(DIABETES, SEX_MALE, 1, 1, 1, 0));
        mDataList.add(new DataItem(DIABETES, SEX_FEMALE, 0, 0, 0, 0));
        mDataList.add(new DataItem(DIABETES, SEX_FEMALE, 1, 1, 2, 0));

        // Absolute Risk Value
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, -9999, 0, 0.3f, 0));
        // The row above is a range, so it catches every negative male score. From here each row
        // matches one whole score only, and the last row takes every score from 17 up to 9999.
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 0, 0, 0.5f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 1, 1, 0.6f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 2, 2, 0.8f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 3, 3, 1.1f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 4, 4, 1.5f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 5, 5, 2.1f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 6, 6, 2.9f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 7, 7, 3.9f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 8, 8, 5.4f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 9, 9, 7.3f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 10, 10, 9.7f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 11, 11, 12.8f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 12, 12, 16.8f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 13, 13, 21.7f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 14, 14, 27.7f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 15, 15, 35.3f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 16, 16, 44.3f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_MALE, 17, 9999, 52.6f, 0));

        // For women, scores below -1 fall in this range row, while -1 itself is caught by the
        // exact row that follows. Scores 13 and above use the final range row.
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, -9999, -1, 0.1f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, -1, -1, 0.2f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, 0, 0, 0.2f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, 1, 1, 0.2f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, 2, 2, 0.3f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, 3, 3, 0.5f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, 4, 4, 1.5f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, 5, 5, 2.1f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, 6, 6, 2.9f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, 7, 7, 3.9f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, 8, 8, 5.4f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, 9, 9, 7.3f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, 10, 10, 9.7f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, 11, 11, 12.8f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, 12, 12, 16.8f, 0));
        mDataList.add(new DataItem(ABSOLUTE_RISK, SEX_FEMALE, 13, 9999, 21.7f, 0));

        // Reference Values
        mDataList.add(new DataItem(REFERENCE_VALUE, SEX_MALE, 0, 40, 1, 0.3f));
        // Reference rows are the only ones given a nonzero second value. getAverageRiskValue reads
        // the first value by age band, and getMinRiskValue reads the second.
        mDataList.add(new DataItem(REFERENCE_VALUE, SEX_MALE, 40, 45, 1.4f, 0.4f));
        mDataList.add(new DataItem(REFERENCE_VALUE, SEX_MALE, 45, 50, 1.9f, 0.5f));
        mDataList.add(new DataItem(REFERENCE_VALUE, SEX_MALE, 50, 55, 2.6f, 0.7f));
        mDataList.add(new DataItem(REFERENCE_VALUE, SEX_MALE, 55, 9999, 3.6f, 1));
        mDataList.add(new DataItem(REFERENCE_VALUE, SEX_FEMALE, 0, 40, 0.3f, 0.1f));
        mDataList.add(new DataItem(REFERENCE_VALUE, SEX_FEMALE, 40, 45, 0.4f, 0.1f));
        mDataList.add(new DataItem(REFERENCE_VALUE, SEX_FEMALE, 45, 50, 0.6f, 0.2f));
        mDataList.add(new DataItem(REFERENCE_VALUE, SEX_FEMALE, 50, 55, 0.9f, 0.3f));
        mDataList.add(new DataItem(REFERENCE_VALUE, SEX_FEMALE, 55, 9999, 1.4f, 0.5f));
    }

    /**
     * Returns null when nothing matches, and callers here turn that into 0. A row with start equal
     * to end is an exact-value row, and any other row covers the half-open range [start, end).
     */
    public DataItem getDataItem(DataItem.DataType type, int sex, float index) {
        DataItem dataRet = null;
        for (int i = 0; i < mDataList.size(); ++i) {
            DataItem data = mDataList.get(i);
            if (data.mType == type) {
                // gender 3 entries apply to both sexes
                if (data.mGender == sex || data.mGender == DataItem.Gender.ALL) {
                    // Exact rows need float equality. A male score of 3 hits the 3–3 row, but 3.5
                    // equals no start and lies in no range, so the lookup returns null.
                    if (data.mStart == data.mEnd && index == data.mStart) {
                        dataRet = data;
                        break;
                    } else if (data.mStart != data.mEnd
                            && index >= data.mStart && index < data.mEnd) {
                        dataRet = data;
                        break;
                    }
                }
            }
        }

        return dataRet;
    }

    /**
     * A failed lookup and a genuine 0 score (for example, age under 40) both return 0.0f, so
     * callers cannot tell them apart.
     */
    public float getDataValue(DataItem.DataType type, int sex, float index) {
        DataItem data = getDataItem(type, sex, index);
        if (null != data) {
            return data.mValue;
        } else {
            return 0.0f;
        }
    }

    /**
     * Only the reference rows carry a second value; every other row was built with 0 there.
     */
    public float getDataValue2(DataItem.DataType type, int sex, float index) {
        DataItem data = getDataItem(type, sex, index);
        if (null != data) {
            return data.mValue2;
        } else {
            return 0.0f;
        }
    }

    /**
     * Negative ages and ages of 9999 or more match no age row and score 0.
     */
    public float getAgeScore(int sex, int age) {
        return getDataValue(DataItem.DataType.AGE, sex, age);
    }

    public float getPressureScore(int sex, int pressure) {
        return getDataValue(DataItem.DataType.SYSTOLIC_PRESSURE, sex, pressure);
    }

    public float getBMIScore(int sex, float bmi) {
        return getDataValue(DataItem.DataType.BMI, sex, bmi);
    }

    public float getTCScore(int sex, float tc) {
        return getDataValue(DataItem.DataType.TC, sex, tc);
    }

    /**
     * isSmoking is unboxed, so passing null throws NullPointerException instead of scoring 0.
     */
    public float getSmokingScore(int sex, Boolean isSmoking) {
        return getDataValue(DataItem.DataType.SMOKING, sex, isSmoking ? 1 : 0);
    }

    public float getDiabetesScore(int sex, Boolean isDiabetes) {
        return getDataValue(DataItem.DataType.DIABETES, sex, isDiabetes ? 1 : 0);
    }

    /**
     * Scores are matched as whole numbers except in each sex's outer ranges. Any fractional score
     * that falls between those ranges returns 0.
     */
    public float getAbsoluteRiskValue(int sex, float score) {
        return getDataValue(DataItem.DataType.ABSOLUTE_RISK_VALUE, sex, score);
    }

    public float getAverageRiskValue(int sex, int age) {
        return getDataValue(DataItem.DataType.REFERENCE_VALUE, sex, age);
    }

    /**
     * This value comes from the second column of the same reference row whose first column
     * getAverageRiskValue returns. For example, a man aged 47 gets 0.5 here and 1.9 as the
     * average.
     */
    public float getMinRiskValue(int sex, int age) {
        return getDataValue2(DataItem.DataType.REFERENCE_VALUE, sex, age);
    }
}
