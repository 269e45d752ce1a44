/*
 * Keeps an in-memory list of patient rows from the local SQLite database and answers lookups,
 * keyword searches and home-screen counts from that list. One shared instance is built through
 * getInstance and fills the list when it is constructed; Refresh reloads it. Each write opens the
 * database, makes one PatientDao call and closes the database in a finally block. On success the
 * change is copied into the list, so later searches see it without a reload. Deleting a patient
 * also marks that patient's records deleted through RecordDataManager, and searches and counts
 * consult DoctorPatientDataManager and LastChatMessageDataManager.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.util.Log;

import com.quarator.emr.android.common.dao.PatientDao;
import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.dao.entity.PatientEntity;
import com.quarator.emr.android.common.dao.entity.RecordEntity;
import com.quarator.emr.android.common.dao.entity.SummaryEntity;
import com.quarator.emr.android.common.entity.PatientFull;
import com.quarator.emr.android.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PatientDataManager extends BaseDataManager {
	protected static final String TAG = "PatientDataManger";
	/**
	 * Lazily created singleton; finish clears it, so the next getInstance builds a new manager and
	 * reloads from the database.
	 */
	private static PatientDataManager INSTANCE = null;
	/**
	 * Cache of every patient row, including rows in DELETED state. FetchAllPatients replaces it
	 * wholesale, and add, modify and delete update it in place.
	 */
	private  List<PatientEntity> mPatientList=new ArrayList<PatientEntity>();
	
	/**
	 * Only the context passed while INSTANCE is null is kept; later calls ignore their argument.
	 */
	public static PatientDataManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new PatientDataManager(context);
		}
		return INSTANCE;
	}
	
	public static void finish() {
        INSTANCE = null;
    }
	
	private PatientDataManager(Context context) {
		super(context);
		FetchAllPatients();
	}	
	/**
	 * Returns the profile of the last cached entry, which is where AddPatient appends; null when
	 * the cache is empty.
	 */
	public PatientFull GetPatientProfile(){
		if(mPatientList!=null && mPatientList.size()>0){			
			return mPatientList.get(mPatientList.size()-1).getPatient();
		}
		return null;
    }
	public PatientEntity GetPatientEntity(){
		if(mPatientList!=null && mPatientList.size()>0){			
			return mPatientList.get(mPatientList.size()-1);
		}
		return null;
    }
	
	//从本地数据库中获取全部的病人信息
	private void FetchAllPatients(){
		// If the query throws, mPatientList keeps its previous contents, so a failed reload leaves
		// the old list rather than an empty one.
		try{
			openDatabase();		
			PatientDao patientDao = new PatientDao(mSQLiteDatabase);		
			mPatientList=patientDao.FetchAllPatients();
	
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
		}finally{				
			closeDatabase();
		}
	}
	//获取未同步的病人
	public List<PatientEntity> FetchUnSyncPatients(){
		// Reads straight from the database, bypassing the cache. It returns null, not an empty
		// list, when the query throws, so callers must check for null.
		try{
			openDatabase();		
			PatientDao patientDao = new PatientDao(mSQLiteDatabase);		
			return  patientDao.FetchUnSyncPatients();
	
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}finally{				
			closeDatabase();
		}
		return null;
	}
	
	//同步本地的病人信息
	public boolean SyncPatientProfileFull(PatientEntity patient){
		// The result is whatever the DAO reports, and any exception becomes false. The cache is
		// not touched here.
		try {
			openDatabase();			
			PatientDao patientDao = new PatientDao(mSQLiteDatabase);
			if(patientDao.SyncPatientProfileFull(patient)==true){
				return true;
			}else{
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
	
	//状态转为已同步
	public boolean UpdateStateToSynced(int id){
		// id is the local row id. The cached entry keeps its old state until the next Refresh.
		try {
			openDatabase();			
			PatientDao patientDao = new PatientDao(mSQLiteDatabase);
			if(patientDao.UpdateStateToSynced(id)){
				return true;			
			}else{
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
	public void Refresh(){
		//刷新数据
		FetchAllPatients();
	}
	
	//数据保存到本地	
	public PatientEntity AddPatient(PatientFull newPatient){	
		// New patients default to CREATED, which ModifyPatient then preserves instead of switching
		// them to UPDATED.
		return AddPatient(newPatient,State.CREATED);
	}

	/**
	 * Wraps newPatient in a new entity, stamps it with a UUID from the base class and inserts it;
	 * the local id is taken from getLastInsertRowId after the insert. Returns null when the insert
	 * reports -1 or throws, and the cache is then unchanged.
	 */
	public PatientEntity AddPatient(PatientFull newPatient,int state){
		//将新对象增加到病人列表之后
		PatientEntity patient=new PatientEntity();
		patient.setPatient(newPatient);
		patient.setState(state);
		patient.getPatient().setUUID(getUUID());
		
		try {
			openDatabase();
			PatientDao patientDao = new PatientDao(mSQLiteDatabase);		
			if(patientDao.insertPatient(patient)==-1){
				return null;
			}else{
				patient.setId(patientDao.getLastInsertRowId());
				// Appended last, which is the entry that GetPatientProfile and GetPatientEntity
				// read.
				mPatientList.add(patient);
			}
			
		} catch (Exception e) {
			e.printStackTrace();			
			return null;
		} finally {
			closeDatabase();
		}	
		return patient;
	}
	
	//修改病人信息 保存到本地
	public boolean ModifyPatient(PatientEntity modifyPatient){
		try {
			openDatabase();			
			PatientDao patientDao = new PatientDao(mSQLiteDatabase);
			
			
			// A row in CREATED state keeps that state, so it is still sent as new. Every other
			// state becomes UPDATED; for example, a row already marked synced by
			// UpdateStateToSynced is saved as UPDATED.
			if(modifyPatient.getState()!=State.CREATED){
				modifyPatient.setState(State.UPDATED);
			}
			
			// The state change above stays on modifyPatient even if this update fails. On success,
			// every cached entry with the same local id is overwritten, not only the first.
			if(patientDao.updatePatientData(modifyPatient)){				
				//如果保存成功，更新对象内容
				for(int i=0;i<mPatientList.size();i++){
					if(mPatientList.get(i).getId()==modifyPatient.getId()){
						mPatientList.get(i).setState(modifyPatient.getState());
						mPatientList.get(i).setPatient(modifyPatient.getPatient());
					}
				}
				return true;			
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return false;
		} finally {
			closeDatabase();

		}			
		// Reached only when the DAO update returns false.
		return false;		
	}	
	
	//删除病人数据
	public boolean DeletePatient(PatientEntity deletePatient){
		try {
			openDatabase();
			PatientDao patientDao = new PatientDao(mSQLiteDatabase);

			// The cache removal and the record cascade run only after the DAO reports success. An
			// exception anywhere, including in the cascade, returns false without logging, even
			// though the row and cache entry may already be gone.
			if(patientDao.deletePatientData(deletePatient)){	
				//从本地集合中删除该对象
				for(int i=0;i<mPatientList.size();i++){
					if(mPatientList.get(i).getId()==deletePatient.getId()){
						mPatientList.remove(i);
						break;
					}
				}
				//将该病人相应的病历设置为删除
				List<RecordEntity> recordList = RecordDataManager.getInstance(mContext).GetRecordListByPatientId(deletePatient.getId());
				for(int j=0;j<recordList.size();j++){							
					recordList.get(j).setState(State.DELETED);
					RecordDataManager.getInstance(mContext).DeleteRecord(recordList.get(j));
				}
				return true;			
			}
		} catch (Exception e) {
			return false;
		} finally {
			closeDatabase();
		}	
		return false;		
	}

	/**
	 * Linear scan by local row id that includes DELETED entries; returns the first match or null.
	 */
	public PatientEntity GetPatientEntityById(int patientId){
		for(int i=0;i<mPatientList.size();i++){
			if(mPatientList.get(i).getId()==patientId){
				return mPatientList.get(i);
			}
		}
		return null;
	}
	/**
	 * Matches on the server-side id held in the profile. If several cached patients share a server
	 * id, the first one wins.
	 */
	public PatientEntity GetPatientEntityByServerId(long serverId){
		for(int i=0;i<mPatientList.size();i++){
			if(mPatientList.get(i).getPatient().getId()==serverId){
				return mPatientList.get(i);
			}
		}
		return null;
	}
	public long GetServerPatientIdById(int id){
		// Unlike the other getters, this reloads the whole cache from the database before the
		// lookup. It returns 0 when no local row has this id.
		FetchAllPatients();
		PatientEntity patient=GetPatientEntityById(id);
		if(patient!=null){
			return patient.getPatient().getId();		
		}else{
			return 0;
		}		
	}
	
	//根据服务器的id取得本地id
	public long GetLocalPatientIdByServerId(long id){
		// Returns 0 when no cached patient has this server id.
		PatientEntity patient=GetPatientEntityByServerId(id);	
		if(patient!=null){
			return patient.getId();		
		}else{
			return 0;
		}		
	}
	/**
	 * Skips DELETED rows and keeps a patient only if three checks pass. keyword must be empty or a
	 * case-sensitive substring of the first name, and the patient must be a favorite when
	 * isFavorite is true. It must also have a non-zero provider id, or else
	 * DoctorPatientDataManager must report that providerId attended its server id. A null keyword
	 * or isFavorite throws.
	 */
	public List<PatientEntity> SearchPatientListByKeyword(String keyword,Boolean isFavorite,long providerId){
		List<PatientEntity> resultList=new ArrayList<PatientEntity>();
		for(int i=0;i<mPatientList.size();i++){
			if(mPatientList.get(i).getState()==State.DELETED){
				continue;
			}
			if(keyword.equals("")||mPatientList.get(i).getPatient().getFirstName().indexOf(keyword)>=0){
				
			}else{
				continue;
			}
			if(isFavorite==true){	
				if(mPatientList.get(i).getPatient().isFavorite()){
					
				}else{
					continue;
				}
			}
			//我的病人 和我看过的病人
			if(mPatientList.get(i).getPatient().getProviderId()!=0){
				//我的病人
				
			}else if(DoctorPatientDataManager.getInstance(mContext)
					.IsDoctorAttendedPatient(providerId,mPatientList.get(i).getPatient().getId())){
				//自己看过的病人
			}else{
				continue;
			}			
			resultList.add(mPatientList.get(i));
		}
	
		return SortPatientList(resultList);
	}
	/**
	 * Keeps only non-DELETED patients with a non-zero provider id; an empty keyword returns all of
	 * them.
	 */
	public List<PatientEntity> SearchMyPatientListByKeyword(String keyword){
		List<PatientEntity> resultList=new ArrayList<PatientEntity>();
		for(int i=0;i<mPatientList.size();i++){
			if(mPatientList.get(i).getState()!=State.DELETED&&
					mPatientList.get(i).getPatient().getProviderId()!=0){
				if(!keyword.equals("")){
					if(mPatientList.get(i).getPatient().getFirstName().indexOf(keyword)>-1){
						resultList.add(mPatientList.get(i));
					}
				}else{
					resultList.add(mPatientList.get(i));
				}
			}	
		}
		return SortPatientList(resultList);
	}
	public  List<PatientEntity> SearchAttendedPatientListByKeyword(String keyword,long providerId){
		// Starts from the approved doctor-patient links for providerId and maps each link's server
		// patient id to a cached patient. Links whose patient is not cached or is DELETED are
		// dropped, and a patient linked twice appears twice.
		List<DoctorPatientEntity> doctorPatientEntity = DoctorPatientDataManager.getInstance(mContext).GetApprovedDoctorPatientListByProviderId(providerId);	
		List<PatientEntity> resultList=new ArrayList<PatientEntity>();
		for(int i=0;i<doctorPatientEntity.size();i++){
			PatientEntity patientEntity=GetPatientEntityByServerId(doctorPatientEntity.get(i).getDoctorPatient().getPatientId());
			if(patientEntity!=null&&patientEntity.getState()!=State.DELETED){
				if(!keyword.equals("")){
					if(patientEntity.getPatient().getFirstName().indexOf(keyword)>-1){
						resultList.add(patientEntity);
					}
				}else{
					resultList.add(patientEntity);	
				}
			}			
		}
		return SortPatientList(resultList);
	}
	
	/**
	 * Patients that have a last chat message are each inserted at index 0, so they come first in
	 * reverse input order, followed by the rest in input order. Example: A(chat), B, C(chat)
	 * becomes C, A, B. It also resets the flag to 0 on the cached objects themselves.
	 */
	public List<PatientEntity> SortPatientList(List<PatientEntity> patientList){
		//修改正在聊天病人的显示顺序
		List<PatientEntity> resultList=new ArrayList<PatientEntity>();
		for(int i=0;i<patientList.size();i++){
	
			patientList.get(i).setFlag(0);
			if(LastChatMessageDataManager.getInstance(mContext).GetLastChatMessage(patientList.get(i).getPatient().getId())==null){
				resultList.add(patientList.get(i));
			}else{
				resultList.add(0,patientList.get(i));
			}
		}
		
		return resultList;
	}
	
	//首页统计
	public SummaryEntity GetPatientSummary(){
		int totalPatientCount=0;
		int favoritePatientCount=0;
		int newPatientCount=0;		
		// Computed once, so every count, including those from the other managers, uses the same
		// cutoff.
		long today = Utils.GetToday();
	
		for(int i=0;i<mPatientList.size();i++){
			if(mPatientList.get(i).getState()==State.DELETED){					
				continue;
			}			
			if(mPatientList.get(i).getPatient().getProviderId()!=0){
				totalPatientCount++;
			}	
			//今日新增的病人
			if(mPatientList.get(i).getPatient().getProviderId()!=0
					&&mPatientList.get(i).getPatient().getCreateTime()>=today){
				newPatientCount++;
			}
			
			//判断收藏病人
			if(mPatientList.get(i).getPatient().getProviderId()!=0
					&&mPatientList.get(i).getPatient().isFavorite()){
				favoritePatientCount++;
			}
		}
		
		int newRecordCount=RecordDataManager.getInstance(mContext).GetNewRecordCount(today);
		int newAttendedPatientCount=DoctorPatientDataManager.getInstance(mContext).GetNewDoctorPatientCount(today);
		int attendedPatientCount = DoctorPatientDataManager.getInstance(mContext).GetAttendedDoctorPatientCount();
		
		SummaryEntity summary=new SummaryEntity();		
		summary.setTotalPatientCount(totalPatientCount);
		summary.setFavoritePatientCount(favoritePatientCount);
		summary.setNewPatientCount(newPatientCount);				
		summary.setNewRecordCount(newRecordCount);
		summary.setAttendedPatientCount(attendedPatientCount);
		summary.setNewAttendedPatientCount(newAttendedPatientCount);
		return summary;		
	}	
}
