/*
 * Orders blood-pressure entities newest first by the creation time of their nested reading. The
 * times are compared rather than subtracted, so large long values cannot overflow.
 */
package com.quarator.emr.android.common.util.comparator;

import com.quarator.emr.android.common.dao.entity.BloodPressureEntity;

import java.util.Comparator;

public class BPHistoryComparator implements Comparator<BloodPressureEntity> {
    @Override
    public int compare(BloodPressureEntity lhs, BloodPressureEntity rhs) {
        long lhsTime = lhs.getBloodPressure().getCreateTime();
        long rhsTime = rhs.getBloodPressure().getCreateTime();

        return lhsTime > rhsTime ? -1 : (lhsTime < rhsTime ? 1 : 0);
    }
}
