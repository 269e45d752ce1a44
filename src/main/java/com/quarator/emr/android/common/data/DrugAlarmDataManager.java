/*
 * Keeps an in-memory list of drug alarm rows and mirrors each insert and delete into both the
 * database table and that list, so the lookup methods scan the list without touching the database.
 * The single instance is built lazily by getInstance and loads every row in its constructor;
 * finish drops it so the next getInstance rereads the table. Adding a drug alarm also makes sure
 * an AlarmEntity exists at the same alarm time through AlarmDataManager. clearAlarmByDrugName
 * deletes that AlarmEntity once no drug alarm at its time remains. Each database step is wrapped
 * in openDatabase and closeDatabase.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.util.Log;

import com.quarator.emr.android.common.dao.DrugAlarmDao;
import com.quarator.emr.android.common.dao.entity.AlarmEntity;
import com.quarator.emr.android.common.dao.entity.DrugAlarmEntity;

import java.util.ArrayList;
import java.util.List;

public class DrugAlarmDataManager extends BaseDataManager {
	protected static final String TAG = "DrugAlarmDataManager";
	private static DrugAlarmDataManager INSTANCE = null;	
	/**
	 * Replaced wholesale by each FetchAllDAs; if the fetch throws before the assignment, the
	 * previous contents stay.
	 */
	private List<DrugAlarmEntity> mDAList = new ArrayList<DrugAlarmEntity>();
	
	private DrugAlarmDataManager(Context context) {
		super(context);
		FetchAllDAs();
	}

	/**
	 * The context only matters on first creation; later calls return the existing instance
	 * whatever context is passed.
	 */
	public static DrugAlarmDataManager getInstance(Context context) {
		if (INSTANCE == null)
			INSTANCE = new DrugAlarmDataManager(context);
		return INSTANCE;
	}
	
	public static void finish() {
		INSTANCE = null;
	}
	
	/**
	 * On any exception the error is logged and mDAList keeps what it had, while closeDatabase
	 * still runs in finally.
	 */
	private void FetchAllDAs(){
		try {
			openDatabase();
			DrugAlarmDao dad = new DrugAlarmDao(mSQLiteDatabase);
			mDAList = dad.FetchAllDrugAlarms();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
	}
	
	public void Refresh(){
		FetchAllDAs();
	}
	
	public DrugAlarmEntity AddDrugAlarmEntity(DrugAlarmEntity newDrugAlarmEntity) {
		// Delegates with patientId 0, which in turn passes State.CREATED.
		return AddDrugAlarmEntity(newDrugAlarmEntity,0);
	}

	public DrugAlarmEntity AddDrugAlarmEntity(
		DrugAlarmEntity newDrugAlarmEntity, int patientId) {
		return AddDrugAlarmEntity(newDrugAlarmEntity, patientId,
				State.CREATED);
	}

	/**
	 * Inserts, stamps the entity with the new row id, caches it, then ensures an alarm exists for
	 * its time. Returns null on a -1 insert or any exception; if the alarm step throws after a
	 * good insert, the row and cache entry stay although null is returned.
	 */
	public DrugAlarmEntity AddDrugAlarmEntity(
			DrugAlarmEntity entity, int patientId,
			int state) {
		try {
			openDatabase();
			DrugAlarmDao DrugAlarmDao = new DrugAlarmDao(mSQLiteDatabase);
			// Returning here still runs closeDatabase in finally.
			if (DrugAlarmDao.insertDrugAlarm(entity) == -1) {
				return null;
			}
	
			entity.setId(DrugAlarmDao.getLastInsertRowId());
	
			// add to memory array
			mDAList.add(entity);
			
			// A new AlarmEntity with id 0 is added only when none exists for this exact time, so
			// two drugs due at the same time share one alarm.
			AlarmDataManager adm = AlarmDataManager.getInstance(mContext);
			AlarmEntity ae = adm.GetAlarmEntityByTime(entity.getAlarmTime());
			if (ae == null){
				AlarmEntity ae1 = new AlarmEntity(0,entity.getAlarmTime());
				adm.AddAlarmEntity(ae1);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			entity = null;
		} finally {
			closeDatabase();
		}

		return entity;
	}
	
	/**
	 * Deletes every cached drug alarm whose name equals dname and keeps going after a failed DAO
	 * delete, reporting false at the end. openDatabase sits outside the try and there is no catch,
	 * so exceptions reach the caller.
	 */
	public boolean clearAlarmByDrugName(String dname){
		boolean result = true;
		openDatabase();
		try {
			DrugAlarmDao drugAlarmDao = new DrugAlarmDao(mSQLiteDatabase);
			for (int i=0; i<mDAList.size(); i++){
				DrugAlarmEntity da = mDAList.get(i);
				if (da.getDrugName().equals(dname)){
					if (drugAlarmDao.deleteDrugAlarm(da)){
						mDAList.remove(da); 
						// the next entry has moved into this index
						i--;
					
						// The entity is already out of mDAList, so it is not counted: with two
						// drugs at 8:00, clearing one leaves size 1 and the alarm stays; clearing
						// the second leaves 0 and the alarm is deleted.
						List<DrugAlarmEntity> daattimes = GetDrugAlarmListByAlarmTime(da.getAlarmTime());
						if (daattimes.size() == 0){
							//delete alarm
							AlarmDataManager adm = AlarmDataManager.getInstance(mContext);
							adm.DeleteAlarmEntityAtTime(da.getAlarmTime());
						}
					}else{
						result = false;
					}
				}
			}
		} finally {
			closeDatabase();
		}
		return result;
	}
	
	/**
	 * Removes only the first cached entry with the same id, and unlike clearAlarmByDrugName leaves
	 * any AlarmEntity at that time in place.
	 */
	public boolean DeleteDrugAlarmEntity(
			DrugAlarmEntity deleteDrugAlarmEntity) {
		try {
			openDatabase();
			DrugAlarmDao DrugAlarmDao = new DrugAlarmDao(mSQLiteDatabase);
	
			if (DrugAlarmDao.deleteDrugAlarm(deleteDrugAlarmEntity)) {
				// remove from memory array
				for (int i = 0; i < mDAList.size(); i++) {
					if (mDAList.get(i).getId() == deleteDrugAlarmEntity.getId()) {
						mDAList.remove(i);
						break;
					}
				}
				return true;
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
	}

	/**
	 * First cached entry whose name equals sDrugName, or null; no database access.
	 */
	public DrugAlarmEntity GetDrugAlarmEntityByDrugName(String sDrugName) {
		DrugAlarmEntity entity = null;
		for (int i = 0; i < mDAList.size(); i++) {
			if (mDAList.get(i).getDrugName().equals(sDrugName)) {
				entity = mDAList.get(i);
				break;
			}
		}
		return entity;
	}
	
	/**
	 * Exact millisecond match on alarm time; gives an empty list, never null, when nothing
	 * matches.
	 */
	public List<DrugAlarmEntity> GetDrugAlarmListByAlarmTime(long time){
		List<DrugAlarmEntity> result = new ArrayList<DrugAlarmEntity>();
		
		for (int i=0; i<mDAList.size(); i++){
			DrugAlarmEntity da = mDAList.get(i);
			if (da.getAlarmTime() == time){
				result.add(da);
			}
		}
		
		return result;
	}

	public DrugAlarmEntity GetDrugAlarmEntityById(int DrugAlarmEntityId) {
		DrugAlarmEntity entity = null;
		for (int i = 0; i < mDAList.size(); i++) {
			if (mDAList.get(i).getId() == DrugAlarmEntityId) {
				entity = mDAList.get(i);
				break;
			}
		}
		return entity;
	}
	
}
