/*
 * Metadata for a stored document: ids linking it to provider, patient and record, file and icon
 * addresses, MIME type, size, dates, uuid, delete flag, duration, catalog and text content.
 * getType derives a broad category from the MIME type, and the nested classes give the MIME and
 * category strings it works with. It implements Parcelable, writing fifteen values that the Parcel
 * constructor reads back in the same order.
 */
package com.quarator.emr.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Document extends BaseEntity implements Parcelable {

	private long id;
	private String docUrl;
	private String iconUrl;
	private String mimetype;
	private long providerId;
	private long patientId;
	private long recordId;
	private long length;
	private String date;
	private String documentDate;
	private String uuid;
	/**
	 * Sent through a parcel as an int, 1 for true and 0 for false.
	 */
	private boolean deleteFlag;
	private long duration;
	private String catalog;
	private String content;

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String group) {
		this.catalog = group;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public boolean getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public String getUUID() {
		return this.uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public Document() {
	}

	/**
	 * 返回mimetype中"/"之前的部分，如image、audio
	 */
	public String getType() {
		// Requires a non-null mimetype. For example, "image/jpeg" gives "image" and "text" with no
		// slash gives "text". A bare "/" splits into no parts, so DocumentType.NONE is returned.
		String[] sarray = this.mimetype.split("/");
		return sarray.length > 0 ? sarray[0] : DocumentType.NONE;
	}

	/**
	 * Sample MIME strings; the image and audio prefixes match the DocumentType values, while
	 * PLAIN_TEXT yields "text", which has no DocumentType entry.
	 */
	public static class MimeType {
		public static String IMAGE_JPEG = "image/jpeg";
		public static String IMAGE_PNG = "image/png";
		public static String IMAGE_JPG = "image/jpg";
		public static String IMAGE_GIF = "image/gif";
		public static String AUDIO_WAV = "audio/x-wave";
		public static String AUDIO_MP3 = "audio/mpeg";
		public static String PLAIN_TEXT = "text/plain";
	}

	/**
	 * Possible getType results; NONE is returned only when the split yields no parts.
	 */
	public static class DocumentType {
		public static String IMAGE = "image";
		public static String AUDIO = "audio";
		public static String NONE = "";
	}

	public String getMimetype() {
		return this.mimetype;
	}

	public void setMimetype(String mime) {
		this.mimetype = mime;
	}

	public long getPatientId() {
		return this.patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getRecordId() {
		return this.recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDocumentDate() {
		return documentDate;
	}

	public void setDocumentDate(String documentDate) {
		this.documentDate = documentDate;
	}

	public long getProviderId() {
		return this.providerId;
	}

	public void setProviderId(long providerId) {
		this.providerId = providerId;
	}

	public String getDocUrl() {
		return docUrl;
	}

	public void setDocUrl(String docUrl) {
		this.docUrl = docUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long fileLength) {
		this.length = fileLength;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 重载父类方法 实现打包
	 */
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * 重载父类方法 顺序可以随便定，但是在读取时一定需要一致
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// A new field must be written and read at the same position in both methods, or later
		// values shift.
		dest.writeLong(id);
		dest.writeString(docUrl);
		dest.writeString(iconUrl);
		dest.writeString(mimetype);
		dest.writeLong(providerId);
		dest.writeLong(patientId);
		dest.writeLong(recordId);
		dest.writeLong(length);
		dest.writeString(date);
		dest.writeString(documentDate);
		dest.writeString(uuid);
		dest.writeInt(deleteFlag ? 1 : 0);
		dest.writeLong(duration);
		dest.writeString(catalog);
		dest.writeString(content);
	}

	public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
		/**
		 * 从Parcel中恢复一个Document对象
		 */
		public Document createFromParcel(Parcel p) {
			// Delegates to the Parcel constructor below.
			return new Document(p);
		}

		/**
		 * 为Document创建一个新的数组。
		 */
		public Document[] newArray(int size) {
			/** 创建一个指定长度的Document数组 */
			return (new Document[size]);
		}

	};

	/** 构造一个Document 用于CREATOR的createFromParcel方法 */
	public Document(Parcel p) {
		/** 读取顺序与writeToParcel的写入顺序一致 */
		id = p.readLong();
		docUrl = p.readString();
		iconUrl = p.readString();
		mimetype = p.readString();
		providerId = p.readLong();
		patientId = p.readLong();
		recordId = p.readLong();
		length = p.readLong();
		date = p.readString();
		documentDate = p.readString();
		uuid = p.readString();
		// Only 1 reads as true; any other int, including 0, gives false.
		deleteFlag = p.readInt() == 1 ? true : false;
		duration = p.readLong();
		catalog = p.readString();
		content = p.readString();
	}

}
