/*
 * Holds one reading of bps, bpd and pulse with its patient, provider, creation time and sync
 * fields, and converts it to and from an Android Parcel. writeToParcel writes nine values and the
 * Parcel constructor reads them back in the same sequence. Booleans travel as the int 1 or 0.
 */
package com.quarator.emr.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One blood-pressure reading. BloodPressureDao stores it as a Parcel, so the Parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
public class BloodPressure extends BaseEntity implements Parcelable {

	private long id;
	private long patientId;
	private long providerId; // -1 表示病人自己录入
	private int bps;    //高压
	private int bpd;    //低压
	private int pulse;  //脉搏
	private long createTime;
	private String uuid;
	private boolean deleteFlag;

	public BloodPressure() {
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

	public void setProviderId(long providerId) {
		this.providerId = providerId;
	}

	public int getBps() {
		return bps;
	}

	public void setBps(int bps) {
		this.bps = bps;
	}

	public int getBpd() {
		return bpd;
	}

	public void setBpd(int bpd) {
		this.bpd = bpd;
	}

	public int getPulse() {
		return pulse;
	}

	public void setPulse(int pulse) {
		this.pulse = pulse;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isDeleteFlag() {
		return deleteFlag;
	}

	/**
	 * Android looks up this public static field named CREATOR to rebuild objects, so renaming it
	 * stops stored readings from being read back.
	 */
	public static final Creator<BloodPressure> CREATOR = new Creator<BloodPressure>() {
		public BloodPressure createFromParcel(Parcel source) {
			return new BloodPressure(source);
		}

		public BloodPressure[] newArray(int size) {
			return new BloodPressure[size];
		}
	};

	/** 按 writeToParcel 的写入顺序读取 */
	public BloodPressure(Parcel source) {
		id = source.readLong();
		patientId = source.readLong();
		providerId = source.readLong();
		bps = source.readInt();
		bpd = source.readInt();
		pulse = source.readInt();
		createTime = source.readLong();
		uuid = source.readString();
		// Only the int 1 gives true; any other value gives false.
		deleteFlag = source.readInt() == 1;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nine values in this order. A new field must be added at the same position here and in
		// the Parcel constructor, or every later field is read shifted.
		dest.writeLong(id);
		dest.writeLong(patientId);
		dest.writeLong(providerId);
		dest.writeInt(bps);
		dest.writeInt(bpd);
		dest.writeInt(pulse);
		dest.writeLong(createTime);
		dest.writeString(uuid);
		dest.writeInt(deleteFlag ? 1 : 0);
	}
}
