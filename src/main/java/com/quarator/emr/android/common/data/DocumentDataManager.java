/*
 * Keeps an in-memory cache of document entities, loaded through DocumentDao, behind a lazily
 * created singleton. Each write opens the database, calls the DAO and closes it in finally, then
 * updates the cache only on success. Adding a document links it to local patient and record ids,
 * file and thumbnail paths, and a newly generated UUID. Deleting also removes the document file
 * and its thumbnail from disk. Record lookups read only the cache and rewrite document and icon
 * URLs through Utils.formatUrl. The sync methods change only the database.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.util.Log;

import com.quarator.emr.android.common.dao.DocumentDao;
import com.quarator.emr.android.common.dao.entity.DocumentEntity;
import com.quarator.emr.android.common.entity.Document;
import com.quarator.emr.android.common.util.FileUtils;
import com.quarator.emr.android.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DocumentDataManager extends BaseDataManager {

	protected static final String TAG = "DocumentDataManger";

	private static DocumentDataManager INSTANCE = null;

	// 文件信息列表
	private List<DocumentEntity> mDocumentList = new ArrayList<DocumentEntity>();

	private DocumentDataManager(Context context) {
		super(context);
		FetchAllDocuments();
	}

	public static DocumentDataManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new DocumentDataManager(context);
		}

		return INSTANCE;
	}

	public static void finish() {
		INSTANCE = null;
	}

	/**
	 * 查询所有文件信息
	 */
	private void FetchAllDocuments() {
		try {
			openDatabase();

			DocumentDao documentDao = new DocumentDao(mSQLiteDatabase);

			// If this throws, the previous list stays cached.
			mDocumentList = documentDao.FetchAllDocuments();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
	}

	/**
	 * 重新加载所有数据
	 */
	public void Refresh() {
		FetchAllDocuments();
	}

	/**
	 * 添加文件
	 * 
	 * @param newDocument
	 * @param patientId
	 * @param recordId
	 * @param filePath
	 * @param thumFilePath
	 * @return
	 */
	public DocumentEntity AddDocument(Document newDocument, int patientId,
			int recordId, String filePath, String thumFilePath) {
		// New documents added this way start in the CREATED state.
		return AddDocument(newDocument, patientId, recordId, filePath,
				thumFilePath, State.CREATED);
	}

	/**
	 * 添加文件
	 * 
	 * @param newDocument
	 * @param patientId
	 * @param recordId
	 * @param filePath
	 * @param thumFilePath
	 * @param state
	 * @return
	 */
	public DocumentEntity AddDocument(Document newDocument, int patientId,
			int recordId, String filePath, String thumFilePath, int state) {

		DocumentEntity documentEntity = new DocumentEntity();
		documentEntity.setLocalPatientId(patientId);
		documentEntity.setLocalRecordId(recordId);
		documentEntity.setFilePath(filePath);
		documentEntity.setThumFilePath(thumFilePath);
		documentEntity.setDocument(newDocument);
		documentEntity.setState(state);
		// 本地ID
		documentEntity.getDocument().setUUID(getUUID());

		try {
			openDatabase();

			DocumentDao documentDao = new DocumentDao(mSQLiteDatabase);

			// A result of -1 means the insert failed; nothing is cached and null is returned.
			if (documentDao.insertDocument(documentEntity) == -1) {
				return null;
			}

			documentEntity.setId(documentDao.getLastInsertRowId());

			mDocumentList.add(documentEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return null;
		} finally {
			closeDatabase();
		}
		return documentEntity;
	}

	/**
	 * 修改
	 * 
	 * @param modifyDocument
	 * @return
	 */
	public boolean ModifyDocument(DocumentEntity modifyDocument) {
		try {
			openDatabase();

			DocumentDao documentDao = new DocumentDao(mSQLiteDatabase);

			// A CREATED document keeps that state; any other state becomes UPDATED, and the
			// argument is changed even if the update fails.
			if (modifyDocument.getState() != State.CREATED) {
				modifyDocument.setState(State.UPDATED);
			}

			if (documentDao.updateDocumentData(modifyDocument)) {
				// There is no break, so every cached entry with this local id takes the new state
				// and Document object.
				for (int i = 0; i < mDocumentList.size(); i++) {
					if (mDocumentList.get(i).getId() == modifyDocument.getId()) {
						mDocumentList.get(i).setState(
								modifyDocument.getState());
						mDocumentList.get(i).setDocument(
								modifyDocument.getDocument());

					}
				}
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return false;
		} finally {
			closeDatabase();
		}

		return true;
	}

	/**
	 * 删除文件
	 * 
	 * @param deleteDocument
	 * @return
	 */
	public boolean DeleteDocument(DocumentEntity deleteDocument) {
		try {
			openDatabase();

			DocumentDao documentDao = new DocumentDao(mSQLiteDatabase);
			if (documentDao.deleteDocumentData(deleteDocument)) {

				// 删除物理文件
				FileUtils.deleteFile(deleteDocument.getFilePath());
				FileUtils.deleteFile(deleteDocument.getThumFilePath());

				// 在缓存中删除
				for (int i = 0; i < mDocumentList.size(); i++) {
					if (mDocumentList.get(i).getId() == deleteDocument.getId()) {
						mDocumentList.remove(i);
						break;
					}
				}
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return false;
		} finally {
			closeDatabase();
		}
		return true;
	}

	/**
	 * 从本地获取指定服务记录ID对应的文件列表
	 * 
	 * @param recordId
	 * @return
	 */
	public List<DocumentEntity> GetDocumentListByRecordId(int recordId) {
		List<DocumentEntity> resultList = new ArrayList<DocumentEntity>();

		for (int i = 0; i < mDocumentList.size(); i++) {
			// 服务记录ID相同返回
			if (mDocumentList.get(i).getLocalRecordId() == recordId
					&& mDocumentList.get(i).getState() != State.DELETED) {

				// 获取完整地址
				mDocumentList.get(i)
						.getDocument()
						.setDocUrl(
								Utils.formatUrl(mDocumentList.get(i)
										.getDocument().getDocUrl()));

				// 获取完整地址
				mDocumentList.get(i)
						.getDocument()
						.setIconUrl(
								Utils.formatUrl(mDocumentList.get(i)
										.getDocument().getIconUrl()));

				resultList.add(mDocumentList.get(i));
			}
		}
		return resultList;
	}

	/**
	 * 从本地获取指定服务记录ID，指定病历类型对应的文件列表的第一项
	 * 
	 * @param recordId
	 * @param docType
	 * @return
	 */
	public DocumentEntity GetFirstDocumentByRecordId(int recordId, String docType) {
		DocumentEntity document = null;

		for (int i = 0; i < mDocumentList.size(); i++) {
			// 服务记录ID相同返回
			if (mDocumentList.get(i).getLocalRecordId() == recordId
					&& mDocumentList.get(i).getState() != State.DELETED
					&& mDocumentList.get(i).getDocument().getType()
							.equals(docType)) {

				// 获取完整地址
				mDocumentList.get(i)
						.getDocument()
						.setDocUrl(
								Utils.formatUrl(mDocumentList.get(i)
										.getDocument().getDocUrl()));

				// 获取完整地址
				mDocumentList.get(i)
						.getDocument()
						.setIconUrl(
								Utils.formatUrl(mDocumentList.get(i)
										.getDocument().getIconUrl()));

				document = mDocumentList.get(i);
				break;
			}
		}
		return document;
	}

	/**
	 * 根据本地ID获取文件信息
	 * 
	 * @param documentId
	 * @return
	 */
	public DocumentEntity GetDocumentEntityById(int documentId) {
		DocumentEntity documentEntity = null;
		for (int i = 0; i < mDocumentList.size(); i++) {
			if (mDocumentList.get(i).getId() == documentId) {
				documentEntity = mDocumentList.get(i);
				break;
			}
		}
		return documentEntity;
	}

	/**
	 * 根据远程ID获取文件信息
	 * 
	 * @param serverId
	 * @return
	 */
	public DocumentEntity GetDocumentEntityByServerId(long serverId) {
		DocumentEntity documentEntity = null;
		for (int i = 0; i < mDocumentList.size(); i++) {
			// Matches the server id inside Document and does not skip DELETED entries.
			if (mDocumentList.get(i).getDocument().getId() == serverId) {
				documentEntity = mDocumentList.get(i);
				break;
			}
		}
		return documentEntity;
	}

	/**
	 * 获取没有同步的数据
	 * 
	 * @return
	 */
	public List<DocumentEntity> FetchUnSyncDocuments() {

		try {
			openDatabase();

			DocumentDao documentDao = new DocumentDao(mSQLiteDatabase);

			// Returns the DAO result directly; null comes back only after a caught exception.
			return documentDao.FetchUnSyncDocuments();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
		return null;
	}

	/**
	 * 添加，修改同步后返回的实体。
	 * 
	 * @param document
	 * @return
	 */
	public boolean SyncDocumentEntity(DocumentEntity document) {
		try {
			openDatabase();

			DocumentDao documentDao = new DocumentDao(mSQLiteDatabase);

			// The cache is not touched, so cached entities keep their old values until Refresh.
			if (documentDao.SyncDocumentEntity(document)) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
		return false;
	}

	/**
	 * 同步新增或修改文件后更新状态。
	 * 
	 * @param id
	 * @return 更新状态返回
	 */
	public boolean UpdateStateToSynced(int id) {
		try {
			openDatabase();

			DocumentDao documentDao = new DocumentDao(mSQLiteDatabase);

			// Only the database row changes; the cached entity keeps its previous state until a
			// reload.
			if (documentDao.UpdateStateToSynced(id)) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
		return false;
	}

}
