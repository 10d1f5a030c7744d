/*
 * Comparator for ScanLogEntry that compares date.getTime() values; compare casts both arguments,
 * so only ScanLogEntry elements with non-null dates may be sorted with it.
 */
package com.quanorix.emsw.antivirus;

import java.util.Comparator;

class ScanLogDateComparator implements Comparator {
    final ScanLogsActivity activity;

    ScanLogDateComparator(ScanLogsActivity activity) {
        this.activity = activity;
    }

    /**
     * For example, left at 1000 ms and right at 2000 ms gives 1, which places right first.
     */
    public int compareByDate(ScanLogEntry left, ScanLogEntry right) {
        // Newest first: returns 1 when right is later, and equal dates return 0.
        return right.date.getTime() > left.date.getTime() ? 1 : (right.date.getTime() < left.date.getTime() ? -1 : 0);
    }

    @Override
    public int compare(Object left, Object right) {
        return compareByDate((ScanLogEntry) left, (ScanLogEntry) right);
    }
}
