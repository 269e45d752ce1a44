/*
 * A doctor–patient link record holding ids, the requester, request and confirm times, encounter
 * statistics, a state code and nested doctor and patient details. getStateName turns the state
 * code into a display label. It implements Parcelable so it can travel between Android components.
 * writeToParcel and the Parcel constructor must handle the same twelve fields in the same order,
 * or every value after the first mismatch is read into the wrong field.
 */
package com.quarator.emr.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DoctorPatient extends BaseEntity implements Parcelable {

	/**
	 * In a fresh instance every number is 0, so state 0 matches none of the State codes until
	 * setState or a parcel sets it.
	 */
	private long id, patientId, providerId, requestTime, lastEncounter,
			confirmTime;
	private String requester, message;
	private int encounterCount, state;
	private DoctorInfo doctorInfo;
	private PatientInfo patientInfo;

	public DoctorPatient() {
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

	public String getRequester() {
		return requester;
	}

	public void setRequester(String requester) {
		this.requester = requester;
	}

	public int getState() {
		return state;
	}

	/**
	 * Tests REQUEST, then REFUSE, then APPROVE; every other value falls to the last label, so both
	 * DELETE and the default 0 show as deleted.
	 */
	public String getStateName() {
		return state == State.REQUEST ? "待确认" : (state == State.REFUSE ? "已拒绝"
				: (state == State.APPROVE ? "已确认" : "已删除"));
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Values the requester field is meant to hold; setRequester does not check its argument
	 * against them.
	 */
	public static class REQUESTER {
		public static final String DOCTOR = "doctor";
		public static final String PUBLIC = "public";
	}

	/**
	 * Integer state codes; getStateName relies on these exact values.
	 */
	public static class State {
		public static final int REQUEST = 1;
		public static final int APPROVE = 2;
		public static final int REFUSE = 3;
		public static final int DELETE = 4;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getEncounterCount() {
		return encounterCount;
	}

	public void setEncounterCount(int encounterCount) {
		this.encounterCount = encounterCount;
	}

	public long getLastEncounter() {
		return lastEncounter;
	}

	public void setLastEncounter(long lastEncounter) {
		this.lastEncounter = lastEncounter;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	public long getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(long confirmTime) {
		this.confirmTime = confirmTime;
	}

	public DoctorInfo getDoctorInfo() {
		return doctorInfo;
	}

	public void setDoctorInfo(DoctorInfo doctorInfo) {
		this.doctorInfo = doctorInfo;
	}
	
	public PatientInfo getPatientInfo(){
		return this.patientInfo;
	}
	
	public void setPatientInfo(PatientInfo patientInfo) {
		this.patientInfo = patientInfo;
	}

	/**
	 * 重载父类方法 实现打包
	 */
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	/**
	 * 写入顺序必须与 DoctorPatient(Parcel) 中的读取顺序一致
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(patientId);
		dest.writeLong(providerId);
		dest.writeString(requester);
		dest.writeLong(requestTime);
		dest.writeString(message);
		dest.writeInt(encounterCount);
		dest.writeLong(lastEncounter);
		dest.writeInt(state);
		dest.writeLong(confirmTime);
		// Nested objects are written with their class name so readParcelable can rebuild them; a
		// null doctorInfo or patientInfo is written as null and read back as null.
		dest.writeParcelable(doctorInfo, flags);
		dest.writeParcelable(patientInfo, flags);
	}

	public static final Parcelable.Creator<DoctorPatient> CREATOR = new Parcelable.Creator<DoctorPatient>() {
		/**
		 * 从Parcel对象[p]中恢复一个新的DoctorPatient对象
		 */
		public DoctorPatient createFromParcel(Parcel p) {
			// Delegates to the Parcel constructor, which reads the fields in write order.
			return new DoctorPatient(p);
		}

		/**
		 * 创建一个指定长度的DoctorPatient数组
		 */
		public DoctorPatient[] newArray(int size) {
			return (new DoctorPatient[size]);
		}
	};

	/**
	 * 按 writeToParcel 的写入顺序读取
	 */
	public DoctorPatient(Parcel p) {
		// The reads mirror the write sequence exactly; swapping any two, such as requester and
		// requestTime, would shift every later value into the wrong field.
		id = p.readLong();
		patientId = p.readLong();
		providerId = p.readLong();
		requester = p.readString();
		requestTime = p.readLong();
		message = p.readString();
		encounterCount = p.readInt();
		lastEncounter = p.readLong();
		state = p.readInt();
		confirmTime = p.readLong();
		// Each nested type's class loader is passed so the class named in the parcel can be found
		// when it is rebuilt.
		doctorInfo = p.readParcelable(DoctorInfo.class.getClassLoader());
		patientInfo = p.readParcelable(PatientInfo.class.getClassLoader());
	}
}
