/*
 * Reads and writes risk assessment rows through RiskAssessDao with no in-memory cache, so each
 * read runs a fresh query. Every method opens the database, makes one DAO call (the server-id
 * lookup uses a full fetch instead), and closes the database in a finally block. Failures are
 * logged and turned into an empty list, null or false. Modify marks rows not in CREATED as UPDATED
 * before writing, and the sync helpers fetch unsynced rows, sync a row, and mark a row as synced.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.util.Log;

import com.quarator.emr.android.common.assessment.RiskAssess;
import com.quarator.emr.android.common.dao.RiskAssessDao;
import com.quarator.emr.android.common.dao.entity.RiskAssessEntity;

import java.util.ArrayList;
import java.util.List;

public class RiskAssessDataManager extends BaseDataManager
{
	protected final static String TAG = "AssessmentDataManager";
	private static RiskAssessDataManager INSTANCE = null;

	public static RiskAssessDataManager getInstance(Context activityContext)
	{
		if (INSTANCE == null)
		{
			INSTANCE = new RiskAssessDataManager(activityContext);
		}
		return INSTANCE;
	}

	public static void finish()
	{
		INSTANCE = null;
	}

	/**
	 * Loads nothing at construction, so every read goes to the database.
	 */
	private RiskAssessDataManager(Context activityContext)
	{
		super(activityContext);
	}

	public List<RiskAssessEntity> FetchAllRiskAssess()
	{
        // Stays an empty list when the query throws, so in that case callers get something they
        // can iterate.
        List<RiskAssessEntity> mAssessmentList = new ArrayList<RiskAssessEntity>();
		try
		{
			openDatabase();
			RiskAssessDao assessmentDao = new RiskAssessDao(mSQLiteDatabase);
            mAssessmentList= assessmentDao.FetchAllAssessments();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// String.valueOf turns a null exception message into the text "null" before logging.
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		finally
		{
			closeDatabase();
		}
        return mAssessmentList;
	}

	public void Refresh()
	{
		FetchAllRiskAssess();
	}

	public RiskAssessEntity AddRiskAssess(RiskAssess assessResult)
	{
		return AddRiskAssess(assessResult, State.CREATED);
	}

	/**
	 * The returned entity never gets an id from the insert. Null comes back only when the insert
	 * reports -1 or an exception is thrown.
	 */
	public RiskAssessEntity AddRiskAssess(RiskAssess assessResult, int state)
	{
		RiskAssessEntity newEntity = new RiskAssessEntity();
		newEntity.setState(state);
		newEntity.setRiskAssessData(assessResult);
		try
		{
			openDatabase();
			RiskAssessDao assessmentDao = new RiskAssessDao(mSQLiteDatabase);
			long re = assessmentDao.insertAssessment(newEntity);
			if(re == -1)
			{
				return null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return null;
		}
		finally
		{
			closeDatabase();
		}
		return newEntity;
	}

	public boolean ModifyRiskAssess(RiskAssessEntity modifyAssessment)
	{
		boolean re = false;
		try
		{
			openDatabase();
			RiskAssessDao assessmentDao = new RiskAssessDao(mSQLiteDatabase);
            // A CREATED row stays CREATED, and any other state is changed to UPDATED on the
            // caller's object before the write.
            if(modifyAssessment.getState() != State.CREATED){
                modifyAssessment.setState(State.UPDATED);
            }
			re = assessmentDao.updateAssessmentData(modifyAssessment);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			re = false;
		}
		finally
		{
			closeDatabase();
		}
		return re;
	}

	public boolean DeleteRiskAssess(RiskAssessEntity deleteAssessment)
	{
		boolean re = false;
		try
		{
			openDatabase();
			RiskAssessDao assessmentDao = new RiskAssessDao(mSQLiteDatabase);
			re = assessmentDao.deleteAssessmentData(deleteAssessment);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			re = false;
		}
		finally
		{
			closeDatabase();
		}
		return re;
	}

	/**
	 * The DAO query decides which row counts as latest; this method returns null when that query
	 * throws.
	 */
	public RiskAssessEntity GetLatestRiskAssessEntity()
	{
        try {
            openDatabase();
            RiskAssessDao assessmentDao = new RiskAssessDao(mSQLiteDatabase);
            return assessmentDao.GetLatestAssessmentEntity();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            closeDatabase();
        }
        return null;
    }


	/**
	 * Loads every assessment and scans them in order, returning the first whose RiskAssess data id
	 * equals serverId, or null. Because nothing is cached, each call reads the whole table.
	 */
	public RiskAssessEntity GetRiskAssessEntityByServerId(long serverId)
	{
        List<RiskAssessEntity> mAssessmentList = new ArrayList<RiskAssessEntity>();
        mAssessmentList = FetchAllRiskAssess();
		RiskAssessEntity riskAssessEntity = null;
        for(int i = 0;i<mAssessmentList.size();i++)
		{
			if (mAssessmentList.get(i).getRiskAssessData().getId() == serverId)
			{
				riskAssessEntity = mAssessmentList.get(i);
				return riskAssessEntity;
			}
		}
		return riskAssessEntity;
	}

	public List<RiskAssessEntity> FetchUnSyncRiskAssesses()
	{
		try
		{
			openDatabase();
			RiskAssessDao assessmentDao = new RiskAssessDao(mSQLiteDatabase);
            // Returns null rather than an empty list when the query throws, unlike
            // FetchAllRiskAssess.
            return assessmentDao.FetchUnSyncAssessments();
        }
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			closeDatabase();
		}
		return null;
	}

	/**
	 * Both sync helpers pass the DAO's boolean through and give false when it throws.
	 */
	public boolean SyncRiskAssessEntity(RiskAssessEntity assessment)
	{
		try
		{
			openDatabase();
			RiskAssessDao assessmentDao = new RiskAssessDao(mSQLiteDatabase);
			if(assessmentDao.SyncAssessmentEntity(assessment))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			closeDatabase();
		}
		return false;
	}

	public boolean UpdateStateToSynced(int id)
	{
		try
		{
			openDatabase();
			RiskAssessDao assessmentDao = new RiskAssessDao(mSQLiteDatabase);
			if(assessmentDao.UpdateStateToSynced(id))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			closeDatabase();
		}
		return false;
	}
}
