/*
 * Keeps an in-memory list of every alarm loaded through AlarmDao. Add and delete first write to
 * the database and change the list only when that write succeeds. The lookup methods scan only the
 * list. Each database operation opens the connection and closes it in a finally block. One
 * instance is shared through getInstance until finish() clears it, and the next getInstance builds
 * a new one and reloads.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.util.Log;

import com.quarator.emr.android.common.dao.AlarmDao;
import com.quarator.emr.android.common.dao.entity.AlarmEntity;

import java.util.ArrayList;
import java.util.List;

public class AlarmDataManager extends BaseDataManager
{
	private static AlarmDataManager INSTANCE = null;
	private List<AlarmEntity> mDAList = new ArrayList<AlarmEntity>();
	
	protected static final String TAG = "AlarmDataManager";
	
	/**
	 * Reads all alarms from the database at once, so the cache is filled before the instance is
	 * returned.
	 */
	private AlarmDataManager(Context context) 
	{
		super(context);

		FetchAllDAs();
	}
	
	/**
	 * Builds the instance on the first call only. Later calls return the same object and ignore
	 * the context they pass.
	 */
	public static AlarmDataManager getInstance(Context context)
	{
		if (INSTANCE == null)
		{
			INSTANCE = new AlarmDataManager(context);
		}
		
		return INSTANCE;
	}
	
	public static void finish()
	{
		INSTANCE = null;
	}
	
	/**
	 * If FetchAllAlarms throws, the assignment is skipped. The list keeps what it held before,
	 * which is the empty starting list on first load.
	 */
	private void FetchAllDAs()
	{
		try
		{
			openDatabase();
			AlarmDao dad = new AlarmDao(mSQLiteDatabase);
			mDAList = dad.FetchAllAlarms();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Log.e(TAG, String.valueOf(ex.getMessage()));
		}
		finally 
		{
			closeDatabase();
		}
	}

	/**
	 * Replaces the cached list with a new fetch. A list obtained earlier from getAllAlarms still
	 * points to the old contents.
	 */
	public void Refresh()
	{
		FetchAllDAs();
	}

   /**
    * Returns null if insertAlarm reports -1 or throws. On success, the new row id is read before
    * closeDatabase runs, set on the entity, and the entity is added to the cache.
    */
   public AlarmEntity AddAlarmEntity(AlarmEntity entity)
   {
        try
        {
            openDatabase();
            AlarmDao alarmDao = new AlarmDao(mSQLiteDatabase);
			long result = alarmDao.insertAlarm(entity);
            if(result != -1)
            {
                entity.setId(alarmDao.getLastInsertRowId());
                mDAList.add(entity);
            }
            else
                entity = null;
        }
        catch(Exception ex)
        {
            entity = null;
            ex.printStackTrace();
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
        finally 
        {
            closeDatabase();
        }
        
        return entity;
   }

	/**
	 * The cache entry is removed only if the database delete returns true. Entries are matched by
	 * id, and only the first match is removed.
	 */
	public boolean DeleteAlarmEntity(AlarmEntity deleteAlarmEntity)
	{
		boolean result = false;
		
		try
		{
			openDatabase();
			AlarmDao alarmDao = new AlarmDao(mSQLiteDatabase);
			result = alarmDao.deleteAlarm(deleteAlarmEntity);
			if(result)
			{
				for(int i=0;i<mDAList.size();i++)
				{
					AlarmEntity  entity = mDAList.get(i);
					if(entity.getId() == deleteAlarmEntity.getId())
					{
						mDAList.remove(i);
						break;
					}
				}
			}
		}
		catch(Exception ex)
		{
			result = false;
			ex.printStackTrace();
			Log.e(TAG, ex.getMessage());
		}
		finally
		{
			closeDatabase();
		}
		return result;
	}

	/**
	 * Linear scan for an exact time match. Returns the first alarm found in list order, or null if
	 * none matches.
	 */
	public AlarmEntity GetAlarmEntityByTime(long time)
	{
		AlarmEntity result = null;
		for(int i = 0; i < mDAList.size(); i++)
		{
			AlarmEntity pe = mDAList.get(i);
			if(pe.getAlarmTime() == time)
			{
				result = pe;
				break;
			}
		}
		return result;
	}
	
	public AlarmEntity GetAlarmEntityById(int AlarmEntityId)
	{
		AlarmEntity result = null;
		for(int i = 0; i < mDAList.size(); i++)
		{
			AlarmEntity pe = mDAList.get(i);
			if(pe.getId() == AlarmEntityId)
			{
				result = pe;
				break;
			}
		}
		return result;
	}

    /**
     * Each match goes through DeleteAlarmEntity, so the database is opened and closed once per
     * deleted alarm.
     */
    public void DeleteAlarmEntityAtTime(long alarmTime)
    {
        // Walk backwards so removals from mDAList do not skip entries
        for(int i = mDAList.size() - 1; i >= 0; i--)
        {
        	AlarmEntity ae = mDAList.get(i);
        	if(ae.getAlarmTime() == alarmTime)
        	{
        		DeleteAlarmEntity(ae);
        	}
        }
    }
    
	/**
	 * Returns the cached list itself, not a copy. Any change a caller makes to it also changes the
	 * manager's cache.
	 */
	public List<AlarmEntity> getAllAlarms()
	{
		return mDAList;
	}
}
