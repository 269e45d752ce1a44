/*
 * Holds a patient's profile and sync fields and converts it to and from a Parcel of eighteen
 * values. It also derives a display gender from the gender code. id, username, phonecell,
 * lastName, createTime and favorite have getters but no setters, so in the shown code only the
 * Parcel constructor gives them values. uuid has only a setter, and its value leaves the object
 * only through writeToParcel.
 */
package com.quarator.emr.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A patient's full profile; id is the patient's server id, the same as the logged-in user id.
 * birthday is "yyyy-MM-dd", gender "male" or "female", height (cm) and weight (kg) are 0 when
 * unset. PatientDao stores it as a Parcel, so the Parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
public class PatientFull extends BaseEntity implements Parcelable {

	private long id;
	private String username;
	private String phonecell;
	private String firstName;
	private String lastName;
	private String birthday;
	private String gender;
	private float height;
	private float weight;
	private String ethnicity;
	private boolean smoking;
	private boolean diabetes;
	private String avatarUrl;
	private long providerId;
	private long createTime;
	private boolean favorite;
	private String uuid;
	private boolean deleteFlag;

	public PatientFull() {
	}

	public long getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getPhonecell() {
		return phonecell;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * 性别显示文字："男"、"女"，未设置时为空
	 */
	public String getGenderName() {
		// The match is exact and case-sensitive, so "Male" or a null gender gives the empty
		// string; for example, "female" gives "女".
		return "male".equals(gender) ? "男" : ("female".equals(gender) ? "女" : "");
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public String getEthnicity() {
		return ethnicity;
	}

	public void setEthnicity(String ethnicity) {
		this.ethnicity = ethnicity;
	}

	public boolean isSmoking() {
		return smoking;
	}

	public void setSmoking(boolean smoking) {
		this.smoking = smoking;
	}

	public boolean isDiabetes() {
		return diabetes;
	}

	public void setDiabetes(boolean diabetes) {
		this.diabetes = diabetes;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public long getProviderId() {
		return providerId;
	}

	/**
	 * Note the capital ID in this setter, unlike getProviderId.
	 */
	public void setProviderID(long providerId) {
		this.providerId = providerId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public boolean getDeleteFlag() {
		return deleteFlag;
	}

	/**
	 * Android looks up this public static CREATOR field to rebuild a PatientFull from a Parcel.
	 */
	public static final Creator<PatientFull> CREATOR = new Creator<PatientFull>() {
		public PatientFull createFromParcel(Parcel source) {
			return new PatientFull(source);
		}

		public PatientFull[] newArray(int size) {
			return new PatientFull[size];
		}
	};

	/** 按 writeToParcel 的写入顺序读取 */
	public PatientFull(Parcel source) {
		id = source.readLong();
		username = source.readString();
		phonecell = source.readString();
		firstName = source.readString();
		lastName = source.readString();
		birthday = source.readString();
		gender = source.readString();
		// height is read before weight. Both are floats, so swapping these two lines would
		// silently exchange the values instead of failing.
		height = source.readFloat();
		weight = source.readFloat();
		ethnicity = source.readString();
		// Each boolean comes back true only when the stored int is 1.
		smoking = source.readInt() == 1;
		diabetes = source.readInt() == 1;
		avatarUrl = source.readString();
		providerId = source.readLong();
		createTime = source.readLong();
		favorite = source.readInt() == 1;
		uuid = source.readString();
		deleteFlag = source.readInt() == 1;
	}

	@Override
	public int describeContents() {
		// 0 because the Parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Eighteen values in this order. A new field must be added at the same position in both
		// this method and the Parcel constructor, or each later value is read into the wrong
		// field.
		dest.writeLong(id);
		dest.writeString(username);
		dest.writeString(phonecell);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(birthday);
		dest.writeString(gender);
		dest.writeFloat(height);
		dest.writeFloat(weight);
		dest.writeString(ethnicity);
		dest.writeInt(smoking ? 1 : 0);
		dest.writeInt(diabetes ? 1 : 0);
		dest.writeString(avatarUrl);
		dest.writeLong(providerId);
		dest.writeLong(createTime);
		dest.writeInt(favorite ? 1 : 0);
		dest.writeString(uuid);
		dest.writeInt(deleteFlag ? 1 : 0);
	}
}
