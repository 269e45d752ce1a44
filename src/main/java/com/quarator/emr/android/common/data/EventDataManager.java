/*
 * Caches every calendar event row in memory and sends each add, modify and delete through EventDao
 * first, touching the cached list only after the DAO reports success. The read methods filter the
 * cache by category, sharing flag, date range or start time, skip entries in State.DELETED, and
 * flag the first entry of each filtered group through setFirstOfType so a caller can see where a
 * group begins. The sync methods go straight to the DAO and leave the cache as it is. The instance
 * is created lazily, loads all rows in its constructor, and is dropped by finish.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.util.Log;

import com.quarator.emr.android.common.dao.EventDao;
import com.quarator.emr.android.common.dao.entity.EventEntity;
import com.quarator.emr.android.common.entity.CalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventDataManager extends BaseDataManager {
	protected static final String TAG = "EventDataManger";
	private static EventDataManager INSTANCE = null;	

	/**
	 * Replaced by each FetchAllEvents; a failed fetch leaves the old list in place.
	 */
	private List<EventEntity> mEventList = new ArrayList<EventEntity>();
	
	private EventDataManager(Context context) {
		super(context);
		FetchAllEvents();
	}

	public static EventDataManager getInstance(Context context) {
		if (INSTANCE == null)
			INSTANCE = new EventDataManager(context);
		return INSTANCE;
	}
	
	public static void finish() {
		INSTANCE = null;
	}
	
	private void FetchAllEvents(){
		try {
			openDatabase();
			EventDao eventDao = new EventDao(mSQLiteDatabase);
			mEventList = eventDao.FetchAllEvents();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
	}
	
	public void Refresh(){
		FetchAllEvents();
	}
	
	/**
	 * Builds a new entity holding the given state and event, and gives the event a fresh UUID
	 * before the insert. Returns null when the insert reports -1 or anything throws.
	 */
	public EventEntity AddEvent(CalendarEvent newEvent,int state) {
		EventEntity entity = new EventEntity();
		entity.setState(state);
		entity.setEvent(newEvent);
		entity.getEvent().setUUID(getUUID());
		
		try {
			openDatabase();
			EventDao eventDao = new EventDao(mSQLiteDatabase);
			if (eventDao.insertEvent(entity) == -1) {
				return null;
			}
	
			// This is the local row id; the event's own id is what GetEventEntityByServerId
			// matches.
			entity.setId(eventDao.getLastInsertRowId());
	
			// add to memory array
			mEventList.add(entity);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return null;
		} finally {
			closeDatabase();
		}

		return entity;
	}

	/**
	 * Any state other than CREATED becomes UPDATED before the write, so an entity still in CREATED
	 * stays CREATED. The loop has no break, so every cached entry with this id gets the new state
	 * and event.
	 */
	public boolean ModifyEvent(EventEntity modifyEvent) {
		try {
			openDatabase();
			EventDao eventDao = new EventDao(mSQLiteDatabase);

			if (modifyEvent.getState() != State.CREATED) {
				modifyEvent.setState(State.UPDATED);
			}
			if (eventDao.updateEventData(modifyEvent)) {
				// update memory array
				for (int i = 0; i < mEventList.size(); i++) {
					if (mEventList.get(i).getId() == modifyEvent.getId()) {
						mEventList.get(i).setState(modifyEvent.getState());
						mEventList.get(i).setEvent(modifyEvent.getEvent());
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
	 * Only the first cached entry with the matching id is removed.
	 */
	public boolean DeleteEvent(EventEntity deleteEvent) {
		try {
			openDatabase();
			EventDao eventDao = new EventDao(mSQLiteDatabase);
	
			if (eventDao.deleteEventData(deleteEvent)) {
				// delete memory array
				for (int i = 0; i < mEventList.size(); i++) {
					if (mEventList.get(i).getId() == deleteEvent.getId()) {
						mEventList.remove(i);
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
	 * Removes each cached category 20 event through removeEventData, then reloads the whole cache
	 * from the database instead of editing the list while it is being iterated. Returns false only
	 * if something throws.
	 */
	public boolean DeletePublicCalendarEvent() {
		try {
			openDatabase();
			EventDao eventDao = new EventDao(mSQLiteDatabase);
			
			for (int i = 0; i < mEventList.size(); i++) {
				if (mEventList.get(i).getEvent().getCategoryId() == 20) {//公共日历
					eventDao.removeEventData(mEventList.get(i));
				}
			}
		
			FetchAllEvents();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return false;
		} finally {
			closeDatabase();
		}
		
	}
	
	/**
	 * Concatenates three groups in fixed order: category 20 with sharing 1, category 20 with
	 * sharing 0, then category 30 with any sharing; each group gets its own firstOfType entry.
	 */
	public List<EventEntity> GetEventList(){
		List<EventEntity> resultList = new ArrayList<EventEntity>();
		resultList.addAll(GetEventListByCategoryId(20,1));//公共日历-推荐
		resultList.addAll(GetEventListByCategoryId(20,0));//公共日历
		resultList.addAll(GetEventListByCategoryId(30,-1));//个人日程
		
		return resultList;		
	}
	
	/**
	 * sharing -1 accepts any sharing value. The firstOfType flag is stored on the cached entity,
	 * so a later call with another filter overwrites it.
	 */
	public List<EventEntity> GetEventListByCategoryId(long categoryId,int sharing){
		List<EventEntity> resultList = new ArrayList<EventEntity>();
		
		for (int i=0;i<mEventList.size();i++){
			if (mEventList.get(i).getEvent().getCategoryId() == categoryId && mEventList.get(i).getState()!=State.DELETED
					&& (sharing == -1 || mEventList.get(i).getEvent().getSharing() == sharing)){
				if (resultList.size()==0){
					mEventList.get(i).setFirstOfType(true);
				}else{
					mEventList.get(i).setFirstOfType(false);
				}
				resultList.add(mEventList.get(i));
			}
		}
				
		return resultList;
	}
	
	public List<EventEntity> GetEventListByDate(Date selectDate){
		List<EventEntity> resultList = new ArrayList<EventEntity>();
		resultList.addAll(GetDayEventListByCategoryId(selectDate,20,1));//公共日历-推荐
		resultList.addAll(GetDayEventListByCategoryId(selectDate,20,0));//公共日历
		resultList.addAll(GetDayEventListByCategoryId(selectDate,30,-1));//个人日程
		
		return resultList;		
	}
	
	/**
	 * Date.after and Date.before are strict, so an event is kept when selectDate falls between its
	 * event date and end date with both bounds included.
	 */
	public List<EventEntity> GetDayEventListByCategoryId(Date selectDate,long categoryId,int sharing){
		List<EventEntity> resultList = new ArrayList<EventEntity>();
		try{
			for (int i=0;i<mEventList.size();i++){
				if (mEventList.get(i).getState()!=State.DELETED){
					CalendarEvent event = mEventList.get(i).getEvent();
					if (selectDate.after(event.getEndDate()) || selectDate.before(event.getEventDate())){
						 continue;
					}
					
					if (event.getCategoryId() == categoryId && (sharing == -1 || event.getSharing() == sharing)){
						if (resultList.size()==0){
							mEventList.get(i).setFirstOfType(true);
						}else{
							mEventList.get(i).setFirstOfType(false);
						}
						
						resultList.add(mEventList.get(i));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
				
		return resultList;
	}
	
	/**
	 * Picks events that start today within five minutes either side of the current clock. With now
	 * at 10:00: a start of 10:04 gives 9:59, not after now, so it is kept; 10:06 gives 10:01 and
	 * is dropped; 9:56 plus five is 10:01, after now, so it is kept; 9:55 gives exactly 10:00 and
	 * is dropped.
	 */
	public List<EventEntity> GetEventsStartAround(Date selectDate){
		List<EventEntity> resultList = new ArrayList<EventEntity>();
		try{
			for (int i=0;i<mEventList.size();i++){
				if (mEventList.get(i).getState()!=State.DELETED){
					CalendarEvent event = mEventList.get(i).getEvent();
					Date sdate = event.getStartTime();
					
					Calendar cstart = Calendar.getInstance();
					cstart.setTime(sdate);
					
					Calendar cnow = Calendar.getInstance();
					
					// Same-day check by year, month and day in the default time zone.
					if (cstart.get(Calendar.YEAR) != cnow.get(Calendar.YEAR) || cstart.get(Calendar.MONTH) != cnow.get(Calendar.MONTH)
							|| cstart.get(Calendar.DATE) != cnow.get(Calendar.DATE)){
						continue;
					}
					
					if (cstart.after(cnow) || cstart.equals(cnow)){//start>=now
						cstart.add(Calendar.MINUTE, -5);
						if (!cstart.after(cnow)){//start - 5min <= now
							resultList.add(mEventList.get(i));
						}
					}else{ //start<now
						cstart.add(Calendar.MINUTE, 5);
						if (cstart.after(cnow)){//start + 5min > now
							resultList.add(mEventList.get(i));
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
				
		return resultList;
	}
	
	public EventEntity GetEventEntityById(int Id){
		EventEntity result = null;
		
		for (int i = 0; i < mEventList.size(); i++) {
			if (mEventList.get(i).getId() == Id) {
				result = mEventList.get(i);
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Compares the event's own id, used here as the server id, not the local row id.
	 */
	public EventEntity GetEventEntityByServerId(long serverId){
		EventEntity result = null;
		
		for (int i = 0; i < mEventList.size(); i++) {
			if (mEventList.get(i).getEvent().getId() == serverId) {
				result = mEventList.get(i);
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Queries the DAO directly, bypassing the cache; returns null if the query throws.
	 */
	public List<EventEntity> FetchUnSyncEvents(){
		List<EventEntity> result = null;
		
		try {
			openDatabase();
			EventDao eventDao = new EventDao(mSQLiteDatabase);
			result = eventDao.FetchUnSyncEvents();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
		
		return result;
	}
	
	/**
	 * Only the DAO result decides the answer and the cached list is left unchanged; an exception
	 * falls through to the final return false.
	 */
	public boolean SyncEventEntity(EventEntity event){
		try {
			openDatabase();
			EventDao eventDao = new EventDao(mSQLiteDatabase);
			if (eventDao.SyncEventEntity(event)){
				return true;
			}else{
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
	
	/**
	 * Same pattern as SyncEventEntity: true only when the DAO reports success, false on failure or
	 * exception.
	 */
	public boolean UpdateStateToSynced(int id) {
		try {
			openDatabase();
			EventDao eventDao = new EventDao(mSQLiteDatabase);
			if (eventDao.UpdateStateToSynced(id)){
				return true;
			}else{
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
	
}
