package com.quarator.emr.android.common.util.comparator;

import com.quarator.emr.android.common.dao.entity.RecordEntity;

import java.util.Comparator;

/**
 * Records titled "既往史" always sort before all others; everything else is ordered newest first by
 * create time.
 */
public class RecordComparator implements Comparator<RecordEntity> {
    @Override
    public int compare(RecordEntity lhs, RecordEntity rhs) {
        int flag = -1;
        String lewTitle = lhs.getRecord().getTitle();
        String reTitle = rhs.getRecord().getTitle();
        // Null titles are treated as empty so the equals calls below cannot throw.
        if (lewTitle == null)
            lewTitle = "";
        if (reTitle == null)
            reTitle = "";

        // Any pair involving the special title is handled here so it wins over the time order.
        if (lewTitle.equals("既往史") || reTitle.equals("既往史")) {
            // Both carry the special title, so they fall back to newest first among themselves.
            if (lewTitle.equals(reTitle)) {
                long lewTime = lhs.getRecord().getCreateTime();
                long reTime = rhs.getRecord().getCreateTime();
                flag = lewTime > reTime ? -1 : (lewTime < reTime ? 1 : 0);
            } else {
                if (lewTitle.equals("既往史"))
                    flag = -1;
                else if (reTitle.equals("既往史"))
                    flag = 1;
            }
        } else {
            // Neither has the special title: plain newest-first order by create time.
            long lewTime = lhs.getRecord().getCreateTime();
            long reTime = rhs.getRecord().getCreateTime();
            flag = lewTime > reTime ? -1 : (lewTime < reTime ? 1 : 0);
        }

        return flag;
    }
}
