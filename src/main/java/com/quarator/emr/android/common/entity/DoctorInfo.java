/*
 * Describes a doctor with profile texts, an avatar URL and an active flag, and converts it to and
 * from a Parcel. The nine-argument constructor leaves active false, and there is no setter for it,
 * so among the shown constructors only the Parcel one can make it true. Of the other fields, only
 * name can change after construction, through setName.
 */
package com.quarator.emr.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A doctor as the patient sees him. Sent through Intent extras and nested in DoctorPatient's
 * Parcel, so the Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
public class DoctorInfo extends BaseEntity implements Parcelable {

	private long id;
	private String name;
	private String organization;
	private String specialty;
	private String title;
	private String department;
	private String info;
	private String treatDisease;
	private String avatarUrl;
	private boolean active; // 已认证

	public DoctorInfo() {
	}

	/**
	 * Specialty comes before title, in the order SearchDoctorListAdapter passes them.
	 */
	public DoctorInfo(long id, String name, String organization, String specialty, String title,
			String department, String info, String treatDisease, String avatarUrl) {
		this.id = id;
		this.name = name;
		this.organization = organization;
		this.specialty = specialty;
		this.title = title;
		this.department = department;
		this.info = info;
		this.treatDisease = treatDisease;
		this.avatarUrl = avatarUrl;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrganization() {
		return organization;
	}

	public String getSpecialty() {
		return specialty;
	}

	public String getTitle() {
		return title;
	}

	public String getDepartment() {
		return department;
	}

	public String getInfo() {
		return info;
	}

	public String getTreatDisease() {
		return treatDisease;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Android finds this public static CREATOR field when it rebuilds a DoctorInfo from an Intent
	 * extra or from a nested Parcel.
	 */
	public static final Creator<DoctorInfo> CREATOR = new Creator<DoctorInfo>() {
		public DoctorInfo createFromParcel(Parcel source) {
			return new DoctorInfo(source);
		}

		public DoctorInfo[] newArray(int size) {
			return new DoctorInfo[size];
		}
	};

	/** 按 writeToParcel 的写入顺序读取 */
	public DoctorInfo(Parcel source) {
		id = source.readLong();
		name = source.readString();
		organization = source.readString();
		specialty = source.readString();
		title = source.readString();
		department = source.readString();
		info = source.readString();
		treatDisease = source.readString();
		avatarUrl = source.readString();
		// The flag is read from an int: 1 gives true, and any other value gives false.
		active = source.readInt() == 1;
	}

	@Override
	public int describeContents() {
		// 0 because the Parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ten values in this order, with the flag last as an int. A new field must go in at the
		// same position in both this method and the Parcel constructor, or every later String is
		// read into the wrong field.
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(organization);
		dest.writeString(specialty);
		dest.writeString(title);
		dest.writeString(department);
		dest.writeString(info);
		dest.writeString(treatDisease);
		dest.writeString(avatarUrl);
		dest.writeInt(active ? 1 : 0);
	}
}
