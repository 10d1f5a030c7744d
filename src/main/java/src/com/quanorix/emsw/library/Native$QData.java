package com.quanorix.emsw.library;

/**
 * Quarantine entry filled through Native.ScanQuarantineGetInfo.
 */
public class Native$QData
{
	public String strPathFileName;
	public String strRealPathFileName;
	public long lTime;
}
