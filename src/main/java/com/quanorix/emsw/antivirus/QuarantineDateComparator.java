package com.quanorix.emsw.antivirus;

import com.quanorix.emsw.library.Native;

import java.util.Comparator;

class QuarantineDateComparator implements Comparator {
    final QuarantineActivity activity;

    QuarantineDateComparator(QuarantineActivity activity) {
        this.activity = activity;
    }

    public int compareByTime(Native.QData left, Native.QData right) {
        // Newest first: returns 1 when right has the later lTime, and equal times return 0.
        return right.lTime > left.lTime ? 1 : (right.lTime < left.lTime ? -1 : 0);
    }

    @Override
    public int compare(Object left, Object right) {
        return compareByTime((Native.QData) left, (Native.QData) right);
    }
}
