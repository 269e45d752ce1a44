package com.quarator.emr.android.common.entity;

import com.quarator.emr.android.common.util.Utils;

/**
 * One chat message between a patient and a doctor. InstantMessageDao stores it as Gson JSON, so
 * the field names are also its stored form. An empty content marks an image message, whose
 * picture is at docUrl and its thumbnail at iconUrl. state: 1 sent, 2 sending, 3 send failed.
 */
public class InstantMessage extends BaseEntity {

	/**
	 * Values for fromType and toType: the role names of DoctorPatient.REQUESTER.
	 */
	public static final String USER_TYPE_PATIENT = DoctorPatient.REQUESTER.PUBLIC;
	public static final String USER_TYPE_DOCTOR = DoctorPatient.REQUESTER.DOCTOR;

	/**
	 * InstantMessageDao stores these field names as JSON keys. Renaming one means messages already
	 * stored lose that value when read back.
	 */
	private long id;
	/**
	 * from and to are user ids; fromType and toType tell whether each side is a patient or a
	 * doctor.
	 */
	private long from;
	private String fromType;
	private long to;
	private String toType;
	private String content;
	private String mimetype;
	private String docUrl;
	private String iconUrl;
	private long createTime;
	private int state;
	private String uuid;
	/**
	 * Booleans in the stored JSON are plain true or false, unlike the 0/1 ints used in Parcels.
	 */
	private boolean deleteFlag;

	public InstantMessage() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFrom() {
		return from;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public long getTo() {
		return to;
	}

	public void setTo(long to) {
		this.to = to;
	}

	public void setToType(String toType) {
		this.toType = toType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMimetype() {
		return mimetype;
	}

	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

	public String getDocUrl() {
		return docUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * 消息时间的显示文字，如 "10:05"、"昨天 10:05"
	 */
	public String getCreateTimeString() {
		return Utils.convertTime2String(createTime);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public boolean isDeleteFlag() {
		return deleteFlag;
	}
}
