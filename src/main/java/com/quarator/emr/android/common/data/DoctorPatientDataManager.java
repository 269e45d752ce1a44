/*
 * Keeps an in-memory cache of doctor-patient relation entities, loaded through DoctorPatientDao,
 * behind a lazily created singleton. Each write opens the database, runs the DAO call, mirrors a
 * successful change into the cache and closes the database in a finally block. When the DAO
 * reports failure or throws, the write returns null or false and leaves the cache alone. Most
 * queries read only the cached list and skip entries whose local state is DELETED.
 * GetDoctorPatientListByPatientId and GetDoctorPatientListByProviderId reload from the database
 * first. FetchUnSyncDoctorPatients, SyncDoctorPatientEntity and UpdateStateToSynced serve the sync
 * step with the server.
 */
package com.quarator.emr.android.common.data;

import android.content.Context;
import android.util.Log;

import com.quarator.emr.android.common.dao.DoctorPatientDao;
import com.quarator.emr.android.common.dao.entity.DoctorPatientEntity;
import com.quarator.emr.android.common.entity.DoctorPatient;

import java.util.ArrayList;
import java.util.List;

/**
 * openDatabase, closeDatabase, mSQLiteDatabase and mContext are inherited from BaseDataManager;
 * every database method here pairs openDatabase with closeDatabase in a finally block, so an early
 * return inside try still closes the database.
 */
public class DoctorPatientDataManager extends BaseDataManager {

	protected static final String TAG = "DoctorPatientDataManger";

	/**
	 * Only the Context given to the first getInstance call is used; later calls get the existing
	 * instance and their Context is ignored until finish() clears it.
	 */
	private static DoctorPatientDataManager INSTANCE = null;

	// 医生病人"医患关系状态"列表
	private List<DoctorPatientEntity> mDoctorPatientList = new ArrayList<DoctorPatientEntity>();

	private DoctorPatientDataManager(Context context) {
		super(context);
		// Loading happens in the constructor, so the first getInstance call already performs a
		// database read.
		FetchAllDoctorPatients();

	}

	public static DoctorPatientDataManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new DoctorPatientDataManager(context);
		}

		return INSTANCE;
	}

	/**
	 * The next getInstance call builds a new instance and reloads from the database; references to
	 * the old instance keep their old cache.
	 */
	public static void finish() {
		INSTANCE = null;
	}

	/**
	 * 查询所有医患关系状态
	 */
	private void FetchAllDoctorPatients() {
		try {
			openDatabase();

			DoctorPatientDao doctorPatientDao = new DoctorPatientDao(
					mSQLiteDatabase);

			// The list reference is swapped, so entity objects handed out earlier are no longer
			// the cached ones after a reload.
			mDoctorPatientList = doctorPatientDao.FetchAllDoctorPatients();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, String.valueOf(e.getMessage()));
		} finally {
			closeDatabase();
		}
	}

	/**
	 * 重新加载所有数据
	 */
	public void Refresh() {
		FetchAllDoctorPatients();
	}

	/**
	 * 添加医患关系
	 * 
	 * @param newDoctorPatient
	 * @param state
	 * @return
	 */
	public DoctorPatientEntity AddDoctorPatient(
			DoctorPatient newDoctorPatient, int state) {

		DoctorPatientEntity doctorPatientEntity = new DoctorPatientEntity();
		doctorPatientEntity.setState(state);
		doctorPatientEntity.setDoctorPatient(newDoctorPatient);
		try {
			openDatabase();

			DoctorPatientDao doctorPatientDao = new DoctorPatientDao(
					mSQLiteDatabase);

			// A result of -1 means the insert failed; the entity then gets no id, is not cached
			// and null is returned.
			if (doctorPatientDao.insertDoctorPatient(doctorPatientEntity) == -1) {
				return null;
			}
			// The row id is read from the same open connection, before closeDatabase runs in
			// finally.
			doctorPatientEntity.setId(doctorPatientDao.getLastInsertRowId());
			mDoctorPatientList.add(doctorPatientEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return null;
		} finally {
			closeDatabase();
		}
		return doctorPatientEntity;
	}

	/**
	 * 修改
	 * 
	 * @param modifyDoctorPatient
	 * @return
	 */
	public boolean ModifyDoctorPatient(DoctorPatientEntity modifyDoctorPatient) {
		try {
			openDatabase();

			DoctorPatientDao doctorPatientDao = new DoctorPatientDao(
					mSQLiteDatabase);

			// A never-synced CREATED row keeps that state; any other state, including DELETED, is
			// changed to UPDATED. The argument is changed in place even if the update then fails.
			if (modifyDoctorPatient.getState() != State.CREATED) {
				modifyDoctorPatient.setState(State.UPDATED);
			}

			if (doctorPatientDao.updateDoctorPatientData(modifyDoctorPatient)) {
				// There is no break, so every cached entry with the same local id receives the new
				// state and the same DoctorPatient object.
				for (int i = 0; i < mDoctorPatientList.size(); i++) {
					if (mDoctorPatientList.get(i).getId() == modifyDoctorPatient
							.getId()) {
						mDoctorPatientList.get(i).setState(
								modifyDoctorPatient.getState());
						mDoctorPatientList.get(i).setDoctorPatient(
								modifyDoctorPatient.getDoctorPatient());

					}
				}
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

		return true;
	}

	/**
	 * 删除医患关系
	 * 
	 * @param deleteDoctorPatient
	 * @return
	 */
	public boolean DeleteDoctorPatient(DoctorPatientEntity deleteDoctorPatient) {
		try {
			openDatabase();

			DoctorPatientDao doctorPatientDao = new DoctorPatientDao(
					mSQLiteDatabase);
			if (doctorPatientDao.deleteDoctorPatientData(deleteDoctorPatient)) {
				// 在缓存中删除
				for (int i = 0; i < mDoctorPatientList.size(); i++) {
					if (mDoctorPatientList.get(i).getId() == deleteDoctorPatient
							.getId()) {
						mDoctorPatientList.remove(i);
						break;
					}
				}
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
		return true;
	}

	/**
	 * 本地获取我关注就诊人列表
	 * 
	 * @return
	 */
	public List<DoctorPatientEntity> GetDoctorPatientListByPatientId() {

		List<DoctorPatientEntity> resultList = new ArrayList<DoctorPatientEntity>();

		// Reloads first, so the result reflects the database rather than any earlier in-memory
		// changes.
		FetchAllDoctorPatients();

		for (int i = 0; i < mDoctorPatientList.size(); i++) {
			if (mDoctorPatientList.get(i).getState() != State.DELETED) {
				// 状态为“已关注的”
				if (mDoctorPatientList.get(i).getDoctorPatient().getState() != DoctorPatient.State.APPROVE) {
					continue;
				}

				// Relations without doctor info are left out even when approved.
				if (mDoctorPatientList.get(i).getDoctorPatient().getDoctorInfo() == null) {
					continue;
				}

				// Duplicates are judged by patient and provider id; the first entry met in cache
				// order is kept.
				if (checkIsRepeat(resultList, mDoctorPatientList.get(i))) {
					continue;
				}

				// 有最近聊天记录的置顶
				if (LastChatMessageDataManager.getInstance(mContext)
						.GetLastChatMessage(
								mDoctorPatientList.get(i).getDoctorPatient()
										.getProviderId()) == null) {
					resultList.add(mDoctorPatientList.get(i));

				} else {
					resultList.add(0, mDoctorPatientList.get(i));
				}

			}
		}

		return resultList;
	}

	/**
	 * 判断当前列表中是否有和DoctorPatient的对象重复的对象
	 * 
	 * @param list
	 * @param entity
	 * @return
	 */
	private Boolean checkIsRepeat(List<DoctorPatientEntity> list,
			DoctorPatientEntity entity) {
		// Linear scan of the result list, so building a list with it costs time quadratic in its
		// size; always returns a non-null Boolean.
		Boolean isRepeat = false;

		for (int k = 0; k < list.size(); k++) {
			if (list.get(k).getDoctorPatient().getPatientId() == entity
					.getDoctorPatient().getPatientId()
					&& list.get(k).getDoctorPatient().getProviderId() == entity
							.getDoctorPatient().getProviderId()) {
				isRepeat = true;
				break;
			}
		}

		return isRepeat;
	}

	/**
	 * 获取医患关系
	 * 
	 * @param providerId
	 * @param patientId
	 * @return
	 */
	public DoctorPatientEntity GetDoctorPatientEntity(long providerId,
			long patientId) {
		DoctorPatientEntity doctorPatientEntity = null;

		// Returns the first non-deleted match in cache order, or null.
		for (int i = 0; i < mDoctorPatientList.size(); i++) {
			if (mDoctorPatientList.get(i).getState() != State.DELETED) {
				if (mDoctorPatientList.get(i).getDoctorPatient()
						.getProviderId() == providerId
						&& mDoctorPatientList.get(i).getDoctorPatient()
								.getPatientId() == patientId) {
					doctorPatientEntity = mDoctorPatientList.get(i);
					break;
				}
			}
		}

		return doctorPatientEntity;

	}

	/**
	 * 根据本地ID获取医患关系信息
	 * 
	 * @param Id
	 *            本地ID
	 * @return
	 */
	public DoctorPatientEntity GetDoctorPatientEntityById(int Id) {
		DoctorPatientEntity doctorPatientEntity = null;

		for (int i = 0; i < mDoctorPatientList.size(); i++) {
			if (mDoctorPatientList.get(i).getId() == Id) {
				doctorPatientEntity = mDoctorPatientList.get(i);
				break;
			}
		}

		return doctorPatientEntity;
	}

	/**
	 * Returns 1 by default, 2 if any relation with this doctor has state 2, or 3 for a state 1
	 * request started by the requester "public"; locally deleted relations are skipped. Scanning
	 * runs from the newest cached entry backwards and stops at the first 2 or 3 found.
	 */
	public int GetDoctorAttendStateById(long serverDocId) {
		int state = 1;

		for (int i = mDoctorPatientList.size() - 1; i >= 0; i--) {

			// A REQUEST started by any other requester does not stop the scan, so an older
			// approved or "public" request further back can still decide the result.
			if (mDoctorPatientList.get(i).getState() != State.DELETED
					&& mDoctorPatientList.get(i).getDoctorPatient().getProviderId() == serverDocId) {
				// 如果已经关注过该医生，返回2
				if (mDoctorPatientList.get(i).getDoctorPatient().getState() == DoctorPatient.State.APPROVE) {
					state = 2;
					break;
				}

				// 如果是已申请关注该医生
				if (mDoctorPatientList.get(i).getDoctorPatient().getState() == DoctorPatient.State.REQUEST) {

					// 申请关注的动作发起方是病人端，返回3
					if (mDoctorPatientList.get(i).getDoctorPatient()
							.getRequester().equals("public")) {
						state = 3;
						break;
					}
				}
			}

		}

		return state;
	}

	/**
	 * 根据远程serverId获取医患关系信息
	 * 
	 * @param serverId
	 *            远程ID
	 * @return
	 */
	public DoctorPatientEntity GetDoctorPatientEntityByServerId(long serverId) {
		DoctorPatientEntity doctorPatientEntity = null;

		for (int i = 0; i < mDoctorPatientList.size(); i++) {
			// Matches the server id stored in the DoctorPatient rather than the local id, and does
			// not skip DELETED entries.
			if (mDoctorPatientList.get(i).getDoctorPatient().getId() == serverId) {
				doctorPatientEntity = mDoctorPatientList.get(i);
				break;
			}
		}

		return doctorPatientEntity;
	}

	/**
	 * 根据医生Id获取医患关系信息
	 * 
	 * @param doctorId
	 *            医生ID
	 * @return
	 */
	public DoctorPatientEntity GetDoctorPatientEntityByDoctorId(long doctorId) {
		DoctorPatientEntity doctorPatientEntity = null;

		for (int i = 0; i < mDoctorPatientList.size(); i++) {
			// Returns the first cached relation for this doctor whatever its relation state,
			// DELETED ones included.
			if (mDoctorPatientList.get(i).getDoctorPatient().getProviderId() == doctorId) {
				doctorPatientEntity = mDoctorPatientList.get(i);
				break;
			}
		}

		return doctorPatientEntity;
	}

	/**
	 * 获取没有同步的数据
	 * 
	 * @return
	 */
	public List<DoctorPatientEntity> FetchUnSyncDoctorPatients() {

		try {
			openDatabase();

			DoctorPatientDao doctorPatientDao = new DoctorPatientDao(
					mSQLiteDatabase);

			// The DAO result is returned as is after finally closes the database; null is returned
			// only when an exception was caught, so callers must tell null apart from an empty
			// list.
			return doctorPatientDao.FetchUnSyncDoctorPatients();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
		return null;
	}

	/**
	 * 添加，修改同步后返回的实体。
	 * 
	 * @param doctorPatient
	 *            医患关系
	 * @return
	 */
	public boolean SyncDoctorPatientEntity(DoctorPatientEntity doctorPatient) {
		try {
			openDatabase();

			DoctorPatientDao doctorPatientDao = new DoctorPatientDao(
					mSQLiteDatabase);

			// Only the first cached entry with the matching local id is updated.
			if (doctorPatientDao.SyncDoctorPatientEntity(doctorPatient)) {

				for (int i = 0; i < mDoctorPatientList.size(); i++) {
					if (mDoctorPatientList.get(i).getId() == doctorPatient
							.getId()) {
						mDoctorPatientList.get(i).setState(
								doctorPatient.getState());
						mDoctorPatientList.get(i).setDoctorPatient(
								doctorPatient.getDoctorPatient());

						break;
					}
				}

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
		return true;
	}

	/**
	 * 同步新增或修改医患关系后更新状态。
	 * 
	 * @param id
	 *            医患关系ID
	 * @return 更新状态返回
	 */
	public boolean UpdateStateToSynced(int id) {
		boolean state = false;

		try {
			openDatabase();

			DoctorPatientDao doctorPatientDao = new DoctorPatientDao(
					mSQLiteDatabase);

			// Only the database row is changed; cached entries keep their old state until Refresh
			// or another reload.
			if (doctorPatientDao.UpdateStateToSynced(id)) {
				state = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			closeDatabase();
		}
		return state;
	}

	/**
	 * 根据最后查看时间， 获取我的就诊人及服务记录“新关注数”
	 * 
	 * @return
	 */
	public int GetNewDoctorPatientCount(long date) {
		// Counts non-deleted APPROVE relations whose confirm time is not before date. For example,
		// with date 1000, a confirm time of 1000 counts and 999 does not. Duplicates are not
		// removed here.
		int count = 0;

		for (int i = 0; i < mDoctorPatientList.size(); i++) {
			if (mDoctorPatientList.get(i).getState() != State.DELETED) {
				// 状态为“已关注的”
				if (mDoctorPatientList.get(i).getDoctorPatient().getState() != DoctorPatient.State.APPROVE) {
					continue;
				}

				// 按关注时间筛选
				if (mDoctorPatientList.get(i).getDoctorPatient()
						.getConfirmTime() < date) {
					continue;
				}
				count++;
			}
		}

		return count;

	}

	/**
	 * 获取我的就诊人及服务记录“已开通数”
	 * 
	 * @return
	 */
	public int GetAttendedDoctorPatientCount() {
		int count = 0;

		for (int i = 0; i < mDoctorPatientList.size(); i++) {
			if (mDoctorPatientList.get(i).getState() != State.DELETED) {

				// 状态为“已关注的”
				if (mDoctorPatientList.get(i).getDoctorPatient().getState() != DoctorPatient.State.APPROVE) {
					continue;
				}

				count++;
			}
		}

		return count;
	}

	/**
	 * 从本地获取当前医生ID对应的医患关系列表
	 * 
	 * @param providerId
	 *            医生Id
	 * @return
	 */
	public List<DoctorPatientEntity> GetDoctorPatientListByProviderId(
			long providerId) {
		FetchAllDoctorPatients();

		List<DoctorPatientEntity> resultList = new ArrayList<DoctorPatientEntity>();

		// Groups are appended in the order REQUEST, APPROVE, REFUSE, and each non-empty group has
		// its first item flagged as a section start.
		resultList.addAll(GetDoctorPatientListByState(providerId, DoctorPatient.State.REQUEST));

		resultList.addAll(GetDoctorPatientListByState(providerId, DoctorPatient.State.APPROVE));

		resultList.addAll(GetDoctorPatientListByState(providerId, DoctorPatient.State.REFUSE));

		return resultList;
	}

	public List<DoctorPatientEntity> GetDoctorPatientListByState(long providerId,
			int state) {
		List<DoctorPatientEntity> resultList = new ArrayList<DoctorPatientEntity>();

		for (int i = 0; i < mDoctorPatientList.size(); i++) {
			if (mDoctorPatientList.get(i).getState() != State.DELETED) {

				if (mDoctorPatientList.get(i).getDoctorPatient().getState() != state) {
					continue;
				}
				// 只显示让自己关注的
				if (mDoctorPatientList.get(i).getDoctorPatient().getProviderId() != providerId) {
					continue;
				}

				if (checkIsRepeat(resultList, mDoctorPatientList.get(i))) {
					continue;
				}

				// Inserting at index 0 reverses the cache order. For example, matches X, Y, Z in
				// the cache give [Z, Y, X], and Z is flagged.
				resultList.add(0, mDoctorPatientList.get(i));
			}
		}

		// 为每组的第一项添加分隔标示
		if (resultList.size() > 0) {
			// The flag is set on the cached entity itself and is not cleared here, so it stays on
			// that object for later calls.
			resultList.get(0).setFlag(1);
		}

		return resultList;
	}

	/**
	 * 从本地获取当前医生ID对应的医患关系列表,不包括“已申请关注该医生的”的病人
	 * 
	 * @param providerId
	 *            医生Id
	 * @return
	 */
	public List<DoctorPatientEntity> GetApprovedDoctorPatientListByProviderId(
			long providerId) {

		List<DoctorPatientEntity> resultList = new ArrayList<DoctorPatientEntity>();

		for (int i = 0; i < mDoctorPatientList.size(); i++) {
			if (mDoctorPatientList.get(i).getState() != State.DELETED) {

				// 只显示已经关注的
				if (mDoctorPatientList.get(i).getDoctorPatient().getState() != DoctorPatient.State.APPROVE) {
					continue;
				}

				if (mDoctorPatientList.get(i).getDoctorPatient()
						.getProviderId() != providerId) {
					continue;
				}

				if (checkIsRepeat(resultList, mDoctorPatientList.get(i))) {
					continue;
				}

				// Reads the cache without reloading and keeps cache order.
				resultList.add(mDoctorPatientList.get(i));
			}
		}

		return resultList;
	}

	/**
	 * 本地查询医患关系表，判断是否为正在就诊的患者
	 * 
	 * @param providerId
	 *            医生ID
	 * @param patientId
	 *            病人ID
	 * @return
	 */
	public Boolean IsDoctorAttendedPatient(long providerId, long patientId) {
		Boolean isAttended = false;

		for (int i = 0; i < mDoctorPatientList.size(); i++) {
			if (mDoctorPatientList.get(i).getState() != State.DELETED) {

				// 只显示已经关注的
				if (mDoctorPatientList.get(i).getDoctorPatient().getState() != DoctorPatient.State.APPROVE) {
					continue;
				}

				// 只查找当前医生的
				if (mDoctorPatientList.get(i).getDoctorPatient()
						.getProviderId() != providerId) {
					continue;
				}

				// Returns true at the first non-deleted approved relation for this doctor and
				// patient.
				if (mDoctorPatientList.get(i).getDoctorPatient().getPatientId() == patientId) {
					isAttended = true;
					break;
				}

			}
		}

		return isAttended;
	}

	public Boolean DeleteAllDoctorPatients() {
		boolean deleteResult = false;
		try {
			openDatabase();

			DoctorPatientDao doctorPatientDao = new DoctorPatientDao(
					mSQLiteDatabase);
			deleteResult = doctorPatientDao.deleteAllDoctorPatients();

			// The cache is reloaded only after a successful delete; on failure it keeps its old
			// contents.
			if (deleteResult) {
				FetchAllDoctorPatients();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return false;
		} finally {
			closeDatabase();
		}
		return deleteResult;
	}
}
