/*
 * Provides lookups over the System database for ethnicities, provinces, cities, hospitals and
 * drugs, through a lazily created shared instance. Each query method opens the database, wraps the
 * inherited mSQLiteDatabase in a fresh SystemDao, returns the DAO's result and closes the database
 * in finally. The connection is therefore held only for the length of one call. Failures are
 * printed and logged instead of thrown and turn into null, or 0 for a drug id, so callers must
 * check the result.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.util.Log;

import com.quarator.emr.android.common.dao.SystemDao;
import com.quarator.emr.android.common.dao.entity.CityEntity;
import com.quarator.emr.android.common.dao.entity.DrugEntity;
import com.quarator.emr.android.common.dao.entity.EthnicityEntity;
import com.quarator.emr.android.common.dao.entity.HospitalEntity;
import com.quarator.emr.android.common.dao.entity.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

public class SystemDataManager extends BaseDataManager {
	protected static final String TAG = "DataManger";
	
	private List<DrugEntity> mAllDrugs = new ArrayList<DrugEntity>();

	private static SystemDataManager INSTANCE = null;
	
	/**
	 * Private so instances come only from getInstance; DBType.System picks which database the base
	 * class opens.
	 */
	private SystemDataManager(Context context) {
		super(context, BaseDataManager.DBType.System);
	}
	
	public static SystemDataManager getInstance(Context context) {
		if (INSTANCE == null)
			INSTANCE = new SystemDataManager(context);
		return INSTANCE;
	}
	
	public static void finish() {
		INSTANCE = null;
	}
	
	public List<EthnicityEntity> GetAllEthnicityList() {
		try {
			// SystemDao wraps the inherited mSQLiteDatabase, so it is built only after
			// openDatabase.
			openDatabase();
			SystemDao systemDao = new SystemDao(mSQLiteDatabase);
			return systemDao.GetAllEthnicityList();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			// Runs after the DAO call has produced the return value, and also when it threw.
			closeDatabase();
		}
		// Reached only when the query threw.
		return null;
	}
	
	/**
	 * Depends on GetAllEthnicityList; a failed query there gives an empty array.
	 */
	public String[] GetAllEthnicitys() {
		// Names are copied in list order; for example a three-row list gives a three-element
		// array, and an empty list gives an empty array.
		List<EthnicityEntity> resultList = GetAllEthnicityList();
		if (resultList == null)
			return new String[0];
		String[] strings = new String[resultList.size()];
		for (int i = 0; i<resultList.size();i++) {
			strings[i] = resultList.get(i).getName();
		}
	    return strings;
	}
	
	/**
	 * 获取全部省的列表
	 * @return
	 */
	public List<ProvinceEntity> GetAllProvinceList() {
		try {
			openDatabase();
			SystemDao systemDao = new SystemDao(mSQLiteDatabase);
			return systemDao.GetAllProvinceList();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
		return null;
	}

	/**
	 * 根据省的中文名，查询城市列表
	 * @param provinceName  省份的中文名
	 * @return
	 */
	public List<CityEntity> GetCityListByProvinceName(String provinceName) {
		try {
			openDatabase();
			SystemDao systemDao = new SystemDao(mSQLiteDatabase);
			// The province name is handed to the DAO unchanged; no trimming or null check happens
			// here.
			return systemDao.GetCityListByProvinceName(provinceName);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
		return null;	
	}
	
	/**
	 * 根据城市名查询城市实体
	 * @param name
	 */
	public CityEntity GetCityEntityByName(String name) {
		try 
		{
			openDatabase();
			SystemDao systemDao = new SystemDao(mSQLiteDatabase);
			return systemDao.GetCityByCityName(name);
		} 
		catch (Exception e) 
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
	
	public List<HospitalEntity> GetHospitalListByCityName(String cityName) {
		try {
			openDatabase();
			SystemDao systemDao = new SystemDao(mSQLiteDatabase);
			return systemDao.GetHospitalListByCityName(cityName);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
		return null;	

	}
	
	/**
	 * 根据城市+省+关键字搜索医院
	 */
	public List<HospitalEntity> SearchHospitalList(String cityName,String provinceName,String key) {
		try {
			openDatabase();
			SystemDao systemDao = new SystemDao(mSQLiteDatabase);
			// All three filters go to the DAO unchanged; how empty or null ones are treated is
			// left to SystemDao.
			return systemDao.SearchHospitalList(cityName,provinceName,key);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
		return null;	

	}
	
	/**
	 * 根据医院名，查询医院实体
	 * @param name
	 */
	public HospitalEntity GetHospitalEntityByName(String name) {
		try 
		{
			openDatabase();
			SystemDao systemDao = new SystemDao(mSQLiteDatabase);
			return systemDao.GetHospitalByHospitalName(name);
		} 
		catch (Exception e) 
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
     * 根据关键字搜索药品信息
     * @param keyword
     * @return
     */
    public List<DrugEntity> SearchDrugByName(String keyword) {
        try {
            openDatabase();
            SystemDao systemDao = new SystemDao(mSQLiteDatabase);
            return systemDao.SearchDrugByName(keyword);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            closeDatabase();
        }
        return null;
    }

    /**
     * 使用药品名，精确找到该药品的ID
     * @param name
     * @return
     */
    public int GetDrugIdByName(String name) {
        // The result is the id of the first match from FindDrugByName; 0 covers no match, a null
        // list and a failed query alike, so callers cannot tell these apart.
        try {
            openDatabase();
            SystemDao systemDao = new SystemDao(mSQLiteDatabase);
            List<DrugEntity> SearchResult = systemDao.FindDrugByName(name);
            // An empty result falls through to return 0 once finally has closed the database.
            if(SearchResult.size() > 0 ){
                return SearchResult.get(0).getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            closeDatabase();
        }
        return 0;
    }


    public List<DrugEntity> SearchDrugByID(int id){
        try {
            openDatabase();
            SystemDao systemDao = new SystemDao(mSQLiteDatabase);
            return systemDao.SearchDrugByID(id);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            closeDatabase();
        }
        return null;
    }

    /**
     * Returns the shared mAllDrugs list itself, not a copy, so a caller that changes it changes
     * the cached list.
     */
    public List<DrugEntity> GetAllDrugList(){
        try {
            if(mAllDrugs.size() == 0) {
                openDatabase();
            }
            return mAllDrugs;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        } finally {
            closeDatabase();
        }
        return null;
    }
}
