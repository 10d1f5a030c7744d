/*
 * Exposes the native scanning and logging engine to Java as static native methods, so callers
 * never create an instance. The library is loaded once, when the class is first initialized,
 * before any native method can run. Settings, activation data, quarantine entries and log records
 * are passed as arguments, using either the holder classes nested here or the LogApi* classes.
 */
package com.quanorix.emsw.library;

public class Native
{
	/**
	 * A plain public static flag that no Java code in this class assigns.
	 */
	public static boolean isInitialized = false;

    static
    {
        // If the ems library cannot be loaded, class initialization fails with
        // UnsatisfiedLinkError, and later uses of Native fail with NoClassDefFoundError.
        System.loadLibrary("ems");
    }
	
	/**
	 * 0 and 1 are the only non-negative codes here; each negative value names a failure.
	 */
	public static final int VIRUS_DB_UP_TO_DATE = 0;
	public static final int VIRUS_DB_NEEDS_UPDATE = 1;
	public static final int VIRUS_DB_REQUIRES_NEWER_PRG = -1;
	public static final int VIRUS_DB_REQUIRES_OLDER_PRG = -2;
	public static final int VIRUS_DB_NOT_OPENED = -3;
	public static final int VIRUS_DB_NO_EX_HEADER = -4;
	public static final int VIRUS_DB_SCANNER_VERSION_EXPIRED = -5;
	
	public native static int ScanCompareDbVersion(byte [] pDbVer);
	public native static long ScanGetTime(int iTime);
	public native static void Scan(String strPath, int iType);
	public native static void ScanSetExtensions(int nVal);
	public native static void ScanSetOd(ODSettings hSet);
	public native static void ScanSetPath(String strPath);
	public native static void ScanSetOa(OASettings hSet);
	public native static void ScanSetQuarantinePath(String strPath);
	public native static int ScanCheckDbIntegrity(String strPath, int[] pnVersion, int nSupport);
	public native static int ScanIsDbOpened(int[] pnVersion);
	public native static int ScanIsScanning();
	public native static int ScanGetInfected();
	public native static int ScanGetCleaned();
	public native static int ScanGetTotal();
	public native static String ScanGetActualThreat();
	public native static String ScanGetActualScanningPathFile();
	public native static int ScanActualThreatQuarantine();
	public native static int ScanActualThreatDelete();
	public native static String NativeScanFile(String strPath, int nScannerId);

	public native static int ScanDeleteFile(String strPathFileName);

	public native static int ScanGetDllVersion(int [] DllVersion);
	public native static int Initialize();
	public native static void Deinitialize();

	public native static int ScanQuarantineInsert(String strData, int iLineState);
	public native static int ScanQuarantineRestore(String strData, int iLineState);
	public native static int ScanQuarantineGetInfo(int iIndex, QData hQData);
	public native static int LogEventRead(int nInd, Reserved lpEs);
	public native static int ScanCheckActivationCode(ActivationParams hActData);

	public native static int ScanReloadDb();

	public native static String LogGetFileName(int nLogType, int nIdx);
	public native static long LogGetFileTime(int nLogType, int nIdx);

	public native static int LogGetCount(int nLogType);
	public native static void LogSetStoredLogsCnt(int nLogType, int nCount);
	public native static int LogCopyLogFile(int nLogType, int nIdx, String strFileNameOut);
	public native static int LogEventAdd(int nLogType, int nEventType, String strData);
	public native static int LogFileRead(int nLogType, String strFileName);

	public native static void OdScanContinue();

	public native static int LogGetLastIdx(int iLogType);
	public native static int LogThreatAdd(LogApiThreat hItem);
	public native static int LogThreatRead(int nInd, LogApiThreat lpSt);

	public native static String OaScanFile(String strPathFile, int nScanType);
	public native static String OdScanFile(String strPathFile);
	public native static String OaScanGetActualThreat();
	public native static String OaScanGetActualScanningPathFile();
	public native static int OaScanIsScanning();
	public native static int OaScanWait();
	public native static int OaScanEnable(int nEnable);
	public native static int OaScanSetPath(String strPathFile);
	public native static int OaScanActualThreatQuarantine();
	public native static int OaScanActualThreatDelete();

	public native static int OdScanThreatFound();

	public native static int LogCallAdd(LogApiCall lpSt);
	public native static int LogCallRead(int nInd, LogApiCall lpSt);

	public native static int LogAntispamAdd(LogApiAntispam lpSt);
	public native static int LogAntispamRead(int nInd, LogApiAntispam lpSt);

	public native static int ScanCreateUserData(CreateCheckData hData);
	public native static int ScanCheckSupportData(CreateCheckData hData);
	public native static void ScanIceEncrypt(byte[] pBuf, int nBuffSize, int nDataSize);

	public native static void LogOnAccess(String strObject, String strReason, int nAction);

	public native static void LogScanAddThreat(int nAction);
	public native static void LogScanPrepare();
	public native static void LogScanFinish(int[] iCount, long lTimeStart, long lTimeStop, long lTimeDuration,
			String strVirusDbVer, String strTaskId);
	public native static int LogScanReadMain(LogApiScan lpSt);
	public native static int LogScanGetThreat(LogApiScanThreat lpSt);

	public native static void LogAuditPrepare();
	public native static void LogAuditAddProc(LogApiAuditProc lpProc);
	public native static void LogAuditAddDisk(LogApiAuditDisk lpDisk);
	public native static int LogAuditFinish(LogApiAudit lpAudit);
	public native static int LogAuditReadMain(LogApiAudit lpSt);
	public native static int LogAuditReadProc(LogApiAuditProc lpSt);
	public native static int LogAuditReadDisk(LogApiAuditDisk lpSt);
	
	public static final int ICODER_VALUE = 0x45736574;
	
	/**
	 * Scan-type codes matching the nScanType parameter of OaScanFile, one for installs and one for
	 * downloads.
	 */
	public static final int OA_SCAN_TYPE_INSTALL = 0;
	public static final int OA_SCAN_TYPE_DOWNLOAD = 1;

	/**
	 * Holds both the input and the output of ScanCheckActivationCode in one object. The code and
	 * device id lengths are separate fields rather than taken from the arrays, so they have to be
	 * set together with the arrays.
	 */
	public static class ActivationParams
	{
		/// Product type
		public String strProduct;
		/// Login
		public String strLoginPssw;
		/// Activation code
		public byte[] pCode;
		/// Code length
		public int nCodeLen; 
		/// Device ID.
		public byte[] pDevId;
		/// Device ID length
		public int nDevIdLen;
		/// Out VALID: expiration date.
		public long pExpiration;
		/// Out state
		public int iError; 
	}

	/**
	 * Argument holder for ScanCreateUserData and ScanCheckSupportData; all of its fields start as
	 * null or zero.
	 */
	public static class CreateCheckData
	{
		//Time in string form
		public String strTime;
		//Data
		public String strData;
		//Action
		public int iAction;
		//Device IMEI
		public String strImei;
	}

	/**
	 * Settings passed to ScanSetOa; every field is an int, so on/off options are carried as
	 * numbers rather than booleans.
	 */
	public static class OASettings
	{
		public int iEnableOa;
		public int iDefaultAction;
		public int iShowDlg;
		public int iHeuristics;
		public int iArchiveDelete;
		public int iArchiveNesting;
		public int iScanMountSd;
	}

	/**
	 * Settings passed to ScanSetOd; it shares several field names with OASettings, but the two
	 * classes are separate and each setter takes only its own type.
	 */
	public static class ODSettings
	{
		public int iHeuristics;
		public int iDefaultAction;
		public int iStoredLogs;
		public int iArchiveNesting;
		public int iArchiveDelete;
		public int iMemScan;
		public int iScanInstApps;
		public int iShowDlg;
	}

	/**
	 * Record type passed to ScanQuarantineGetInfo together with an entry index; it keeps a path
	 * and a real path separately, plus a time as a long.
	 */
	public static class QData
	{
		public String strPathFileName;
		public String strRealPathFileName;
		public long lTime;
	}
}
