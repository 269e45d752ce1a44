/*
 * Caches every record row in memory and serves per-patient record lists built from that cache,
 * writing changes through RecordDao before updating the cache. A second cache, keyed by local
 * patient id, holds filtered lists built on demand by getRecordsByPatientID. Add, modify and
 * delete drop that patient's entry, and Refresh reloads the rows and clears all entries.
 * Per-patient lists get each record's first image and audio document from DocumentDataManager, and
 * parseCODTypeStringForPatientID then labels them by numbering runs of record types.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.quarator.emr.android.common.dao.RecordDao;
import com.quarator.emr.android.common.dao.entity.DocumentEntity;
import com.quarator.emr.android.common.dao.entity.RecordEntity;
import com.quarator.emr.android.common.entity.Document;
import com.quarator.emr.android.common.entity.Record;
import com.quarator.emr.android.common.util.ChineseNumberUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordDataManager extends BaseDataManager
{
	protected final static String TAG = "RecordDataManger";
	private static RecordDataManager INSTANCE = null;

	/**
	 * All record rows, including ones in DELETED state. Lookups by id and server id do not skip
	 * deleted rows, while the patient lists and GetNewRecordCount do.
	 */
	private List<RecordEntity> mRecordList = new ArrayList<RecordEntity>();

	/**
	 * Per-patient lists keyed by local patient id. An entry holds the same RecordEntity objects as
	 * mRecordList, so changes to those objects show in both.
	 */
	private SparseArray<ArrayList<RecordEntity>> mRecordMaps = new SparseArray<ArrayList<RecordEntity>>();

	private RecordDataManager(Context activityContext)
	{
		super(activityContext);
		FetchAllRecords();
	}

	public static RecordDataManager getInstance(Context activityContext)
	{
		if (INSTANCE == null)
		{
			INSTANCE = new RecordDataManager(activityContext);
		}
		return INSTANCE;
	}

	public static void finish()
	{
		INSTANCE = null;
	}

	private void FetchAllRecords()
	{
		try {
			openDatabase();
			RecordDao recordDao = new RecordDao(mSQLiteDatabase);
			// Replaces the list only and leaves mRecordMaps untouched, which is why Refresh clears
			// it afterwards.
			mRecordList = recordDao.FetchAllRecords();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
	}

	public void Refresh()
	{
		FetchAllRecords();
		mRecordMaps.clear();
	}

    public RecordEntity AddRecord(Record newRecord, int UserID) {
        return AddRecord(newRecord, UserID, State.CREATED);
    }

	public RecordEntity AddRecord(Record newRecord, int UserID, int state)
	{
		RecordEntity newRecordEntity = new RecordEntity();
		newRecordEntity.setRecord(newRecord);
		newRecordEntity.setState(state);
		newRecordEntity.setLocalPatientId(UserID);
		
        // Each new record gets a fresh UUID from getUUID before it is inserted, replacing any UUID
        // the caller set.
        newRecordEntity.getRecord().setUUID(getUUID());
		try {
			openDatabase();
			RecordDao recordDao = new RecordDao(mSQLiteDatabase);
			long re = recordDao.insertRecord(newRecordEntity);
			if (re == -1)
			{
				// Returning inside try still runs the finally block, so the database is closed on
				// this path too.
				return null;
			}
			else
			{
				newRecordEntity.setId(recordDao.getLastInsertRowId());
				mRecordList.add(newRecordEntity);
                // Only this patient's cached list is dropped; the next getRecordsByPatientID call
                // rebuilds it with the new record included.
                clearRecordMapOfPatientID(newRecordEntity.getLocalPatientId());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return null;
		} finally {
			closeDatabase();
		}
		return newRecordEntity;
	}

	public boolean ModifyRecord(RecordEntity modifyRecord)
	{
		boolean re = false;
		try {
			openDatabase();
			RecordDao recordDao = new RecordDao(mSQLiteDatabase);
			// A record in CREATED keeps that state and any other state becomes UPDATED. The
			// caller's object is changed before the write, even if the update then fails.
			if(modifyRecord.getState() != State.CREATED){
                modifyRecord.setState(State.UPDATED);
            }
			re = recordDao.updateRecordData(modifyRecord);
			if (re)
			{
				// There is no break, so every cached entry with this id gets the new state and
				// Record.
				for (int i = 0; i < mRecordList.size(); i++)
				{
					if (mRecordList.get(i).getId() == modifyRecord.getId())
					{
						mRecordList.get(i).setState(modifyRecord.getState());
						mRecordList.get(i).setRecord(modifyRecord.getRecord());
					}
				}
                clearRecordMapOfPatientID(modifyRecord.getLocalPatientId());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			re = false;
		} finally {
			closeDatabase();
		}
		return re;
	}

    private void clearRecordMapOfPatientID(int PatientID){
    mRecordMaps.remove(PatientID);
    }

	public boolean DeleteRecord(RecordEntity deleteRecord)
	{
		boolean re = false;
		try {
			openDatabase();
			RecordDao recordDao = new RecordDao(mSQLiteDatabase);
			re = recordDao.deleteRecordData(deleteRecord);
			if (re)
			{
                int i;
				for (i = 0; i < mRecordList.size(); i++)
				{
					if (mRecordList.get(i).getId() == deleteRecord.getId())
					{
						mRecordList.remove(i);
						break;
					}
				}
                clearRecordMapOfPatientID(deleteRecord.getLocalPatientId());
				// Cascades to the record's documents: each one is marked DELETED and passed to
				// DocumentDataManager.DeleteDocument while this manager's connection is still
				// open.
				List<DocumentEntity> documentList = DocumentDataManager.getInstance(mContext).GetDocumentListByRecordId(deleteRecord.getId());
				for (i = 0; i < documentList.size(); i++)
				{
					documentList.get(i).setState(State.DELETED);
					DocumentDataManager.getInstance(mContext).DeleteDocument(documentList.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			re = false;
		} finally {
			closeDatabase();
		}
		return re;
	}

	/**
	 * Builds a fresh list on every call without using mRecordMaps. As a side effect it sets the
	 * first image and first audio on each matching cached record.
	 */
	public List<RecordEntity> GetRecordListByPatientId(int patientId)
	{
		List<RecordEntity> userRecordList = new ArrayList<RecordEntity>();
		for (int i = 0; i < mRecordList.size(); i++)
		{
			if (mRecordList.get(i).getLocalPatientId() == patientId && mRecordList.get(i).getState() != State.DELETED)
			{
                int recordId = mRecordList.get(i).getId();
                mRecordList.get(i).setFirstImage(DocumentDataManager.getInstance(mContext).GetFirstDocumentByRecordId(recordId, Document.DocumentType.IMAGE));
                mRecordList.get(i).setFirstAudio(DocumentDataManager.getInstance(mContext).GetFirstDocumentByRecordId(recordId, Document.DocumentType.AUDIO));
                userRecordList.add(mRecordList.get(i));
			}
		}
		return userRecordList;
	}

    /**
     * Returns the cached list when there is one; otherwise it builds one from the patient's
     * non-deleted records in mRecordList order and stores it. Type labels are recomputed on every
     * call, cached or not. The returned list is the cached object itself, so a caller that changes
     * it also changes the cache.
     */
    public ArrayList<RecordEntity> getRecordsByPatientID(int patientID){
        ArrayList<RecordEntity> userRecordList = mRecordMaps.get(patientID);
        if(userRecordList == null){
            userRecordList = new ArrayList<RecordEntity>();
            for (int i = 0; i < mRecordList.size(); i++) {
                RecordEntity re = mRecordList.get(i);

                if(re.getLocalPatientId() == patientID && re.getState() != State.DELETED)
                {
                    int recordId = mRecordList.get(i).getId();
                    re.setFirstImage(DocumentDataManager.getInstance(mContext).GetFirstDocumentByRecordId(recordId, Document.DocumentType.IMAGE));
                    re.setFirstAudio(DocumentDataManager.getInstance(mContext).GetFirstDocumentByRecordId(recordId, Document.DocumentType.AUDIO));
                    userRecordList.add(re);
                }
            }
            mRecordMaps.put(patientID,userRecordList);
        }

        parseCODTypeStringForPatientID(patientID);
        return userRecordList;
    }

	/**
	 * Walks the patient's cached list in order and gives each record a label made of a fixed
	 * prefix, a run counter and a type text. The counter restarts at 1 whenever a positive type
	 * differs from the last positive type, and it grows by one for each labelled record. Example:
	 * types 1,1,2,0,2,3,1 get counters 1,2,1,-,2,1,1, and the type-0 record gets an empty label
	 * without breaking the type-2 run. Does nothing if the patient has no cached list.
	 */
	public void parseCODTypeStringForPatientID(int patientID){
        ArrayList<RecordEntity> _codlist = mRecordMaps.get(patientID);
        if(_codlist != null)
        {
            String cpdtypeString = "";
            int crt = 0;
            int prt = 0;
            int times = 1;
            for (int i = 0; i < _codlist.size(); i++) {
                RecordEntity re = _codlist.get(i);

                crt = re.getRecord().getRecordType();
                if(crt != prt){
                    switch (crt){
                        // The text for type 1 depends on the preceding positive run: no run, type
                        // 2 and type 3 each pick a different string, and after any other type the
                        // previous text is kept.
                        case 1:
                            if(prt<=0)
                            {
                                cpdtypeString = "门诊";
                            }
                            else if(prt == 2){
                                cpdtypeString = "住院用药后门诊";
                            }
                            else if(prt == 3){
                                cpdtypeString = "住院手术后门诊";
                            }

                            break;
                        case 2:
                            cpdtypeString = "住院用药";
                            break;
                        case 3:
                            cpdtypeString = "住院手术";
                            break;
                        default:
                            break;
                    }
                    // Non-positive types leave prt and times unchanged, so they neither start a
                    // new run nor reset the counter.
                    if(crt>0){
                        times = 1;
                        prt = crt;
                    }
                }

                if(crt <= 0){
                    re.getRecord().setTypeString("");
                }else{
                    // The counter is passed to ChineseNumberUtil.toChinese as a decimal string,
                    // and the result is placed between the fixed prefix and the type text.
                    re.getRecord().setTypeString("第" + ChineseNumberUtil.toChinese("" + times )+ cpdtypeString);
                    times++;
                }
            }
        }
    }

	public RecordEntity GetRecordEntityById(int recordId)
	{
		RecordEntity recordEntity = null;
		for (int i = 0; i < mRecordList.size(); i++)
		{
			if (mRecordList.get(i).getId() == recordId)
			{
				recordEntity = mRecordList.get(i);
				break;
			}
		}
		return recordEntity;
	}

	/**
	 * Compares against the Record's own id, which GetServerRecordIdById also reports as the server
	 * id, rather than the local row id.
	 */
	public RecordEntity GetRecordEntityByServerId(long serviceId)
	{
		RecordEntity recordEntity = null;
		for (int i = 0; i < mRecordList.size(); i++)
		{
			if (mRecordList.get(i).getRecord().getId() == serviceId)
			{
				recordEntity = mRecordList.get(i);
				break;
			}
		}
		return recordEntity;
	}

	public List<RecordEntity> FetchUnSyncRecords()
	{
		try {
			openDatabase();
			RecordDao recordDao = new RecordDao(mSQLiteDatabase);
			// Reads straight from the database rather than the cache, and returns null when the
			// query throws.
			return recordDao.FetchUnSyncRecords();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
		return null;
	}

	/**
	 * Both sync helpers return the DAO's result, or false when it throws. Neither one updates
	 * mRecordList, so the cache shows the new state only after a reload.
	 */
	public boolean SyncRecordEntity(RecordEntity record)
	{
		try {
			openDatabase();
			RecordDao recordDao = new RecordDao(mSQLiteDatabase);
			if (recordDao.SyncRecordEntity(record))
			{
				return true;
			}
			else
			{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
		return false;
	}

	public boolean UpdateStateToSynced(int id)
	{
		try {
			openDatabase();
			RecordDao recordDao = new RecordDao(mSQLiteDatabase);
			if (recordDao.UpdateStateToSynced(id))
			{
				return true;
			}
			else
			{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
		return false;
	}

	public long GetServerRecordIdById(int id)
	{
		// Reloads all rows from the database first, so the value comes from the stored row.
		// Returns 0 when no record has this local id.
		FetchAllRecords();
		long re = 0;
		RecordEntity re1 = GetRecordEntityById(id);
		if(re1 != null){
			re = re1.getRecord().getId();
		}
		return re;
	}

    /**
     * Counts the non-deleted records of every patient whose create time is at or after the given
     * time.
     */
    public int GetNewRecordCount(long time){
        int count = 0;
        for (int i = 0; i < mRecordList.size(); i++)
        {
            if (mRecordList.get(i).getState() != State.DELETED)
            {
                if(mRecordList.get(i).getRecord().getCreateTime() >= time){
                    count++;
                }
            }
        }
        return count;
    }
}
