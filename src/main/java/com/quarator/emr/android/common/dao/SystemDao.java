/*
 * Reads reference lists of ethnicities, provinces, cities, hospitals and drugs from the SQLite
 * database given to the constructor, and adds or removes drug rows. Each public read builds a
 * Cursor with query or rawQuery and hands it to one private converter, which walks the rows,
 * builds entities from named columns and closes the cursor. City and hospital reads join their
 * parent table so the parent's name is in each row. Single-item lookups keep the first row or
 * return null, and list reads return an empty list when nothing matches.
 */
package com.quarator.emr.android.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarator.emr.android.common.dao.entity.CityEntity;
import com.quarator.emr.android.common.dao.entity.DrugEntity;
import com.quarator.emr.android.common.dao.entity.EthnicityEntity;
import com.quarator.emr.android.common.dao.entity.HospitalEntity;
import com.quarator.emr.android.common.dao.entity.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

/*
 * 系统常用参数数据库
 */
public class SystemDao extends BaseDao{
	protected static final String TAG = "SystemDao";
	
	//所有的表
	public static final String  ETHNICITY_TABLE_NAME  =  "ethnicity"; //民族表名
	public static final String  PROVINCE_TABLE_NAME  =  "province"; //省份表名
	public static final String DRUG_TABLE_NAME ="drugs";
	
	public SystemDao(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}
	
	//取出民族信息列表
	public List<EthnicityEntity> GetAllEthnicityList(){
		// Null arguments select every column of every row, unfiltered and unordered.
		return getEthnicityList(mSQLiteDatabase.query(ETHNICITY_TABLE_NAME, null, null, null, null, null, null));
	}
	
	//取出省份信息列表
	public List<ProvinceEntity> GetAllProvinceList(){
		return getProvinceList(mSQLiteDatabase.query(PROVINCE_TABLE_NAME, null, null, null, null, null, null));
	}
	
	//取出相应省的市级信息列表
	public List<CityEntity> GetCityListByProvinceName(String provinceName){
		// The join pairs each city with its province through city.provinceId, so
		// province.provinceName is in each row for getCityList.
		String sql = "select city.*,province.provinceName from city,province "
				+ "where province._id=city.provinceId and provinceName=?";
		String[] params = new String[1];
		params[0] = provinceName;
		return getCityList(mSQLiteDatabase.rawQuery(sql, params));
	}
	
	public CityEntity GetCityByCityName(String cityName){
		String sql = "select city.*,province.provinceName from city,province "
				+ "where province._id=city.provinceId and CityName=?";
		String[] params = new String[1];
		params[0] = cityName;
		List<CityEntity> list = getCityList(mSQLiteDatabase.rawQuery(sql, params));
		// When several cities share the name only the first row is kept; null means no match.
		if(list.size()>0)
			return list.get(0);
		else
			return null;
	}

	/**
	 * Only city is joined, so each hospital's city carries no province.
	 */
	public List<HospitalEntity> GetHospitalListByCityName(String cityName){
		String sql = "select hospital.*,city.CityName from hospital,city "
				+ "where city._id=hospital.CityId and cityName=?";
		String[] params = new String[1];
		params[0] = cityName;
		return getHospitalList(mSQLiteDatabase.rawQuery(sql, params));
	}
	
	public List<HospitalEntity> SearchHospitalList(String cityName,String provinceName,String key)
	{
		// Each non-empty filter appends one clause and pushes its value onto args in the same
		// order, so the n-th ? binds the n-th entry; null or empty filters are skipped, and with
		// all three skipped every joined hospital row is returned.
		String sql = "select hospital.*,city.CityName from hospital,province,city "
				+ "where province._id=city.provinceId and city._id=hospital.CityId  ";
		List<String> args = new ArrayList<String>();
		if(cityName!=null&&cityName.length()>0)
		{
			sql +=" and city.cityName=? ";
			args.add(cityName);
		}
		if(provinceName!=null&&provinceName.length()>0)
		{
			sql+=" and province.provinceName=? ";
			args.add(provinceName);
		}
		if(key!=null&&key.length()>0)
		{
			sql+=" and hospitalName like ? ";
			// The % signs on both sides make LIKE a substring match, e.g. key ab matches cabin; %
			// or _ inside the key still act as wildcards.
			args.add("%"+key+"%");
		}
		
		// With no filters the array is empty and nothing is bound.
		return getHospitalList(mSQLiteDatabase.rawQuery(sql, args.toArray(new String[args.size()])));
	}
	
	public HospitalEntity GetHospitalByHospitalName(String hospitalName){
		String sql = "select hospital.*,city.CityName from hospital,city "
				+ "where city._id=hospital.CityId and hospitalName=?";
		String[] params = new String[1];
		params[0] = hospitalName;
		List<HospitalEntity> list = getHospitalList(mSQLiteDatabase.rawQuery(sql, params));
		// Only the first matching hospital is kept; null means no match.
		if(list.size()>0)
			return list.get(0);
		else
			return null;
	}
	
	public List<DrugEntity> GetAllDrugList(){
		return getDrugList(mSQLiteDatabase.query(DRUG_TABLE_NAME, null, null, null, null, null, null));
	}
	
	public List<DrugEntity> SearchDrugByName(String key){
	 
		// Same substring match as the hospital search; a null key is concatenated as the text
		// null, giving %null%.
		String sql="select * from "+DRUG_TABLE_NAME+" where name like ? " ;
		
		return getDrugList(mSQLiteDatabase.rawQuery(sql, new String[]{"%"+key+"%"}));
	}
	
	public List<DrugEntity> FindDrugByName(String key){
		 
		String sql="select * from "+DRUG_TABLE_NAME+" where name = ? " ;
		
		// String.valueOf binds a null key as the text null rather than as a null argument.
		return getDrugList(mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(key)}));
	}
	
	public List<DrugEntity> SearchDrugByID(int id ){
		// The int id is written into the SQL text, so no bind arguments are passed.
		String sql = "select * from " + DRUG_TABLE_NAME
				+ " where _id = "+id;
		return getDrugList(mSQLiteDatabase.rawQuery(sql, null));
	}


	/*
	 * 新增常用药品数据memoData
	 */
	public long insertDrug(DrugEntity memoData) {

		ContentValues initialValues = new ContentValues();

		// Only the "_id" and "Name" columns are written; every other drug column is left at its
		// table default.
		initialValues.put("_id", memoData.getId());
		initialValues.put("Name", memoData.getName());
		// Returns the new row ID, or -1 when the insert fails.
		return mSQLiteDatabase.insert(DRUG_TABLE_NAME, null, initialValues);
	}

	/*
	 * 删除常用药品数据
	 */
	public boolean deleteDrug(DrugEntity memoData) {
		// Matches by name, not _id, so every drug with that name is removed; true when at least
		// one row was deleted.
		return mSQLiteDatabase.delete(DRUG_TABLE_NAME, "name=?",
				new String[]{String.valueOf(memoData.getName())}) > 0;
	}
	
	/**
	 * The loop runs from moveToFirst until isAfterLast, so an empty cursor adds nothing, and
	 * finally closes the cursor even when a read throws. Columns are found by name, so the cursor
	 * must supply all of them, as select * does; a missing one makes getColumnIndex return -1 and
	 * the read fail.
	 */
	private List<DrugEntity> getDrugList(Cursor cursor){
		List<DrugEntity> list = new ArrayList<DrugEntity>();	
		if(cursor!=null)
		{
			try {
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext())
				{
					int _id= cursor.getInt(cursor.getColumnIndex("_id"));
					String name=cursor.getString(cursor.getColumnIndex("name"));
					String code =cursor.getString(cursor.getColumnIndex("code"));
					String manufacturer=cursor.getString(cursor.getColumnIndex("manufacturer"));
					String category=cursor.getString(cursor.getColumnIndex("category"));
					String indication=cursor.getString(cursor.getColumnIndex("indication"));
					String composition=cursor.getString(cursor.getColumnIndex("composition"));
					String pack =cursor.getString(cursor.getColumnIndex("pack"));
					String dir4use=cursor.getString(cursor.getColumnIndex("direction_for_use"));
					String adv_reaction=cursor.getString(cursor.getColumnIndex("adverse_reaction"));
					String warning=cursor.getString(cursor.getColumnIndex("warning"));
					String contraindication=cursor.getString(cursor.getColumnIndex("contraindication"));
					String pregnant=cursor.getString(cursor.getColumnIndex("pregnant"));
					String kid=cursor.getString(cursor.getColumnIndex("kid"));
					String old_people=cursor.getString(cursor.getColumnIndex("old_people"));
					String drug_interaction=cursor.getString(cursor.getColumnIndex("drug_interaction"));
					long update_time=cursor.getLong(cursor.getColumnIndex("update_time"));
					String uuid=cursor.getString(cursor.getColumnIndex("uuid"));
					int delete_flag=cursor.getInt(cursor.getColumnIndex("delete_flag"));
					String unit=cursor.getString(cursor.getColumnIndex("unit"));
					DrugEntity po=new DrugEntity(_id, name, code, manufacturer, category, indication, composition, pack, 
							dir4use, adv_reaction, warning, contraindication, pregnant, kid,
							old_people, drug_interaction, update_time,uuid,delete_flag,unit);
					list.add(po);
				}
			}finally
			{
				cursor.close();
			}
		}
		return list;
	}
	
	private List<EthnicityEntity> getEthnicityList(Cursor cursor){
		List<EthnicityEntity> list = new ArrayList<EthnicityEntity>();	
		if(cursor!=null)
		{
			try {
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext())
				{
					// _id is read as text because EthnicityEntity takes a String id, unlike the
					// int ids elsewhere.
					String id=cursor.getString(cursor.getColumnIndex("_id"));
					String name=cursor.getString(cursor.getColumnIndex("name"));
					EthnicityEntity po=new EthnicityEntity(id, name);
					list.add(po);
				}
			}finally
			{
				cursor.close();
			}
		}
		return list;
	}
	
	private List<ProvinceEntity> getProvinceList(Cursor cursor){
		List<ProvinceEntity> list = new ArrayList<ProvinceEntity>();	
		if(cursor!=null)
		{
			try {
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext())
				{
					int _id= cursor.getInt(cursor.getColumnIndex("_id"));
					String name=cursor.getString(cursor.getColumnIndex("ProvinceName"));
					ProvinceEntity po=new ProvinceEntity(_id, name);
					list.add(po);
				}
			}finally
			{
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Expects the columns of the city-province joins: the city's _id, CityName and ProvinceId plus
	 * the joined ProvinceName.
	 */
	private List<CityEntity> getCityList(Cursor cursor){
		List<CityEntity> list = new ArrayList<CityEntity>();	
		if(cursor!=null)
		{
			try {
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext())
				{
					int _id= cursor.getInt(cursor.getColumnIndex("_id"));
					String name=cursor.getString(cursor.getColumnIndex("CityName"));
					int provinceId = cursor.getInt(cursor.getColumnIndex("ProvinceId"));
					String provinceName=cursor.getString(cursor.getColumnIndex("ProvinceName"));
					// Each row gets its own ProvinceEntity, so cities of one province don't share
					// an object.
					CityEntity po=new CityEntity(_id, name, new ProvinceEntity(provinceId, provinceName));
					list.add(po);
				}
			}finally
			{
				cursor.close();
			}
		}
		return list;
	}
	private List<HospitalEntity> getHospitalList(Cursor cursor){
		List<HospitalEntity> list = new ArrayList<HospitalEntity>();
		if(cursor!=null)
		{
			try {
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext())
				{
					// The hospital id comes from HospitalID rather than _id.
					int _id= cursor.getInt(cursor.getColumnIndex("HospitalID"));
					String name=cursor.getString(cursor.getColumnIndex("HospitalName"));
					String other= cursor.getString(cursor.getColumnIndex("OtherHospitalName"));
					int cityId = cursor.getInt(cursor.getColumnIndex("CityId"));
					String cityName=cursor.getString(cursor.getColumnIndex("CityName"));
					// The city has a null province because hospital queries join only the city
					// table.
					HospitalEntity po=new HospitalEntity(_id, name, other, new CityEntity(cityId, cityName, null));
					list.add(po);
				}
			}finally
			{
				cursor.close();
			}
		}
		return list;
	}
}
