package com.quanorix.emsw.library;

/**
 * Settings passed to Native.ScanSetOd. Field names and types must match what the native side
 * reads.
 */
public class Native$ODSettings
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
