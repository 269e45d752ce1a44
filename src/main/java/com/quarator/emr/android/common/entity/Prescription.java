package com.quarator.emr.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A drug the patient takes: quantity times a day, size units each time. providerId 0 means the
 * patient entered it; drugID is the drugs._id of the system database, 0 for none.
 * PrescriptionDao stores it as a Parcel, so the Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
public class Prescription extends BaseEntity implements Parcelable {

	/**
	 * Parcel order: write and read these in the same position in writeToParcel and in the Parcel
	 * constructor.
	 */
	private long id;
	private long patientId;
	private long providerId;
	private String drugName;
	private int drugID;
	private int quantity; // 每日次数
	private float size;   // 每次用量
	private String drugunit;
	private String uuid;
	private boolean deleteFlag;

	public Prescription() {
	}

	/**
	 * Leaves id 0, uuid null and deleteFlag false. E.g. quantity 3 and size 0.5 mean three doses a
	 * day of half a drugunit each.
	 */
	public Prescription(long patientId, long providerId, String drugName, int drugID, int quantity, float size,
			String drugunit) {
		this.patientId = patientId;
		this.providerId = providerId;
		this.drugName = drugName;
		this.drugID = drugID;
		this.quantity = quantity;
		this.size = size;
		this.drugunit = drugunit;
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

	public long getProviderId() {
		return providerId;
	}

	public String getDrugName() {
		return drugName;
	}

	public int getDrugID() {
		return drugID;
	}

	public int getQuantity() {
		return quantity;
	}

	public float getSize() {
		return size;
	}

	public String getDrugunit() {
		return drugunit;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isDeleteFlag() {
		return deleteFlag;
	}

	/**
	 * Parcelable requires this. Parcel uses it to rebuild single instances and arrays.
	 */
	public static final Creator<Prescription> CREATOR = new Creator<Prescription>() {
		public Prescription createFromParcel(Parcel source) {
			return new Prescription(source);
		}

		public Prescription[] newArray(int size) {
			return new Prescription[size];
		}
	};

	/** 按 writeToParcel 的写入顺序读取 */
	public Prescription(Parcel source) {
		// Stored records were written in this order. Reordering or inserting a field here or in
		// writeToParcel makes old records read shifted values.
		id = source.readLong();
		patientId = source.readLong();
		providerId = source.readLong();
		drugName = source.readString();
		drugID = source.readInt();
		quantity = source.readInt();
		size = source.readFloat();
		drugunit = source.readString();
		uuid = source.readString();
		// Any stored value other than 1 reads as false.
		deleteFlag = source.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(patientId);
		dest.writeLong(providerId);
		dest.writeString(drugName);
		dest.writeInt(drugID);
		dest.writeInt(quantity);
		dest.writeFloat(size);
		dest.writeString(drugunit);
		dest.writeString(uuid);
		// The boolean goes out as int 1 or 0 to match the read above.
		dest.writeInt(deleteFlag ? 1 : 0);
	}
}
