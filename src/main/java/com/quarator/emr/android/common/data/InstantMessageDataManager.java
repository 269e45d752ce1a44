/*
 * Wraps InstantMessageDao so that each call opens the database, runs one DAO operation and closes
 * it again. Unlike the other managers it keeps no in-memory copy, so every read goes to the
 * database. GetLatestMessageList fetches a batch of messages for one receiver, moves stale state-2
 * messages to state 3 in memory and reverses the batch. It then hands the list to
 * FormatMessageTime, which marks which messages show a timestamp using the five-minute step from
 * GetNextShowTime. Failures are printed and come back as null, false or an empty list.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.util.Log;

import com.quarator.emr.android.common.Constants;
import com.quarator.emr.android.common.dao.InstantMessageDao;
import com.quarator.emr.android.common.dao.entity.InstantMessageEntity;
import com.quarator.emr.android.common.entity.InstantMessage;
import com.quarator.emr.android.common.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InstantMessageDataManager  extends BaseDataManager {
    protected static final String TAG = "InstantMessageDataManager";
    /**
     * Set by getInstance and cleared by finish; construction loads nothing.
     */
    private static InstantMessageDataManager INSTANCE = null;

    public static InstantMessageDataManager getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new InstantMessageDataManager(context);

        return INSTANCE;
    }

    public static void finish() {
        INSTANCE = null;
    }

    private InstantMessageDataManager(Context context) {
        super(context);
    }

    //count:要搜索的条数，to:接收者
    private List<InstantMessageEntity> SearchInstantMessage(int count,long startTime,long endTime,long to) {
    	// Starts empty so a query that throws yields an empty list; otherwise whatever the DAO
    	// returns is passed through.
    	List<InstantMessageEntity> mInstantMessageList = new ArrayList<InstantMessageEntity>();
        try {
            openDatabase();
            InstantMessageDao messageDao = new InstantMessageDao(mSQLiteDatabase);
            mInstantMessageList =  messageDao.SearchInstantMessage(count, startTime, endTime, to);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return mInstantMessageList;
    }

    /**
     * Copies the server id and create time from the message, plus the file paths and receiver,
     * onto a new entity; returns null on a -1 insert or any exception.
     */
    public InstantMessageEntity AddInstantMessage(InstantMessage message,int state,String filePath,String thumFilePath,long to) {
        InstantMessageEntity entity = new InstantMessageEntity();
        entity.setState(state);
        entity.setServerId(message.getId());
        entity.setCreateTime(message.getCreateTime());
        entity.setFilePath(filePath);
        entity.setThumFilePath(thumFilePath);
        entity.setTo(to);
        entity.setInstantMessage(message);

        try {
            openDatabase();
            InstantMessageDao messageDao = new InstantMessageDao(mSQLiteDatabase);
            if (messageDao.insertInstantMessage(entity) == -1) {
                return null;
            }
            entity.setId(messageDao.getLastInsertRowId());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDatabase();
        }

        return entity;
    }


    public boolean ModifyInstantMessage(InstantMessageEntity modifyInstantMessage) {
        try {
            openDatabase();
            InstantMessageDao messageDao = new InstantMessageDao(mSQLiteDatabase);
            // Keeps CREATED and turns every other state into UPDATED; the change is applied to the
            // passed entity even when the update then fails.
            if (modifyInstantMessage.getState() != State.CREATED) {
                modifyInstantMessage.setState(State.UPDATED);
            }
            if (messageDao.updateInstantMessageData(modifyInstantMessage)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Deletes by server id, not by local row id.
     */
    public boolean DeleteInstantMessage(Long serverId) {
        try {
            openDatabase();
            InstantMessageDao messageDao = new InstantMessageDao(mSQLiteDatabase);

            if (messageDao.deleteInstantMessageData(serverId)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
    }

    public boolean DeleteInstantMessageByToUserId(Long toUserId) {
        try {
            openDatabase();
            InstantMessageDao messageDao = new InstantMessageDao(mSQLiteDatabase);

            if (messageDao.deleteInstantMessageByToUserId(toUserId)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
    }

    public InstantMessageEntity GetInstantMessageByServerId(long serverId) {
        try {
            openDatabase();
            InstantMessageDao messageDao = new InstantMessageDao(mSQLiteDatabase);
            // The return inside try still runs closeDatabase in finally first; an exception leads
            // to the trailing return null.
            return messageDao.getInstantMessageByServerId(serverId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return null;
    }

    public InstantMessageEntity GetInstantMessageById(int id) {
        try {
            openDatabase();
            InstantMessageDao messageDao = new InstantMessageDao(mSQLiteDatabase);
            return messageDao.getInstantMessageById(id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return null;
    }

    /**
     * endTime 0 means no upper bound, replaced by MAX_DATE_VALUE+1. startTime 0 fetches at most 20
     * rows, any other start at most 100.
     */
    public List<InstantMessageEntity> GetLatestMessageList(long toUserID, long startTime, long endTime) {
        List<InstantMessageEntity> resultList = new ArrayList<InstantMessageEntity>();
        long searchEndTime;

        if(endTime == 0){
            searchEndTime = Constants.MAX_DATE_VALUE+1;
        }else{
            searchEndTime = endTime;
        }
        
        long searchStartTime;
        searchStartTime = startTime;
        
        int maxRecordCount = 20;
        if (startTime != 0) {// 获取历史消息，每次多获取几条
            maxRecordCount = 100;
        }
        
        List<InstantMessageEntity> entityList = SearchInstantMessage(maxRecordCount,searchStartTime, searchEndTime, toUserID);

        for (int i = 0; i < entityList.size(); i++) {
            InstantMessage message = entityList.get(i).getInstantMessage();
            // 状态为2的消息，判断时间是否已过一分钟，超过的话改为状态3
            if (message.getState() == 2
                    && message.getId() < Utils.AddMinute(Utils.GetSystemTime(), -1)) {
                message.setState(3);
            }

            // Inserting each row at index 0 reverses the DAO order: rows [m3, m2, m1] come out as
            // [m1, m2, m3].
            resultList.add(0, (entityList.get(i)));
        }

        return FormatMessageTime(resultList);
    }

    /**
     * Null or one-item lists come back untouched, so a lone message never has setIsShowTime
     * called. Otherwise the first item always shows and each later one shows only if created at
     * least five minutes after the last shown: 10:00 shows, 10:03 hides, 10:05 shows, 10:09 hides,
     * 10:11 shows.
     */
    public List<InstantMessageEntity> FormatMessageTime(List<InstantMessageEntity> result) {
        if (null == result || result.size() <= 1) {
            return result;
        }

        Long lastShowTime = result.get(0).getCreateTime();
        Long nextShowTime = GetNextShowTime(lastShowTime);
        result.get(0).setIsShowTime(true);

        for (int i = 1; i < result.size(); i++) {
            InstantMessageEntity entity = result.get(i);

            if (entity.getCreateTime() >= nextShowTime) {
                entity.setIsShowTime(true);
                nextShowTime = GetNextShowTime(entity.getCreateTime());
            } else {
                entity.setIsShowTime(false);
            }
        }
        return result;
    }

    // 取下一个显示时间值
    public long GetNextShowTime(long datetime) {
        // Takes milliseconds and adds five minutes through Calendar in the default time zone.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(datetime);

        c1.add(Calendar.MINUTE, 5);
        return c1.getTimeInMillis();
    }
    
    /**
     * Returns an empty list when the query throws; String.valueOf lets a null exception message be
     * logged.
     */
    public List<InstantMessageEntity> SearchAllImageMessages(long toUserID){
    	List<InstantMessageEntity> resultList = new ArrayList<InstantMessageEntity>();
    	try{
    		openDatabase();
            InstantMessageDao messageDao = new InstantMessageDao(mSQLiteDatabase);
            resultList =  messageDao.SearchAllImageMessages(toUserID);
    	}catch(Exception e){
    		e.printStackTrace();
    		Log.e(TAG, String.valueOf(e.getMessage()));
    	}finally{
    		closeDatabase();
    	}
    	
    	return resultList;
    }
}
