/*
 * Holds one entry's data (text fields, patient and provider ids, blood pressure, pulse, lipid and
 * blood sugar readings) with plain getters and setters, and copies itself through an Android
 * Parcel. writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * order and with the same types, because a Parcel is read back by position, not by name. CREATOR
 * is the entry point Android uses to rebuild instances from a Parcel.
 */
package com.quarator.emr.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Record extends BaseEntity implements Parcelable {

	private long id;
	private String type;
	private String title;
	private String diagnosis;
	private String comments;
	private long patientId;
	private long providerId;
	private String groupName;
	private String createDate;
	private String modifyDate;

	private String uuid;
	private boolean deleteFlag;
	private long createTime; // 创建时间 long 值

	private int bps;    //高压
	private int bpd;    //低压
	private int pulse;  //脉搏
	private int recordType;
	private String providerName;

	private float tg;         //甘油三酯
	private float tc;		  //总胆固醇
	private float ldl_c; 	  //低密度脂蛋白胆固醇
	private float hdl_c;      //高密度脂蛋白胆固醇
	private float bloodSugar;  //血糖

	/**
	 * Not written to or read from a Parcel, so an instance rebuilt through CREATOR has this field
	 * null.
	 */
	private String typeString;



		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public boolean getDeleteFlag() {
			return deleteFlag;
		}

		public void setDeleteFlag(boolean deleteFlag) {
			this.deleteFlag = deleteFlag;
		}


		public String getUUID() {
			return uuid;
		}

		public void setUUID(String uUID) {
			this.uuid = uUID;
		}

		/**
		 * Leaves every field at its Java default: numbers 0, deleteFlag false, strings null.
		 */
		public Record() {

		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDiagnosis() {
			return diagnosis;
		}

		public void setDiagnosis(String diagnosis) {
			this.diagnosis = diagnosis;
		}

		public String getComments() {
			return comments;
		}

		public void setComments(String comments) {
			this.comments = comments;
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

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public String getCreateDate() {
			return createDate;
		}

		public void setCreateDate(String createDate) {
			this.createDate = createDate;
		}

		public String getModifyDate() {
			return modifyDate;
		}

		public void setModifyDate(String modifyDate) {
			this.modifyDate = modifyDate;
		}

	/**
	 * getBPD/setBPD and getBpd/setBpd, like getBPS/setBPS and getBps/setBps, read and write the
	 * same field, so a value set through one pair is seen through the other.
	 */
	public int getBPD() {
		return bpd;
	}

	public void setBPD(int diastolicpressure) {
		this.bpd = diastolicpressure;
	}

	public int getBPS() {
		return bps;
	}

	public void setBPS(int systolicpressure) {
		this.bps = systolicpressure;
	}

	public int getPulse() {
		return pulse;
	}

	public void setPulse(int pulse) {
		this.pulse = pulse;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public int getBpd() {
		return bpd;
	}

	public void setBpd(int bpd) {
		this.bpd = bpd;
	}

	public int getBps() {
		return bps;
	}

	public void setBps(int bps) {
		this.bps = bps;
	}

	public float getTg() {
		return tg;
	}

	public void setTg(float tg) {
		this.tg = tg;
	}

	public float getTc() {
		return tc;
	}

	public void setTc(float tc) {
		this.tc = tc;
	}

	public float getLdl_c() {
		return ldl_c;
	}

	public void setLdl_c(float ldl_c) {
		this.ldl_c = ldl_c;
	}

	public float getHdl_c() {
		return hdl_c;
	}

	public void setHdl_c(float hdl_c) {
		this.hdl_c = hdl_c;
	}

	public float getBloodSugar() {
		return bloodSugar;
	}

	public void setBloodSugar(float bloodSugar) {
		this.bloodSugar = bloodSugar;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	/**
	 * Android looks up this public static field by name to rebuild Record objects;
	 * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
	 * of nulls.
	 */
	public static final Creator<Record> CREATOR = new Creator<Record>() {
        public Record createFromParcel(Parcel source) {
            return new Record(source);
        }

        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

	/**
	 * Reads fields in the exact order writeToParcel writes them: long id, four strings, two longs,
	 * four strings, the flag, createTime, four ints, providerName, then five floats. Adding,
	 * removing or reordering a field must change both methods together, otherwise every later read
	 * takes the wrong bytes or type.
	 */
	public Record(Parcel source) {
		this.id = source.readLong();
		this.type = source.readString();
		this.title = source.readString();
		this.diagnosis = source.readString();
		this.comments = source.readString();
		this.patientId = source.readLong();
		this.providerId = source.readLong();
		this.groupName = source.readString();
		this.createDate = source.readString();
		this.modifyDate = source.readString();
		this.uuid = source.readString();
		// The flag travels as an int; only 1 becomes true, so 0 or any other value reads back as
		// false.
		this.deleteFlag = source.readInt() == 1 ? true : false;
		this.createTime = source.readLong();
		this.bps = source.readInt();
		this.bpd = source.readInt();
		this.pulse = source.readInt();
		this.recordType = source.readInt();
		this.providerName = source.readString();
		this.tg = source.readFloat();
		this.tc = source.readFloat();
		this.ldl_c = source.readFloat();
		this.hdl_c = source.readFloat();
		this.bloodSugar = source.readFloat();
	}
    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(diagnosis);
		dest.writeString(comments);
		dest.writeLong(patientId);
		dest.writeLong(providerId);
		dest.writeString(groupName);
		dest.writeString(createDate);
		dest.writeString(modifyDate);
		dest.writeString(uuid);
		// true is written as 1 and false as 0, matching the check in the Parcel constructor.
		dest.writeInt(deleteFlag?1:0);
		dest.writeLong(createTime);
		dest.writeInt(bps);
		dest.writeInt(bpd);
		dest.writeInt(pulse);
		dest.writeInt(recordType);
		dest.writeString(providerName);
		dest.writeFloat(tg);
		dest.writeFloat(tc);
		dest.writeFloat(ldl_c);
		dest.writeFloat(hdl_c);
		dest.writeFloat(bloodSugar);
	}
}
