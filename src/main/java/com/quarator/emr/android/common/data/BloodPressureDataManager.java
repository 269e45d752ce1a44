/*
 * Keeps an in-memory list of blood pressure records loaded from the local database, and answers
 * patient, date and id queries from that list. Writes go to BloodPressureDao first and are copied
 * into the list only when the database accepts them. One shared instance is built lazily by
 * getInstance and loads every row in its constructor; finish drops it, so the next getInstance
 * reloads from the database. Each database call opens the database, builds a DAO on it and closes
 * it in finally. The sync methods work on the database alone and leave the cached list as it is.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.util.Log;

import com.quarator.emr.android.common.dao.BloodPressureDao;
import com.quarator.emr.android.common.dao.entity.BloodPressureEntity;
import com.quarator.emr.android.common.entity.BloodPressure;
import com.quarator.emr.android.common.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BloodPressureDataManager extends BaseDataManager {

    protected static final String TAG = "BloodPressureDataManger";
    /**
     * Built on the first getInstance call and reused until finish clears it; a context passed on
     * later calls is ignored.
     */
    private static BloodPressureDataManager INSTANCE = null;

    /**
     * Filled from the DAO's FetchAllBloodPressures and then changed by add, modify and delete; the
     * query methods filter out State.DELETED entries themselves.
     */
    private List<BloodPressureEntity> mBloodPressureList;

    private BloodPressureDataManager(Context context) {
        super(context);
        mBloodPressureList = new ArrayList<BloodPressureEntity>();
        FetchAllBloodPressures();
    }

    public static BloodPressureDataManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new BloodPressureDataManager(context);
        }

        return INSTANCE;
    }

    public static void finish() {
        INSTANCE = null;
    }

    /**
     * The list is replaced only if the DAO call returns, so on an exception the previous contents
     * stay (an empty list when this runs from the constructor).
     */
    private void FetchAllBloodPressures() {
        try {
            openDatabase();
            BloodPressureDao bloodPressureDao = new BloodPressureDao(getSQLiteDatabase());
            mBloodPressureList = bloodPressureDao.FetchAllBloodPressures();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            closeDatabase();
        }
    }

    /**
     * Replaces the whole cache with a fresh read of the table.
     */
    public void Refresh() {
        FetchAllBloodPressures();
    }

    /***
     * 添加血压
     *
     * @param newBloodPressure
     */
    public BloodPressureEntity AddBloodPressure(BloodPressure newBloodPressure, int localPatientId) {
        // New records start in State.CREATED.
        return AddBloodPressure(newBloodPressure, localPatientId,  State.CREATED);
    }

    /***
     * 添加血压
     *
     * @param newBloodPressure
     */
    public BloodPressureEntity AddBloodPressure(BloodPressure newBloodPressure, int localPatientId, int state) {
        BloodPressureEntity bloodPressure = new BloodPressureEntity();
        bloodPressure.setBloodPressure(newBloodPressure);
        bloodPressure.setLocalPatientId(localPatientId);
        bloodPressure.setState(state);
        // A fresh UUID is set on the wrapped BloodPressure before insert, replacing any UUID it
        // already had.
        bloodPressure.getBloodPressure().setUuid(getUUID());

        try {
            openDatabase();
            BloodPressureDao bloodPressureDao = new BloodPressureDao(getSQLiteDatabase());
            // An insert result of -1 means the row was not written, so null is returned and the
            // cache is left unchanged.
            if (bloodPressureDao.insertBloodPressure(bloodPressure) == -1)
                return null;
            // The local id is taken from the last inserted row id, read right after the insert on
            // the same connection.
            bloodPressure.setId(bloodPressureDao.getLastInsertRowId());
            mBloodPressureList.add(bloodPressure);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            return null;
        } finally {
            closeDatabase();
        }
        return bloodPressure;
    }

    public boolean ModifyBloodPressure(BloodPressureEntity modifyBloodPressure) {

        try {
            openDatabase();
            BloodPressureDao bloodPressureDao = new BloodPressureDao(getSQLiteDatabase());

            // A record still in CREATED keeps that state, so it is still treated as new; any other
            // state becomes UPDATED.
            if (modifyBloodPressure.getState() != State.CREATED)
                modifyBloodPressure.setState(State.UPDATED);

            if (bloodPressureDao.updateBloodPressureData(modifyBloodPressure))
            {
                // Matches by local id and copies the state and BloodPressure into the cached
                // entry; every entry is checked, not just the first match.
                for(int i=0; i < mBloodPressureList.size(); i++)
                {
                    if(mBloodPressureList.get(i).getId() == modifyBloodPressure.getId()){
                        mBloodPressureList.get(i).setState(modifyBloodPressure.getState());
                        mBloodPressureList.get(i).setBloodPressure(modifyBloodPressure.getBloodPressure());
                    }
                }
                // True once the database update succeeds, even if no cached entry matched.
                return true;
            }
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            closeDatabase();
        }
        return false;
    }

    public boolean DeleteBloodPressure(BloodPressureEntity deleteBloodPressure) {
        try {
            openDatabase();
            BloodPressureDao bloodPressureDao = new BloodPressureDao(mSQLiteDatabase);
            // After a successful database delete, the first cached entry with the same local id is
            // removed; true is returned whether or not one was found.
            if (bloodPressureDao.deleteBloodPressureData(deleteBloodPressure))
            {
                for(int i=0; i < mBloodPressureList.size(); i++)
                    if(mBloodPressureList.get(i).getId() == deleteBloodPressure.getId())
                    {
                        mBloodPressureList.remove(i);
                        return true;
                    }
                return true;
            }
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            closeDatabase();
        }
        return false;
    }

    /**
     * Matches on the server patient id inside the BloodPressure and returns a new list that holds
     * the same cached entity objects.
     */
    public List<BloodPressureEntity> GetBloodPressureListByServerPatientId(long patientId) {
        List<BloodPressureEntity> bloodPressureList = new ArrayList<BloodPressureEntity>();

        for (int i=0; i<mBloodPressureList.size(); i++)
        {
            if(mBloodPressureList.get(i).getBloodPressure().getPatientId() == patientId && mBloodPressureList.get(i).getState() != State.DELETED)
                bloodPressureList.add(mBloodPressureList.get(i));
        }
        return bloodPressureList;
    }

    /**
     * Same filter as the server-id version, but on the local patient id kept in the entity.
     */
    public List<BloodPressureEntity> GetBloodPressureListByLocalPatientId(int patientId) {
        List<BloodPressureEntity> bloodPressureList = new ArrayList<BloodPressureEntity>();

        for (int i=0; i<mBloodPressureList.size(); i++)
        {
            if(mBloodPressureList.get(i).getLocalPatientId() == patientId && mBloodPressureList.get(i).getState() != State.DELETED)
                bloodPressureList.add(mBloodPressureList.get(i));
        }
        return bloodPressureList;
    }

    /**
     * Returns the first entry with this local id, including entries in State.DELETED; null when
     * none matches.
     */
    public BloodPressureEntity GetBloodPressureEntityById(int id) {

        for(int i=0; i < mBloodPressureList.size(); i++)
        {
            if(mBloodPressureList.get(i).getId() == id)
            {
                return mBloodPressureList.get(i);
            }
        }

        return null;
    }

    public BloodPressureEntity GetBloodPressureEntityByServerId(long id) {

        // Scans from the end, so when several entries share a server id the most recently added
        // one is returned.
        for(int i=mBloodPressureList.size() - 1; i >= 0; i--)
        {
            if(mBloodPressureList.get(i).getBloodPressure().getId() == id)
            {
                return mBloodPressureList.get(i);
            }
        }

        return null;
    }

    /**
     * Reads straight from the database rather than the cache; null is returned if an exception is
     * thrown.
     */
    public List<BloodPressureEntity> FetchUnSyncBloodPressures() {
        try {
            openDatabase();
            BloodPressureDao bloodPressureDao = new BloodPressureDao(mSQLiteDatabase);

            return bloodPressureDao.FetchUnSyncBloodPressures();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            closeDatabase();
        }

        return null;
    }

    /***
     * 同步血压记录
     *
     * @param bloodPressure
     */
    public boolean SyncBloodPressureEntity(BloodPressureEntity bloodPressure) {
        try {
            openDatabase();
            BloodPressureDao bloodPressureDao = new BloodPressureDao(mSQLiteDatabase);
            // Only the database row changes; the cached entry keeps its old state until Refresh.
            if (bloodPressureDao.SyncBloodPressureEntity(bloodPressure))
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            closeDatabase();
        }
        return false;
    }

    /***
     * 更新为同步状态
     *
     * @param id
     * @return
     */
    public boolean UpdateStateToSynced(int id) {
        try {
            openDatabase();
            BloodPressureDao bloodPressureDao = new BloodPressureDao(mSQLiteDatabase);
            // Changes the state in the database only; cached entries are not updated.
            if (bloodPressureDao.UpdateStateToSynced(id))
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            closeDatabase();
        }
        return false;
    }

    /***
     * 获取指定日期后的血压记录数
     *
     * @param date
     * @return
     */
    public int GetNewBloodPressureCount(long date) {
        // Counts non-deleted records of all patients whose create time is at or after date.
        int count = 0;

        for (int i=0; i<mBloodPressureList.size(); i++) {
            BloodPressureEntity bloodPressureEntity = mBloodPressureList.get(i);
            if(bloodPressureEntity.getState()==State.DELETED)
                continue;
            if (bloodPressureEntity.getBloodPressure().getCreateTime()>= date) {
                count += 1;
            }
        }
        return count;
    }

    public String getPatientBloodPressureSummary(long patientId) {
        // %1$d takes the record count, %2$d the percentage, and %% prints a literal percent sign.
        String defaultText = "过去%1$d次血压测量，%2$d%%偏高";
        List<BloodPressureEntity> bps = GetBloodPressureListByServerPatientId(patientId);
        int totalCount = bps.size();
        if (totalCount>0) {
            int abnormalCount = 0;
            for (int i=0; i<totalCount; i++){
                BloodPressure bp = bps.get(i).getBloodPressure();
                // A reading counts as high when getBps is above 140 or getBpd is above 90; exactly
                // 140 or 90 is not high.
                if(bp.getBps()>140 || bp.getBpd()>90)
                    abnormalCount += 1;
            }
            // Integer division truncates: 3 high out of 7 gives 300/7 = 42.
            defaultText = String.format(defaultText, totalCount, abnormalCount*100/totalCount);

            return defaultText;
        }
        return "无血压记录";
    }
    public BloodPressure[] GetWeekBPsByServerPatientId(long patientId, long time) {
        // Index 6 holds the day of time and index 0 the day six days earlier; a day with no
        // readings gets the empty BloodPressure from getDayMaxBP.
        BloodPressure[] bps = new BloodPressure[7];

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        for (int i=6; i>=0; i--) {
            bps[i] = getDayMaxBP(patientId, c);
            // 前移一天
            c.add(Calendar.DAY_OF_MONTH, -1);
        }

        return bps;
    }

    public BloodPressure[] GetMonthBPsByServerPatientId(long patientId, long time) {
        // Same layout as the week view over 31 days: index 30 is the day of time and index 0 is
        // thirty days earlier.
        BloodPressure[] bps = new BloodPressure[31];

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);

        for (int i=30; i>=0; i--) {
            bps[i] = getDayMaxBP(patientId, c);
            // 前移一天
            c.add(Calendar.DAY_OF_MONTH, -1);
        }

        return bps;
    }

    public BloodPressure getDayMaxBP(long patientId, Calendar day) {
        // A fresh BloodPressure is the starting value and is returned for a day with no readings;
        // a reading replaces it only if its score is strictly higher.
        BloodPressure maxBP = new BloodPressure();

        Calendar calendar = Calendar.getInstance();
        for (int i=0; i<mBloodPressureList.size(); i++) {
            BloodPressure bp = mBloodPressureList.get(i).getBloodPressure();
            if (bp.getPatientId() == patientId && mBloodPressureList.get(i).getState() != State.DELETED) {

                calendar.setTimeInMillis(bp.getCreateTime());

                // Compares calendar year, month and day in the default time zone, so readings
                // match by local date rather than a 24-hour window.
                if (calendar.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
                        calendar.get(Calendar.MONTH) == day.get(Calendar.MONTH) &&
                        calendar.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {

                    maxBP = getMaxAverageBPValue(bp, maxBP);
                }
            }
        }

        return maxBP;
    }

    private BloodPressure getMaxAverageBPValue(BloodPressure bp1, BloodPressure bp2) {
        // The score is getBps plus twice getBpd: 120/80 scores 280 and 130/70 scores 270, so
        // 120/80 wins; on a tie bp2, the current best, is kept.
        if (bp1.getBps()+bp1.getBpd()*2 > bp2.getBps()+bp2.getBpd()*2) {
            return bp1;
        } else {
            return bp2;
        }
    }

    public long getMinBPDateByServerPatientId(long patientId) {
        // Starts from the current time, so a patient with no records gets now.
        long bpDate = Utils.GetSystemTime();

        for (int i=0; i<mBloodPressureList.size(); i++) {
            BloodPressure bp = mBloodPressureList.get(i).getBloodPressure();
            if (bp.getPatientId() == patientId && mBloodPressureList.get(i).getState() != State.DELETED){
                if (bp.getCreateTime() < bpDate)
                    bpDate = bp.getCreateTime();
            }
        }

        return bpDate;
    }

    public List<BloodPressureEntity> GetBPListByServerPatientId(long patientId, long begin, long end) {
        List<BloodPressureEntity> result = new ArrayList<BloodPressureEntity>();
        for (int i=0; i<mBloodPressureList.size(); i++) {
            if (mBloodPressureList.get(i).getBloodPressure().getPatientId() == patientId && mBloodPressureList.get(i).getState() != State.DELETED) {
                BloodPressure bp = mBloodPressureList.get(i).getBloodPressure();

                // The range is half-open: begin is included and end is excluded.
                if (bp.getCreateTime() >= begin && bp.getCreateTime() < end)
                    result.add(mBloodPressureList.get(i));
            }
        }

        return result;
    }
}
