/*
 * Orders documents by id from largest to smallest, comparing the longs directly so the result
 * cannot overflow.
 */
package com.quarator.emr.android.common.util.comparator;

import com.quarator.emr.android.common.dao.entity.DocumentEntity;

import java.util.Comparator;

public class DocumentComparator implements Comparator<DocumentEntity> {
    @Override
    public int compare(DocumentEntity lhs, DocumentEntity rhs) {
        long lhsId = lhs.getId();
        long rhsId = rhs.getId();

        return lhsId > rhsId ? -1 : (lhsId < rhsId ? 1 : 0);
    }
}
