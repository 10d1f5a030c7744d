package com.quanorix.emsw.library;

/**
 * Summary of one scan, read through Native.LogScanReadMain. Threat entries come separately through
 * LogScanGetThreat.
 */
public class LogApiScan
{
	public long lTimeStart; ///< Start time
	public long lTimeStop; ///< Stop time
	public long lTimeDuration; ///< Duration time
	public int iTotal; ///< Nuber of scanned files
	public int iInfected; ///< Nuber of infected files
	public int iCleaned; ///< Number of cleaned files
	public String strVirusDbVer; ///< Virus database version
	public int iScannerId; ///< Scanner ID
	public int iTaskId; ///< Task ID
	public int iTaskType; ///< Task type
	public int iStatus;

	public int iMemoryScan;
	public String strPath;
}
