package com.quarator.emr.android.common.util.comparator;

import com.quarator.emr.android.common.dao.entity.DocumentEntity;

import java.util.Comparator;

/**
 * Orders documents by descending id, so larger ids come first.
 */
public class DocumentComparator implements Comparator<DocumentEntity> {
    @Override
    public int compare(DocumentEntity lhs, DocumentEntity rhs) {
        long lewTime = lhs.getId();
        long reTime = rhs.getId();

        // Explicit comparisons avoid the overflow that subtracting two longs could cause.
        return lewTime > reTime ? -1 : (lewTime < reTime ? 1 : 0);
    }
}
