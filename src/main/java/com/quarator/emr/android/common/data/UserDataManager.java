/*
 * Caches the current user's profile from the user database and writes profile changes back,
 * through a lazily created shared instance. The constructor and Refresh load every user row and
 * treat the last one as the current user, keeping both the list and that row's profile. AddUser
 * and ModifyUser replace the cached profile only when the DAO reports success. New rows are stored
 * as SYNCED and modified ones as UPDATED, while the sync methods pass straight through to the DAO.
 * Every database call opens and closes the database around a fresh UserDao, and failures are
 * logged and return null or false.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.util.Log;

import com.quarator.emr.android.common.dao.UserDao;
import com.quarator.emr.android.common.dao.entity.UserEntity;
import com.quarator.emr.android.common.entity.User;

import java.util.List;

public class UserDataManager extends BaseDataManager {
	protected static final String TAG = "UserDataManger";
	
	private User.UserProfileFull mUser = null;
	private List<UserEntity> mUserList = null;
	private static UserDataManager INSTANCE = null;
	
	private UserDataManager(Context context) {
		super(context);
		// Loading here means the instance already holds the current profile when getInstance
		// returns.
		GetUserInfo();
	}
	
	public static UserDataManager getInstance(Context context) {
		if (INSTANCE == null)
			INSTANCE = new UserDataManager(context);
		return INSTANCE;
	}
	
	public static void finish() {
		INSTANCE = null;
	}

	private void GetUserInfo() {
		// Cleared first so an empty or failed load leaves no profile from an earlier load.
		mUser = null;
		try {
			openDatabase();
			UserDao userDao = new UserDao(mSQLiteDatabase);
			mUserList = userDao.FetchAllUsers();
			if (mUserList != null && mUserList.size() > 0) {
				// 总是取最后一条
				mUser = mUserList.get(mUserList.size() -1).getUser();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
	}
	
	public void Refresh() {
		GetUserInfo();
	}
	
	public boolean AddUser(User.UserProfileFull newUser) {
		boolean added = false;
		UserEntity entity = new UserEntity();
		entity.setUser(newUser);
		entity.setState(State.SYNCED);
		try
		{
			openDatabase();
			UserDao userDao = new UserDao(mSQLiteDatabase);
			long result = userDao.insertUser(entity);
			// Any insert result other than -1 counts as success; mUserList is not updated, so
			// GetUserEntity shows the new row only after Refresh.
			if(result != -1) {
				mUser = newUser;
				added = true;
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
		return added;
	}
	
	/**
	 * Modify User Data
	 * 
	 * @param modifyUser Whole User info        
	 * @return
	 * false : Failed，
	 * true : Succcess
	 */
	public Boolean ModifyUser(User.UserProfileFull modifyUser) {
		UserEntity entity = new UserEntity();
		entity.setUser(modifyUser);
		// Marked UPDATED so FetchUnSyncUsers picks this row up for upload.
		entity.setState(State.UPDATED);
		try
		{
			openDatabase();
			UserDao userDao = new UserDao(mSQLiteDatabase);
			// 总是修改最后一条（当前用户）
			List<UserEntity> users = userDao.FetchAllUsers();
			// With no rows the entity's id is left unset before the update.
			if (users.size() > 0)
				entity.setId(users.get(users.size() - 1).getId());
			// Only mUser is updated on success; mUserList keeps the entity from the last load
			// until Refresh.
			boolean result = userDao.updateUserData(entity);
			if (result) {
				mUser = modifyUser;
				return true;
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
	
	/**
	 * 获取User信息
	 * @return
	 * 成功：User信息
	 * 失败：null
	 */
	public User.UserProfileFull GetUserProfile() {
		return mUser;
	}
	
	/**
	 * Reads the list from the last load, so rows added or modified since then show up only after
	 * Refresh.
	 */
	public UserEntity GetUserEntity() {
		if (mUserList != null && mUserList.size() > 0) {
			return mUserList.get(mUserList.size() -1);
		} else {
			return null;
		}
	}

	public List<UserEntity> FetchUnSyncUsers() {
		try
		{
			openDatabase();
			UserDao userDao = new UserDao(mSQLiteDatabase);
			return userDao.FetchUnSyncUsers();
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
	 * Unlike ModifyUser, this leaves the cached mUser and mUserList untouched.
	 */
	public boolean SyncUserProfile(UserEntity user) {
		try
		{
			openDatabase();
			UserDao userDao = new UserDao(mSQLiteDatabase);
			boolean result = userDao.SyncUserProfile(user);
			if (result) {
				return true;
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
	
	/**
	 * UpdateState
	 * 
	 * @param id
	 * @return
	 * false ：Failed
	 * true : Success
	 */
	public boolean UpdateStateToSynced(int id) {
		try
		{
			openDatabase();
			UserDao userDao = new UserDao(mSQLiteDatabase);
			// Returns true only when the DAO reports success; an exception is logged and ends in
			// false.
			boolean result = userDao.UpdateStateToSynced(id);
			if (result) {
				return true;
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
