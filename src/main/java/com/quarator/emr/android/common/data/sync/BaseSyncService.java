/*
 * Defines the contract each sync service implements: bring one server record into the local store,
 * push a local row's create, update or delete to the server, and mark a local row as synced, each
 * reporting success as a boolean.
 */
package com.quarator.emr.android.common.data.sync;

import android.content.Context;

import com.quarator.emr.android.common.dao.entity.BaseDataEntity;
import com.quarator.emr.android.common.entity.BaseEntity;

public abstract class BaseSyncService {
    /**
     * Context given by the subclass constructor, which subclasses pass to their data-manager
     * singletons.
     */
    protected Context mContext = null;

    protected BaseSyncService(Context context) {
        mContext = context;
    }

    // Server -> Local
    abstract boolean Sync2Local(BaseEntity entity);

    // Local -> Server
    abstract boolean Sync2ServerCreate(BaseDataEntity entity);

    // Local -> Server
    abstract boolean Sync2ServerUpdate(BaseDataEntity entity);

    // Local -> Server
    abstract boolean Sync2ServerDelete(BaseDataEntity entity);

    // Local
    abstract boolean UpdateStateToSynced(BaseDataEntity entity);
}
