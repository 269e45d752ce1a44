/*
 * Syncs the one local user profile. Only updates are sent to the server; create and delete return
 * true without a call, so SyncManager treats such entities as handled. Incoming UserProfileFull
 * data creates the local user when none exists, or overwrites it only when it is SYNCED.
 */
package com.quarator.emr.android.common.data.sync;

import android.content.Context;

import com.quarator.emr.android.common.dao.entity.BaseDataEntity;
import com.quarator.emr.android.common.dao.entity.UserEntity;
import com.quarator.emr.android.common.data.State;
import com.quarator.emr.android.common.data.UserDataManager;
import com.quarator.emr.android.common.entity.BaseEntity;
import com.quarator.emr.android.common.entity.User;
import com.quarator.emr.android.common.rest.RestClient;
import com.quarator.emr.android.common.rest.RestResult;

public class UserSyncService extends BaseSyncService {

	public UserSyncService(Context context) {
		super(context);
	}

	/**
	 * Returning true lets Sync2Server go on to mark a CREATED user as SYNCED without any server
	 * call.
	 */
	@Override
	public boolean Sync2ServerCreate(BaseDataEntity dataEntity) {
		return true;
	}

	@Override
	public boolean Sync2ServerUpdate(BaseDataEntity dataEntity) {
		UserEntity entity = (UserEntity) dataEntity;
		RestResult result = RestClient.updateUserProfileFullById(entity.getUser());
		return result.getResult();
	}

	/**
	 * For a DELETED user, this returns true without removing anything, either locally or on the
	 * server.
	 */
	@Override
	public boolean Sync2ServerDelete(BaseDataEntity dataEntity) {
		return true;
	}
	
	@Override
	public boolean UpdateStateToSynced(BaseDataEntity dataEntity){
		UserEntity entity = (UserEntity) dataEntity;
		return UserDataManager.getInstance(mContext).UpdateStateToSynced(entity.getId());
	} 

	@Override
	public boolean Sync2Local(BaseEntity dataEntity) {
		User.UserProfileFull userFull = (User.UserProfileFull)dataEntity;
		
		boolean success = true;
		// GetUserEntity takes no id, so the incoming profile is matched to the single local user
		// whatever its server id.
		UserEntity userEntity = UserDataManager.getInstance(mContext).GetUserEntity();
		if (userEntity == null) {
			success = UserDataManager.getInstance(mContext).AddUser(userFull);
		}
		else {
			if (userEntity.getState() == State.SYNCED) {
				userEntity.setUser(userFull);
				success = UserDataManager.getInstance(mContext).SyncUserProfile(userEntity);
			}
		}
		return success;
	}
}
