/*
 * Stores document records in the Document table. Each row holds a Parcel-marshalled Document blob,
 * local patient and record ids, the paths of the file and its thumbnail, and a sync state.
 * insertDocument writes every column, while updateDocumentData writes all but the two paths, so
 * within this class the paths are set only at insert. Reads decode each row through
 * getDocumentEntity and Bytes2Document. FetchUnSyncDocuments, SyncDocumentEntity and
 * UpdateStateToSynced carry the sync cycle, and deleteDocumentData either drops a row or flags it
 * deleted, depending on its state.
 */
package com.quarator.emr.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.quarator.emr.android.common.dao.entity.DocumentEntity;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.Document;

import java.util.ArrayList;
import java.util.List;

public class DocumentDao extends BaseDao {
	protected static final String TAG = "DocumentDao";
	public static final String TABLE_NAME = "Document";

	public static final String FIELD_ID = "id";
	public static final String FIELD_STATE = "state";
	public static final String FIELD_ENTITY = "entity";
	public static final String FIELD_PATIENT_ID = "loc_patient_id";
	public static final String FIELD_RECORD_ID = "loc_record_id";
	public static final String FIELD_FILE_PATH = "file_path";
	public static final String FIELD_THUM_FILE_PATH = "thum_file_path";
	
	public DocumentDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}

	/**
	 * writeValue stores a type tag before the object, which Bytes2Document's readValue relies on.
	 * The parcel is recycled in finally once the bytes are taken out.
	 */
	public byte[] Document2Bytes(Document oDoc) {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeValue(oDoc);
			return parcel.marshall();
		} finally {
			parcel.recycle();
		}
	}

	public Document Bytes2Document(byte[] bytes) {
		Parcel parcel = Parcel.obtain();
		try {
			// unmarshall leaves the position at the end, so it is reset to 0 or readValue would
			// find no data.
			parcel.unmarshall(bytes, 0, bytes.length);
			parcel.setDataPosition(0);
			return (Document) parcel
					.readValue(Document.class.getClassLoader());
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * Returns the new row id, or -1 if the insert fails. This is the only method here that writes
	 * file_path and thum_file_path.
	 */
	public long insertDocument(DocumentEntity oDoc) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(FIELD_STATE, oDoc.getState());
		initialValues.put(FIELD_PATIENT_ID, oDoc.getLocalPatientId());
		initialValues.put(FIELD_RECORD_ID, oDoc.getLocalRecordId());
		initialValues.put(FIELD_FILE_PATH, oDoc.getFilePath());
		initialValues.put(FIELD_THUM_FILE_PATH, oDoc.getThumFilePath());

		byte[] b = Document2Bytes(oDoc.getDocument());
		initialValues.put(FIELD_ENTITY, b);

		return this.mSQLiteDatabase.insert(TABLE_NAME, FIELD_ID, initialValues);
	}

	/**
	 * The two path columns are not in these values, so they keep whatever insertDocument stored. A
	 * true result means a row with this id existed.
	 */
	public boolean updateDocumentData(DocumentEntity oDoc) {
		ContentValues contentValues = new ContentValues();

		contentValues.put(FIELD_STATE, oDoc.getState());
		contentValues.put(FIELD_PATIENT_ID, oDoc.getLocalPatientId());
		contentValues.put(FIELD_RECORD_ID, oDoc.getLocalRecordId());

		byte[] b = Document2Bytes(oDoc.getDocument());
		contentValues.put(FIELD_ENTITY, b);

		return this.mSQLiteDatabase.update(TABLE_NAME, contentValues, FIELD_ID
				+ "=" + oDoc.getId() + " ", null) > 0;
	}

	public List<DocumentEntity> FetchAllDocuments() {
		Cursor cursor = this.mSQLiteDatabase.query(TABLE_NAME, null, null,
				null, null, null, null);
		return getDocumentEntity(cursor);
	}

	// Rows that were never synced (or already marked deleted) are removed; others are marked deleted.
	public boolean deleteDocumentData(DocumentEntity documentData) {
		// Example: a document in State.SYNCED takes the else branch and stays in the table with
		// state DELETED, so FetchUnSyncDocuments still returns it. A document in State.CREATED is
		// gone after this call.
		if (documentData.getState() == State.CREATED
				|| documentData.getState() == State.DELETED) {
			return this.mSQLiteDatabase.delete(TABLE_NAME, FIELD_ID + "="
					+ documentData.getId() + " ", null) > 0;
		} else {
			ContentValues contentValues = new ContentValues();
			contentValues.put(FIELD_STATE, State.DELETED);
			return this.mSQLiteDatabase.update(TABLE_NAME, contentValues,
					FIELD_ID + "=" + documentData.getId() + " ", null) > 0;
		}
	}

	/**
	 * Replaces only the blob. State is left as it is, so the row stays unsynced until
	 * UpdateStateToSynced is called with its id.
	 */
	public boolean SyncDocumentEntity(DocumentEntity documentData) {
		ContentValues contentValues = new ContentValues();
		byte[] b = Document2Bytes(documentData.getDocument());
		contentValues.put(FIELD_ENTITY, b);
		return this.mSQLiteDatabase.update(TABLE_NAME, contentValues, FIELD_ID
				+ "=" + documentData.getId() + " ", null) > 0;
	}

	public boolean UpdateStateToSynced(int id) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_STATE, State.SYNCED);
		return this.mSQLiteDatabase.update(TABLE_NAME, contentValues, FIELD_ID
				+ "=" + id + " ", null) > 0;
	}

	public List<DocumentEntity> FetchUnSyncDocuments() {
		// Built from the value of State.SYNCED, so CREATED rows, flagged DELETED rows and any
		// other non-synced state all match.
		Cursor cursor = this.mSQLiteDatabase.query(TABLE_NAME, null, FIELD_STATE
				+ "!=" + State.SYNCED, null, null, null, null);
		return getDocumentEntity(cursor);
	}

	private List<DocumentEntity> getDocumentEntity(Cursor cursor) {
		List<DocumentEntity> resultList = new ArrayList<DocumentEntity>();
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int bpID = cursor.getInt(cursor.getColumnIndex(FIELD_ID));
					int bpState = cursor.getInt(cursor
							.getColumnIndex(FIELD_STATE));
					int bpPatientId = cursor.getInt(cursor
							.getColumnIndex(FIELD_PATIENT_ID));
					int bpRecordId = cursor.getInt(cursor
							.getColumnIndex(FIELD_RECORD_ID));
					String filePath = cursor.getString(cursor
							.getColumnIndex(FIELD_FILE_PATH));
					String filePathThum = cursor.getString(cursor
							.getColumnIndex(FIELD_THUM_FILE_PATH));
					byte[] bytes = cursor.getBlob(cursor
							.getColumnIndex(FIELD_ENTITY));

					Document oDoc = Bytes2Document(bytes);

					// The constructor takes id, patient id, record id, state, file path, thumbnail
					// path and document, which differs from the column read order above.
					DocumentEntity oDocumentData = new DocumentEntity(bpID,
							bpPatientId, bpRecordId, bpState, filePath,
							filePathThum, oDoc);
					resultList.add(oDocumentData);
					cursor.moveToNext();
				}
			} finally {
				// Closed in finally, so a decode that throws does not leave the cursor open.
				cursor.close();
			}
		}
		return resultList;
	}

}
