/*
 * Sorts records so those whose title equals one fixed string come first. Within that group, and
 * among all other records, the newest creation time comes first. A null title counts as empty, so
 * a title is never null when compared.
 */
package com.quarator.emr.android.common.util.comparator;

import com.quarator.emr.android.common.dao.entity.RecordEntity;

import java.util.Comparator;

public class RecordComparator implements Comparator<RecordEntity> {
    @Override
    public int compare(RecordEntity lhs, RecordEntity rhs) {
        int flag = -1;
        String lhsTitle = lhs.getRecord().getTitle();
        String rhsTitle = rhs.getRecord().getTitle();
        if (lhsTitle == null)
            lhsTitle = "";
        if (rhsTitle == null)
            rhsTitle = "";

        // When only one side has the fixed title, that side wins regardless of time, e.g. an older
        // titled record still sorts before a newer untitled one.
        if (lhsTitle.equals("既往史") || rhsTitle.equals("既往史")) {
            if (lhsTitle.equals(rhsTitle)) {
                long lhsTime = lhs.getRecord().getCreateTime();
                long rhsTime = rhs.getRecord().getCreateTime();
                flag = lhsTime > rhsTime ? -1 : (lhsTime < rhsTime ? 1 : 0);
            } else {
                if (lhsTitle.equals("既往史"))
                    flag = -1;
                else if (rhsTitle.equals("既往史"))
                    flag = 1;
            }
        } else {
            long lhsTime = lhs.getRecord().getCreateTime();
            long rhsTime = rhs.getRecord().getCreateTime();
            flag = lhsTime > rhsTime ? -1 : (lhsTime < rhsTime ? 1 : 0);
        }

        return flag;
    }
}
