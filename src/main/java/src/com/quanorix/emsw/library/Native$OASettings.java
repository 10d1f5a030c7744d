package com.quanorix.emsw.library;

/**
 * Settings passed to Native.ScanSetOa. Field names and types must match what the native side
 * reads.
 */
public class Native$OASettings
{
	public int iEnableOa;
	public int iDefaultAction;
	public int iShowDlg;
	public int iHeuristics;
	public int iArchiveDelete;
	public int iArchiveNesting;
	public int iScanMountSd;
}
