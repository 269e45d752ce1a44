/*
 * Pairs a Document with the local patient and record ids it belongs to. It also stores two file
 * path strings, one for the file and one for its thumbnail.
 */
package com.quarator.emr.android.common.dao.entity;

import com.quarator.emr.android.common.entity.Document;

public class DocumentEntity extends BaseDataEntity{

	/**
	 * Parameters arrive as id, patient id, record id, state. Only id and state go to the base
	 * constructor. The other values are kept in this class, and the getters named with "Local"
	 * read them.
	 */
	public DocumentEntity(int id,
                              int localPatientId,
                              int localRecordId,
                              int state,
                              String filePath,
                              String thumFilePath,
                              Document document)
	{
		super(id, state);

		this.patientId = localPatientId;
		this.recordId = localRecordId;
		this.document = document;
		this.filePath = filePath;
		this.thumFilePath = thumFilePath;
	}

	/**
	 * Leaves both ids at 0 and the two paths and the document null until the setters fill them.
	 */
	public DocumentEntity() {}

	private int patientId;
	private int recordId;
	private String filePath;
	private String thumFilePath;
	private Document document;

	public String getThumFilePath() {
		return thumFilePath;
	}

	public void setThumFilePath(String thumFilePath) {
		this.thumFilePath = thumFilePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getLocalPatientId() {
		return patientId;
	}

	public void setLocalPatientId(int localPatientId) {
		this.patientId = localPatientId;
	}

	public int getLocalRecordId() {
		return recordId;
	}

	public void setLocalRecordId(int localRecordId) {
		this.recordId = localRecordId;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}
}
