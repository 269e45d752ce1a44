/*
 * Wraps a User.UserProfileFull with the base entity's id and state.
 */
package com.quarator.emr.android.common.dao.entity;

import com.quarator.emr.android.common.entity.User;

public class UserEntity extends BaseDataEntity{

	private User.UserProfileFull user;

	public UserEntity(int id, int state, User.UserProfileFull entity) {
		super(id, state);
		this.user = entity;
	}

	public UserEntity() {
	}

	public User.UserProfileFull getUser() {
		return user;
	}

	public void setUser(User.UserProfileFull user) {
		this.user = user;
	}
}
