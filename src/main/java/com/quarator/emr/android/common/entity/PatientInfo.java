package com.quarator.emr.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The patient side of a DoctorPatient link. Nothing in the patient app reads its content; it only
 * has to travel inside DoctorPatient's Parcel.
 */
public class PatientInfo extends BaseEntity implements Parcelable {

	public PatientInfo() {
	}

	public static final Creator<PatientInfo> CREATOR = new Creator<PatientInfo>() {
		public PatientInfo createFromParcel(Parcel source) {
			// Nothing is written, so nothing is read. An empty object leaves the outer Parcel's
			// position unchanged.
			return new PatientInfo();
		}

		public PatientInfo[] newArray(int size) {
			return new PatientInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
