/*
 * Syncs patient documents, whose content is held in files, between the local store and the server.
 * Before a create, the local patient id and record id are turned into server ids through
 * PatientDataManager and RecordDataManager. The file is then uploaded as a multipart TypedFile,
 * and the Document the server returns replaces the local one. Sync2Local downloads the document
 * file and its thumbnail into FileCache paths before it adds a local row, so a failed download
 * stops the add. Only plain-text documents send updates. Server records change a local row only
 * while that row's state is SYNCED.
 */
package com.quarator.emr.android.common.data.sync;

import android.content.Context;

import com.quarator.emr.android.common.BykConfiguration;
import com.quarator.emr.android.common.dao.entity.BaseDataEntity;
import com.quarator.emr.android.common.dao.entity.DocumentEntity;
import com.quarator.emr.android.common.dao.entity.PatientEntity;
import com.quarator.emr.android.common.dao.entity.RecordEntity;
import com.quarator.emr.android.common.data.DocumentDataManager;
import com.quarator.emr.android.common.data.PatientDataManager;
import com.quarator.emr.android.common.data.RecordDataManager;
import com.quarator.emr.android.common.data.SessionManager;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.entity.BaseEntity;
import com.quarator.emr.android.common.entity.Document;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;
import com.quarator.emr.android.common.util.FileCache;
import com.quarator.emr.android.common.util.FileUtils;
import com.quarator.emr.android.common.util.Utils;

import java.io.File;

import retrofit.mime.TypedFile;

public class DocumentSyncService extends BaseSyncService
{

	public DocumentSyncService(final Context context)
	{
		super(context);
	}

	@Override
	public boolean Sync2ServerCreate(final BaseDataEntity entity)
	{
		boolean ret = true;
		final DocumentEntity documentEntity = (DocumentEntity) entity;

		// The provider id is the session user only when the configured client type is "doctor".
		// Any other client type sends 0.
		if ("doctor".equals(BykConfiguration.getInstance().getClientType()))
		{
			documentEntity.getDocument().setProviderId(SessionManager.getInstance(mContext).getSession().getUserId());
		}
		else
		{
			documentEntity.getDocument().setProviderId(0L);
		}

		final long serverPatientId = PatientDataManager.getInstance(mContext).GetServerPatientIdById(documentEntity.getLocalPatientId());
		documentEntity.getDocument().setPatientId(serverPatientId);

		final long serverRecordId = RecordDataManager.getInstance(mContext).GetServerRecordIdById(documentEntity.getLocalRecordId());
		documentEntity.getDocument().setRecordId(serverRecordId);

		// If the patient or the record has no server id yet (0), or the file is missing, nothing
		// is sent and ret stays true.
		if ((serverPatientId != 0) && (serverRecordId != 0))
		{
			if (FileUtils.fileIsExists(documentEntity.getFilePath()))
			{
				final File file = new File(documentEntity.getFilePath());
				final TypedFile typedFile = new TypedFile(documentEntity.getDocument().getMimetype(), file);
				final RestResult restResult = RestClient.createDocument(documentEntity.getDocument(), typedFile);
				// From here on, any failure returns false, including a response with a null
				// entity.
				ret = false;

				if (restResult.getResult())
				{
					final Document resultDoc = (Document) restResult.getRestEntity();
					if (resultDoc != null)
					{
						// The whole Document from the response replaces the local one, so every
						// field the server filled in is stored, not just the id.
						documentEntity.setDocument(resultDoc);
						ret = DocumentDataManager.getInstance(mContext).SyncDocumentEntity(documentEntity);
					}
				}
			}
		}

		return ret;
	}

	@Override
	public boolean Sync2ServerUpdate(final BaseDataEntity entity)
	{
		boolean ret = true;
		final DocumentEntity docEntity = (DocumentEntity) entity;

		// Only plain-text documents send their content through updateDocumentContentById. Any
		// other mime type sends nothing and returns true.
		if (docEntity.getDocument().getMimetype().equals(Document.MimeType.PLAIN_TEXT))
		{
			ret = RestClient.updateDocumentContentById(docEntity.getDocument()).getResult();
		}
		return ret;
	}

	@Override
	public boolean Sync2ServerDelete(final BaseDataEntity entity)
	{
		final DocumentEntity documentEntity = (DocumentEntity) entity;

		// An id of 0 means no server copy exists, so only the local row is deleted. A failed
		// server delete returns false.
		if (documentEntity.getDocument().getId() != 0)
		{
			if (RestClient.deleteDocument(documentEntity.getDocument().getId()).getResult() == false)
			{
				return false;
			}
		}

		return DocumentDataManager.getInstance(mContext).DeleteDocument(documentEntity);
	}

	@Override
	public boolean UpdateStateToSynced(final BaseDataEntity entity)
	{
		final DocumentEntity documentEntity = (DocumentEntity) entity;

		return DocumentDataManager.getInstance(mContext).UpdateStateToSynced(documentEntity.getId());
	}

	/**
	 * Fetches one document by server id and returns null when the request fails.
	 */
	public Document GetDocumentById(final long id)
	{
		final RestResult restResult = RestClient.getDocumentById(id);

		if (restResult.getResult())
		{
			return (Document) restResult.getRestEntity();
		}
		else
		{
			return null;
		}
	}

	@Override
	public boolean Sync2Local(final BaseEntity entity)
	{
		boolean ret = true;

		final Document document = (Document) entity;
		DocumentEntity documentEntity = DocumentDataManager.getInstance(mContext).GetDocumentEntityByServerId(document.getId());
		if (documentEntity == null)
		{
			if (document.getDeleteFlag() == false)
			{
				final PatientEntity patient = PatientDataManager.getInstance(mContext).GetPatientEntityByServerId(document.getPatientId());
				final RecordEntity record = RecordDataManager.getInstance(mContext).GetRecordEntityByServerId(document.getRecordId());

				// If the owning patient or record is missing locally, the document is skipped and
				// the method returns true.
				if ((patient != null) && (record != null))
				{
					String filePath = "";
					String thumbnailFilePath = "";

					// A null or empty doc URL skips the download and keeps the default path.
					if ((document.getDocUrl() != null) && (document.getDocUrl().length() > 0))
					{
						// Image documents get an image cache path, and every other type gets an
						// audio path.
						if (document.getType().equals(Document.DocumentType.IMAGE))
						{
							filePath = FileCache.getInstance().getNewImageFilePathByName(document.getDocUrl());
						}
						else
						{
							filePath = FileCache.getInstance().getNewAudioFilePathByName(document.getDocUrl());
						}
						// A failed download returns false before any local row is added.
						if (!Utils.downloadFile(document.getDocUrl(), filePath))
						{
							return false;
						}
					}

					if ((document.getIconUrl() != null) && (document.getIconUrl().length() > 0))
					{
						thumbnailFilePath = FileCache.getInstance().getNewThumbnailImageFilePathByName(document.getDocUrl());
						// The thumbnail is downloaded from the icon URL. A failure returns false,
						// and no row is added.
						if (!Utils.downloadFile(document.getIconUrl(), thumbnailFilePath))
						{
							return false;
						}
					}

					// The row is stored with the local patient and record ids and both file paths,
					// already in SYNCED state.
					documentEntity = DocumentDataManager.getInstance(mContext).AddDocument(document, patient.getId(), record.getId(), filePath, thumbnailFilePath, State.SYNCED);
					if (documentEntity == null)
					{
						ret = false;
					}
				}
			}
		}
		else if (documentEntity.getState() == State.SYNCED)
		{
			// Reached only for rows in SYNCED state, so unpushed local edits are kept. A delete
			// flag marks the row DELETED and removes it. Otherwise the server copy replaces the
			// local document.
			if (document.getDeleteFlag())
			{
				documentEntity.setState(State.DELETED);
				ret = DocumentDataManager.getInstance(mContext).DeleteDocument(documentEntity);
			}
			else
			{
				documentEntity.setDocument(document);
				ret = DocumentDataManager.getInstance(mContext).SyncDocumentEntity(documentEntity);
			}
		}

		return ret;
	}
}
