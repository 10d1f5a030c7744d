/*
 * Holds numeric logging codes as mutable public statics, plus thin wrappers that forward log reads
 * and writes to Native and return its int results unchanged. Scan logging keeps state between
 * calls. prepareScanLog stores the start time in scanStartTime, and finishScanLog later passes
 * that value on, so each scan needs the two calls in that order.
 */
package com.quanorix.emsw.library;

import android.text.format.Time;

public class LogConstants {
    // start time of the scan currently being logged
    static long scanStartTime;

    public static int logCategoryMain = 0;
    public static int logCategoryAntispam = 1;
    public static int logCategoryCall = 2;
    public static int logCategoryFile = 3;
    public static int logCategoryScan = 4;
    public static int logCategoryThreat = 5;
    public static int logCategoryAuditDisk = 6;
    public static int logCategoryAuditProc = 7;

    /**
     * This group overlaps in value with levelDebug to levelFatal: levelInfo and levelTrace are
     * both 2, and levelWarning and levelError are both 3.
     */
    public static int levelOff = 0;
    public static int levelInfo = 2;
    public static int levelWarning = 3;

    public static int levelDebug = 1;
    public static int levelTrace = 2;
    public static int levelError = 3;
    public static int levelFatal = 4;

    public static int statusOk = 0;
    public static int statusFail = 1;

    public static int flagScanDb = 0x03010100;
    public static int flagScanDbNext = 0x03010101;

    public static int levelDefault = 0;

    public static int categoryGeneral = 0x10000000;// General logging

    // flags
    public static int maskError = Integer.MIN_VALUE;
    /**
     * maskError is the sign bit 0x80000000. levelErrorFlag (0xC0000000) and levelInfoFlag
     * (0xA0000000) contain that bit, and levelWarningFlag (0x40000000) does not.
     */
    public static int levelErrorFlag = 0xC0000000; 
    public static int levelWarningFlag = 0x40000000; 
    public static int levelInfoFlag = 0xA0000000; 

    public static int flagAntivirus = 0x03000100;
    public static int flagAntitheft = 0x03000300;
    public static int flagAntispam = 0x03000200;
    public static int flagSecurity = 0x03000700;

    /**
     * flagPassword and flagUninstall are flagAudit with a low byte of 1 and 2. flagDefault has the
     * same value as flagAntivirus.
     */
    public static int flagAudit = 0x03000500;
    public static int flagPassword = 0x03000501;
    public static int flagUninstall = 0x03000502;

    public static int flagScan = 0x03000400;

    public static int flagDefault = 0x03000100;

    public static int readAntispam(final int index, final LogApiAntispam antispam) {
        return Native.LogAntispamRead(index, antispam);
    }

    public static int readCall(final int index, final LogApiCall call) {
        return Native.LogCallRead(index, call);
    }

    public static int addAntispam(final LogApiAntispam antispam) {
        return Native.LogAntispamAdd(antispam);
    }

    public static int finishAudit(final LogApiAudit audit) {
        return Native.LogAuditFinish(audit);
    }

    public static int addCall(final LogApiCall call) {
        return Native.LogCallAdd(call);
    }

    public static int readScan(final LogApiScan scan) {
        return Native.LogScanReadMain(scan);
    }

    public static int readScanThreat(final LogApiScanThreat threat) {
        return Native.LogScanGetThreat(threat);
    }

    /**
     * readFileLog and readScanLog differ only in the category they pass: logCategoryFile (3) or
     * logCategoryScan (4).
     */
    public static int readFileLog(final String fileName) {
        return Native.LogFileRead(logCategoryFile, fileName);
    }

    public static void prepareScanLog() {
        Native.LogScanPrepare();
        final Time time = new Time();
        time.setToNow();
        // Without this call, scanStartTime keeps its previous value (0 on first use) when
        // finishScanLog sends it.
        scanStartTime = time.toMillis(false);
    }

    public static void finishScanLog(final int status, final int scannedCount, final long endTime,
            final int threatCount, final int cleanedCount, final int deletedCount, final String scanTarget) {
        // fields of the scan log record
        final int[] values = {123, status, flagScanDb, 0, cleanedCount, deletedCount, threatCount, scannedCount};
        // endTime comes from the caller, while scanTime is queried from Native at finish time.
        final long scanTime = Native.ScanGetTime(2);
        Native.LogScanFinish(values, scanStartTime, endTime, scanTime, "User", scanTarget);
    }

    public static void addAuditDisk(final LogApiAuditDisk disk) {
        Native.LogAuditAddDisk(disk);
    }

    public static void addAuditProc(final LogApiAuditProc proc) {
        Native.LogAuditAddProc(proc);
    }

    public static int readAudit(final LogApiAudit audit) {
        return Native.LogAuditReadMain(audit);
    }

    public static int readAuditDisk(final LogApiAuditDisk disk) {
        return Native.LogAuditReadDisk(disk);
    }

    public static int readAuditProc(final LogApiAuditProc proc) {
        return Native.LogAuditReadProc(proc);
    }

    public static int readScanLog(final String fileName) {
        return Native.LogFileRead(logCategoryScan, fileName);
    }

    public static void prepareAuditLog() {
        Native.LogAuditPrepare();
    }
}
