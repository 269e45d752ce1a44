/*
 * Holds a Record and its local patient id. Two optional slots can point to a DocumentEntity image
 * and a DocumentEntity audio entry tied to the record.
 */
package com.quarator.emr.android.common.dao.entity;

import com.quarator.emr.android.common.entity.Record;

public class RecordEntity extends BaseDataEntity{
	
	public int getLocalPatientId() {
		return patientId;
	}

	public void setLocalPatientId(int patientId) {
		this.patientId = patientId;
	}

	public Record getRecord() {
		return record;
	}

	public void setRecord(Record record) {
		this.record = record;
	}

	public RecordEntity(int id,
                            int patientId,
                            int state,
                            Record record)
	{
        super(id, state);
		
		this.record = record;
		this.patientId = patientId;
	}

	public RecordEntity()
	{
	}

	private Record record;
	private int patientId;
	
	/**
	 * Neither constructor sets the first image or first audio. Both stay null until their setters
	 * are called, so readers must handle null.
	 */
	private DocumentEntity firstImage;
	private DocumentEntity firstAudio;
	
	public DocumentEntity getFirstImage() {
		return firstImage;
	}

	public DocumentEntity getFirstAudio() {
		return firstAudio;
	}

	public void setFirstImage(DocumentEntity firstImage) {
		this.firstImage = firstImage;
	}

	public void setFirstAudio(DocumentEntity firstAudio) {
		this.firstAudio = firstAudio;
	}
}
