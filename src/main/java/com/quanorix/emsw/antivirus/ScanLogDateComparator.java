package com.quanorix.emsw.antivirus;

import java.util.Comparator;

class ScanLogDateComparator implements Comparator {
    final ScanLogsActivity activity;

    ScanLogDateComparator(ScanLogsActivity activity) {
        this.activity = activity;
    }

    public int compareByDate(ScanLogEntry left, ScanLogEntry right) {
        // Newest first: returns 1 when right is later, and equal dates return -1.
        return right.date.getTime() - left.date.getTime() > 0 ? 1 : -1;
    }

    @Override
    public int compare(Object left, Object right) {
        return compareByDate((ScanLogEntry) left, (ScanLogEntry) right);
    }
}
