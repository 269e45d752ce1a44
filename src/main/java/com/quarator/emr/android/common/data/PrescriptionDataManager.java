/*
 * Keeps every prescription row from the local database in a singleton's list, loaded when the
 * singleton is built and again on Refresh. Writes go through PrescriptionDao inside open/close
 * pairs and update the list on success. Queries filter the list by server patient id, provider id,
 * drug name or id, and one builds a readable medication sentence for a patient. Sync support reads
 * unsynced rows directly from the database and offers DAO-backed sync and mark-as-synced calls.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.util.Log;

import com.quarator.emr.android.common.dao.PrescriptionDao;
import com.quarator.emr.android.common.dao.entity.PrescriptionEntity;
import com.quarator.emr.android.common.entity.Prescription;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionDataManager extends BaseDataManager {
	protected static final String TAG = "PrescriptionDataManger";
	private static PrescriptionDataManager INSTANCE = null;
	/**
	 * Cache of all prescription rows, including DELETED ones.
	 */
	private  List<PrescriptionEntity> mPrescriptionList=new ArrayList<PrescriptionEntity>();
	
	/**
	 * Only the context passed while INSTANCE is null is kept.
	 */
	public static PrescriptionDataManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new PrescriptionDataManager(context);
		}
		return INSTANCE;
	}
	
	public static void finish() {
        INSTANCE = null;
    }
	
	private PrescriptionDataManager(Context context) {
		super(context);
		FetchAllPrescriptions();
	}	
	
	//从本地数据库中获取全部的处方信息
	private void FetchAllPrescriptions(){
		// A failed query leaves the previous list in place.
		try{
			openDatabase();		
			PrescriptionDao prescriptionDao = new PrescriptionDao(mSQLiteDatabase);		
			mPrescriptionList=prescriptionDao.FetchAllPrescriptions();
	
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}finally{				
			closeDatabase();
		}
	}
	
	public void Refresh(){
		//刷新数据
		FetchAllPrescriptions();
	}
	
	//数据保存到本地	
	public PrescriptionEntity AddPrescription(Prescription newPrescription){	
		// Defaults the local patient id to 0 and the state to CREATED.
		return AddPrescription(newPrescription,0);
	}

	public PrescriptionEntity AddPrescription(Prescription newPrescription,int patientId){	
		return AddPrescription(newPrescription,patientId,State.CREATED);
	}
	
	/**
	 * Stamps a new UUID, inserts the row and takes the local id from getLastInsertRowId. Returns
	 * null when the insert reports -1 or throws, and the cache is then unchanged.
	 */
	public PrescriptionEntity AddPrescription(Prescription newPrescription,int patientId,int state){
		//将新对象增加到处方列表之后
		PrescriptionEntity prescription=new PrescriptionEntity();
		prescription.setPrescription(newPrescription);
		prescription.setState(state);
		prescription.setLocalPatientId(patientId);
		prescription.getPrescription().setUuid(getUUID());
		
		try {
			openDatabase();
			PrescriptionDao prescriptionDao = new PrescriptionDao(mSQLiteDatabase);
			if(prescriptionDao.insertPrescription(prescription)==-1){
				return null;
			}else{
				prescription.setId(prescriptionDao.getLastInsertRowId());
				mPrescriptionList.add(prescription);
			}
			
		} catch (Exception e) {
			e.printStackTrace();		
			Log.e(TAG, e.getMessage());
			return null;
		} finally {
			closeDatabase();
		}	
		return prescription;
		
	}
	
	//修改处方信息 保存到本地
	public boolean ModifyPrescription(PrescriptionEntity modifyPrescription){
		try {
			openDatabase();			
			PrescriptionDao prescriptionDao = new PrescriptionDao(mSQLiteDatabase);
			// CREATED rows stay CREATED, so they are still sent as new; any other state becomes
			// UPDATED, even if the save below fails.
			if(modifyPrescription.getState()!=State.CREATED){
				modifyPrescription.setState(State.UPDATED);
			}
			
			if(prescriptionDao.updatePrescriptionData(modifyPrescription)){				
				//如果保存成功，更新对象内容
				for(int i=0;i<mPrescriptionList.size();i++){
					if(mPrescriptionList.get(i).getId()==modifyPrescription.getId()){
						mPrescriptionList.get(i).setState(modifyPrescription.getState());
						mPrescriptionList.get(i).setPrescription(modifyPrescription.getPrescription());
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
		return false;		
	}	
	
	//删除处方数据
	public boolean DeletePrescription(PrescriptionEntity deletePrescription){
		try {
			openDatabase();
			PrescriptionDao prescriptionDao = new PrescriptionDao(mSQLiteDatabase);
			// Returns true once the DAO delete succeeds, whether or not the entry was cached. Only
			// the first cached entry with that id is removed.
			if(prescriptionDao.deletePrescriptionData(deletePrescription)){	
				for(int i=0;i<mPrescriptionList.size();i++){
					if(mPrescriptionList.get(i).getId()==deletePrescription.getId()){
						mPrescriptionList.remove(i);	
						return true;
					}
				}	
				//无论如何都返回true
				return true;			
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return false;
		} finally {
			closeDatabase();
		}			
		return false;		
	}
	
	//根据病人ID取得处方列表
	public List<PrescriptionEntity> GetPrescriptionListByServerId(long patientId){
		List<PrescriptionEntity> resultList=new ArrayList<PrescriptionEntity>();
		
		for(int i=0;i<mPrescriptionList.size();i++){			
			if(mPrescriptionList.get(i).getState()==State.DELETED){
				continue;
			}
			if(mPrescriptionList.get(i).getPrescription().getPatientId()==
					patientId	&& mPrescriptionList.get(i).getPrescription().getProviderId() == 0){
				resultList.add(mPrescriptionList.get(i));
			}					
		}
		return resultList;
	}
	
	//根据医生ID取得处方列表
	public List<PrescriptionEntity> GetPrescriptionListByProviderId(long providerId){
		List<PrescriptionEntity> resultList=new ArrayList<PrescriptionEntity>();
		
		for(int i=0;i<mPrescriptionList.size();i++){
			if(mPrescriptionList.get(i).getState()==State.DELETED){
				continue;
			}
			// Any non-DELETED prescription whose provider id equals providerId.
			if(mPrescriptionList.get(i).getPrescription().getProviderId()==providerId){
				resultList.add(mPrescriptionList.get(i));
			}					
		}
		return resultList;
	}	
	
	/**
	 * Returns the first exact, case-sensitive match, DELETED rows included. A cached prescription
	 * with a null drug name throws.
	 */
	public PrescriptionEntity GetPrescriptionEntityByDrugName(String sDrugName){
		for(int i=0;i<mPrescriptionList.size();i++){
			if(mPrescriptionList.get(i).getPrescription().getDrugName().equals(sDrugName)){
				return mPrescriptionList.get(i);
			}
		}
		return null;
	}
	public PrescriptionEntity GetPrescriptionEntityById(int prescriptionId){
		for(int i=0;i<mPrescriptionList.size();i++){
			if(mPrescriptionList.get(i).getId()==prescriptionId){
				return mPrescriptionList.get(i);
			}
		}
		return null;
	}
	public PrescriptionEntity GetPrescriptionEntityByServerId(long serverId){
		for(int i=0;i<mPrescriptionList.size();i++){
			if(mPrescriptionList.get(i).getPrescription().getId()==serverId){
				return mPrescriptionList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Joins drug names with the ideographic enumeration comma after a fixed "currently taking"
	 * prefix; for example, drugs X and Y give the prefix then X、Y. With no matches it returns a
	 * fixed no-medication sentence.
	 */
	public String GetPrescriptionStringByServerPatientId(long patientId){
		//要使用服务器端的病人ID（提供给服务器用的）
		List<PrescriptionEntity> resultList = GetPrescriptionListByServerId(patientId);
		if(resultList.size()>0){
			String result="正在服用：";
			for(int i=0;i<resultList.size();i++){
				result+=resultList.get(i).getPrescription().getDrugName();
				if(i<resultList.size()-1){
					result+="、";					
				}
			}
			return result;
		}
		return "当前没有服用药物";
	}
	//未同步
	public List<PrescriptionEntity>  FetchUnSyncPrescriptions(){
		// Bypasses the cache and returns null when the query throws.
		try{
			openDatabase();		
			PrescriptionDao prescriptionDao = new PrescriptionDao(mSQLiteDatabase);		
			return  prescriptionDao.FetchUnSyncPrescriptions();
	
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}finally{				
			closeDatabase();
		}
		return null;
	}
	
	//同步本地的处方信息
	public boolean SyncPrescriptionEntity(PrescriptionEntity prescription){
		// Returns the DAO's result, or false when the call throws; the cache is not updated.
		try {
			openDatabase();			
			PrescriptionDao prescriptionDao = new PrescriptionDao(mSQLiteDatabase);
			if(prescriptionDao.SyncPrescriptionEntity(prescription)==true){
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
		// The cached entry's state stays as it was until the next Refresh.
		try {
			openDatabase();			
			PrescriptionDao prescriptionDao = new PrescriptionDao(mSQLiteDatabase);
			if(prescriptionDao.UpdateStateToSynced(id)){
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
}
