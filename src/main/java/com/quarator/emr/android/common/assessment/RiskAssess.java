/*
 * Carries one patient's assessment inputs: age, gender, height, weight, pressures, lipids, glucose
 * and smoking, pregnancy and diabetes flags. It also holds three risk values and record metadata.
 * Most members are plain accessors, but getBMI and getIsdiabetes compute their results instead of
 * returning a stored field. Objects are copied with the copy constructor, or passed between
 * Android components as a Parcelable, where writeToParcel and the Parcel constructor must agree on
 * field order.
 */
package com.quarator.emr.android.common.assessment;

import android.os.Parcel;
import android.os.Parcelable;

import com.quarator.emr.android.common.entity.BaseEntity;

public class RiskAssess extends BaseEntity implements Parcelable {
	protected long id;
	protected long patientId;
	protected long providerId;
	/**
	 * Age is stored on its own, and nothing here derives it from birthday.
	 */
	protected int age;
	protected long birthday;
	protected int gender;
	protected float height;
	protected float weight;
	/**
	 * The Boolean flags can be null when never set; a round trip through a Parcel turns null into
	 * false.
	 */
	protected Boolean pregnant;
	protected int bps;
	protected int bpd;
	protected float tg;
	protected float tc;
	protected float ldl_c;
	protected float hdl_c;
	protected float fbs;
	protected float ppbs;
	protected Boolean smoking;
	protected Boolean diabetes;
	protected float absoluteRiskValue;
	protected float averageRiskValue;
	protected float minRiskValue;
	protected String uuid;
	protected long createTime;
	protected boolean deleteFlag;

	/**
	 * Leaves every number at zero and the three Boolean flags null.
	 */
	public RiskAssess() {		
	}
	
	/**
	 * The three risk values are not copied, so the new object starts with them at zero. Copying
	 * diabetes through getIsdiabetes stores the derived flag, not the raw one.
	 */
	public RiskAssess(RiskAssess data) {
		this.id = data.getId();
		this.patientId = data.getPatientId();
		this.providerId = data.getProviderId();
		this.age = data.getAge();
		this.birthday = data.getBirthday();
		this.gender = data.getGender();
		this.height = data.getHeight();
		this.weight = data.getWeight();
		this.pregnant = data.getIsPregnant();
		this.bps = data.getSP();
		this.bpd = data.getDP();
		this.tg = data.getTG();
		this.tc = data.getTC();
		this.ldl_c = data.getLDL_C();
		this.hdl_c = data.getHDL_C();
		this.fbs = data.getFBS();
		this.ppbs = data.getPPBS();
		this.smoking = data.getIsSmoking();
		this.diabetes = data.getIsdiabetes();
		this.uuid = data.getUuid();
		this.createTime = data.getCreateTime();
		this.deleteFlag = data.isDeleteFlag();
	}
	
	public int getAge() {
		return age;
	}
	public void setAge(int mAge) {
		this.age = mAge;
	}
	public long getBirthday() {
		return birthday;
	}
	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int mGender) {
		this.gender = mGender;
	}
	public float getHeight() {
		return height;
	}
	/**
	 * Takes an int, so only whole values reach the float field through this setter; setWeight
	 * below does the same.
	 */
	public void setHeight(int mHeight) {
		this.height = mHeight;
	}
	public float getWeight() {
		return weight;
	}
	public void setWeight(int mWeight) {
		this.weight = mWeight;
	}
	public Boolean getIsPregnant() {
		return pregnant;
	}
	public void setIsPregnant(Boolean mIsPregnant) {
		this.pregnant = mIsPregnant;
	}
	public int getSP() {
		return bps;
	}
	public void setSP(int sp) {
		this.bps = sp;
	}
	public int getDP() {
		return bpd;
	}
	public void setDP(int dp) {
		this.bpd = dp;
	}
	/**
	 * Divides weight by height squared, with the /10000 turning centimetres squared into metres
	 * squared. For example, 170 and 65 give 28900 / 10000 = 2.89, and 65 / 2.89 is about 22.5.
	 * With height 0 the float division yields Infinity or NaN rather than throwing.
	 */
	public float getBMI() {
		return weight / (height * height / 10000);
	}
	public float getTG() {
		return tg;
	}
	public void setTG(float mTG) {
		this.tg = mTG;
	}
	public float getTC() {
		return tc;
	}
	public void setTC(float mTC) {
		this.tc = mTC;
	}
	public float getLDL_C() {
		return ldl_c;
	}
	public void setLDL_C(float mLDL_C) {
		this.ldl_c = mLDL_C;
	}
	public float getHDL_C() {
		return hdl_c;
	}
	public void setHDL_C(float mHDL_C) {
		this.hdl_c = mHDL_C;
	}
	public float getFBS() {
		return fbs;
	}
	public void setFBS(float mFBS) {
		this.fbs = mFBS;
	}
	public float getPPBS() {
		return ppbs;
	}
	public void setPPBS(float mPPBS) {
		this.ppbs = mPPBS;
	}
	public Boolean getIsSmoking() {
		return smoking;
	}
	public void setIsSmoking(Boolean mIsSmoking) {
		this.smoking = mIsSmoking;
	}
	/**
	 * True when the stored flag is set, fasting glucose is at least 7.0 or post-meal glucose is at
	 * least 11.1, so lab values alone can mark a patient as diabetic. A flag never set counts as
	 * not set.
	 */
	public Boolean getIsdiabetes() {
		if (Boolean.TRUE.equals(diabetes) || fbs >= 7.0f || ppbs >= 11.1) {
			return true;
		} else {
			return false;
		}
	}
	public void setIsdiabetes(Boolean mIsdiabetes) {
		this.diabetes = mIsdiabetes;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public long getPatientId() {
		return patientId;
	}
	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}
	
	public long getProviderId() {
		return providerId;
	}
	public void setProviderId(long providerId) {
		this.providerId = providerId;
	}
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public boolean isDeleteFlag() {
		return deleteFlag;
	}
	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
	
	public float getAbsoluteRiskValue() {
		return absoluteRiskValue;
	}
	public void setAbsoluteRiskValue(float absoluteRiskValue) {
		this.absoluteRiskValue = absoluteRiskValue;
	}
	
	public float getAverageRiskValue() {
		return averageRiskValue;
	}
	public void setAverageRiskValue(float averageRiskValue) {
		this.averageRiskValue = averageRiskValue;
	}
	
	public float getMinRiskValue() {
		return minRiskValue;
	}
	public void setMinRiskValue(float minRiskValue) {
		this.minRiskValue = minRiskValue;
	}
	
	/**
	 * Returning 0 reports that the flattened data holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The write order must match the Parcel constructor field for field. Booleans go out as 1 or
	 * 0, and a pregnant, smoking or diabetes flag never set goes out as 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeLong(this.id);
		dest.writeLong(this.patientId);
		dest.writeLong(this.providerId);
		dest.writeInt(this.age);
		dest.writeLong(this.birthday);
		dest.writeInt(this.gender);
		dest.writeFloat(this.height);
		dest.writeFloat(this.weight);
		dest.writeInt(Boolean.TRUE.equals(this.pregnant) ? 1 : 0);		
		dest.writeInt(this.bps);
		dest.writeInt(this.bpd);
		dest.writeFloat(this.tg);
		dest.writeFloat(this.tc);
		dest.writeFloat(this.ldl_c);
		dest.writeFloat(this.hdl_c);
		dest.writeFloat(this.fbs);
		dest.writeFloat(this.ppbs);
		dest.writeInt(Boolean.TRUE.equals(this.smoking) ? 1 : 0);
		dest.writeInt(Boolean.TRUE.equals(this.diabetes) ? 1 : 0);
		dest.writeFloat(this.absoluteRiskValue);
		dest.writeFloat(this.averageRiskValue);
		dest.writeFloat(this.minRiskValue);
		// Parcel writes a null uuid as a null string, so readString returns null for it.
		dest.writeString(uuid);
		dest.writeLong(this.createTime);
		dest.writeInt(this.deleteFlag ? 1 : 0);
	}
	
	/**
	 * Reads each field in the exact order that writeToParcel wrote it. One missing or reordered
	 * read shifts every later value.
	 */
	public RiskAssess (Parcel source) {
		this.id = source.readLong();
		this.patientId = source.readLong();
		this.providerId = source.readLong();
		this.age = source.readInt();
		this.birthday = source.readLong();
		this.gender = source.readInt();
		this.height = source.readFloat();
		this.weight = source.readFloat();
		this.pregnant = source.readInt() == 1;
		this.bps = source.readInt();
		this.bpd = source.readInt();
		this.tg = source.readFloat();
		this.tc = source.readFloat();
		this.ldl_c = source.readFloat();
		this.hdl_c = source.readFloat();
		this.fbs = source.readFloat();
		this.ppbs = source.readFloat();
		this.smoking = source.readInt() == 1;
		this.diabetes = source.readInt() == 1;
		this.absoluteRiskValue = source.readFloat();
		this.averageRiskValue = source.readFloat();
		this.minRiskValue = source.readFloat();
		this.uuid = source.readString();
		this.createTime = source.readLong();
		this.deleteFlag = source.readInt() == 1;
		

	}
	/**
	 * Android rebuilds RiskAssess objects and arrays from a Parcel through this public static
	 * field, which must be named CREATOR.
	 */
	public static final Parcelable.Creator<RiskAssess> CREATOR = new Parcelable.Creator<RiskAssess>() {

		@Override
		public RiskAssess[] newArray(int size) {
			return new RiskAssess[size];
		}

		@Override
		public RiskAssess createFromParcel(Parcel source) {
			return new RiskAssess(source);
		}

	};
}
