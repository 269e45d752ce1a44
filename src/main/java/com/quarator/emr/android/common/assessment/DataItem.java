/*
 * One row of a lookup table: a data type, an integer gender code, a start to end range and up to
 * two values tied to that range.
 */
package com.quarator.emr.android.common.assessment;

public class DataItem {
	
	/**
	 * These are the integer codes stored in mGender.
	 */
	public class Gender {
		public static final int MALE = 1;
		public static final int FEMALE = 2;
		public static final int ALL = 3;
	}
	
	public enum DataType {
		AGE,
		SYSTOLIC_PRESSURE,
		BMI,
		TC,
		SMOKING,
		DIABETES,
		ABSOLUTE_RISK_VALUE,
		REFERENCE_VALUE,
	}
	
	public DataItem(DataType type, int gender, float start, float end, float value, float value2) {
		mType = type;
		mGender = gender;
		mStart = start;
		mEnd = end;
		mValue = value;
		mValue2 = value2;
	}

	public DataType mType;		//数据类型
	public int mGender;		//性别
	public float mStart;	//起始值
	public float mEnd;		//结束值
	public float mValue;		//对应sp值
	public float mValue2;		//对应第2个值
}
