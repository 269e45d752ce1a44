/*
 * Keeps an in-memory list of drug alarm rows for prescription history, loaded from the database
 * when the single instance is built and reloaded by Refresh. Inserts and deletes go to the
 * database through PrescriptionHistoryDao first and change the list only when the database call
 * succeeds, while the lookups read only the list. Each database call opens the connection and
 * closes it in a finally block. Adding an entry also makes sure AlarmDataManager holds an alarm
 * for the entry's alarm time.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.util.Log;

import com.quarator.emr.android.common.dao.PrescriptionHistoryDao;
import com.quarator.emr.android.common.dao.entity.AlarmEntity;
import com.quarator.emr.android.common.dao.entity.DrugAlarmEntity;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionHistoryDataManager extends BaseDataManager
{
	protected final static String TAG = "PrescriptionHistoryDataManager";
	/**
	 * Built on the first getInstance call with that call's context, and later contexts are
	 * ignored. After finish clears it, the next getInstance builds a new instance that reloads
	 * everything from the database.
	 */
	private static PrescriptionHistoryDataManager INSTANCE = null;

	/**
	 * Cache of all drug alarm rows, which every lookup here reads instead of the database.
	 */
	private List<DrugAlarmEntity> mDAList = new ArrayList<DrugAlarmEntity>();

	private PrescriptionHistoryDataManager(Context activityContext)
	{
		super(activityContext);
		FetchAllDAs();
	}

	public static PrescriptionHistoryDataManager getInstance(Context activityContext)
	{
		if (INSTANCE == null)
		{
			INSTANCE = new PrescriptionHistoryDataManager(activityContext);
		}
		return INSTANCE;
	}

	public static void finish()
	{
		INSTANCE = null;
	}

	private void FetchAllDAs()
	{
		try {
			openDatabase();
			PrescriptionHistoryDao dad = new PrescriptionHistoryDao(this.mSQLiteDatabase);
			// Replaces the whole cache; if the query throws, the earlier list stays as it was.
			mDAList = dad.FetchAllDrugAlarms();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
	}

	public void Refresh()
	{
		FetchAllDAs();
	}

	public DrugAlarmEntity AddPrescriptionHistoryEntity(DrugAlarmEntity newDrugAlarmEntity)
	{
		return AddPrescriptionHistoryEntity(newDrugAlarmEntity, 0);
	}

    public DrugAlarmEntity AddPrescriptionHistoryEntity(DrugAlarmEntity newDrugAlarmEntity, int patientID)
    {
        return AddPrescriptionHistoryEntity(newDrugAlarmEntity, patientID, State.CREATED);
    }

	/**
	 * Returns the same object it was given, with its id set to the new row id, or null when the
	 * insert reports -1 or any step throws.
	 */
	public DrugAlarmEntity AddPrescriptionHistoryEntity(DrugAlarmEntity newDrugAlarmEntity,int patientID , int state)
	{
		DrugAlarmEntity addedDrugAlarmEntity = newDrugAlarmEntity;

		try {
			openDatabase();
			PrescriptionHistoryDao dao = new PrescriptionHistoryDao(this.mSQLiteDatabase);
			long re = dao.insertPrescriptionHistory(newDrugAlarmEntity);
			if (re == -1) {
				// Returning inside try still runs the finally block, so the database is closed on
				// this path too.
				return null;
			} else {
				addedDrugAlarmEntity.setId(dao.getLastInsertRowId());
				mDAList.add(addedDrugAlarmEntity);
				
				AlarmDataManager adm = AlarmDataManager.getInstance(mContext);
		        // Looks up by exact alarm time and adds a new AlarmEntity with id 0 only when none
		        // exists, so several drugs at the same time share one alarm.
		        AlarmEntity ae = adm.GetAlarmEntityByTime(newDrugAlarmEntity.getAlarmTime());
		        if(ae == null) {
		        	AlarmEntity ae1 = new AlarmEntity(0,newDrugAlarmEntity.getAlarmTime());
		        	adm.AddAlarmEntity(ae1);
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			// A failure here, including one raised by the alarm step, makes the method return
			// null.
			addedDrugAlarmEntity = null;
		} finally {
			closeDatabase();
		}
		return addedDrugAlarmEntity;
	}

	public boolean DeletePrescriptionHistoryEntity(DrugAlarmEntity deleteDrugAlarmEntity)
	{
		boolean re = false;
		try {
			openDatabase();
			PrescriptionHistoryDao dao = new PrescriptionHistoryDao(this.mSQLiteDatabase);
			re = dao.deletePrescriptionHistory(deleteDrugAlarmEntity);
			if (re) {
				// Runs only when the database reports a deletion, and removes just the first
				// cached entry whose id matches.
				for (int i = 0; i < mDAList.size(); i++) {
					if (mDAList.get(i).getId() == deleteDrugAlarmEntity.getId()) {
						mDAList.remove(i);
						break;
					}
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
	 * Returns the first cached entry whose drug name equals the argument exactly (case-sensitive),
	 * or null when none does.
	 */
	public DrugAlarmEntity GetPrescriptionHistoryEntityByDrugName(String sDrugName)
	{
		DrugAlarmEntity mtAEntity = null;
		for (int i = 0; i < mDAList.size(); i++)
		{
			if (mDAList.get(i).getDrugName().equals(sDrugName))
			{
				mtAEntity = mDAList.get(i);
				break;
			}
		}
		return mtAEntity;
	}
	
	/**
	 * Matches alarm time by exact equality and always returns a new list, which is empty when
	 * nothing matches.
	 */
	public List<DrugAlarmEntity> GetPrescriptionHistoryListByAlarmTime(long time)
	{
		List<DrugAlarmEntity> list = new ArrayList<DrugAlarmEntity>();
		for (int i = 0; i < mDAList.size(); i++)
		{
			DrugAlarmEntity da = mDAList.get(i);
			if (da.getAlarmTime() == time)
			{
				list.add(da);
			}
		}
		return list;
	}

	public DrugAlarmEntity GetPrescriptionHistoryEntityById(int DrugAlarmEntityId)
	{
		DrugAlarmEntity mDrugAlarmEntity = null;
		for (int i = 0; i < mDAList.size(); i++)
		{
			if (mDAList.get(i).getId() == DrugAlarmEntityId)
			{
				mDrugAlarmEntity = mDAList.get(i);
				break;
			}
		}
		return mDrugAlarmEntity;
	}
}
