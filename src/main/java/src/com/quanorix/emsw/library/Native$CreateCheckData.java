package com.quanorix.emsw.library;

/**
 * Argument block for Native.ScanCreateUserData and ScanCheckSupportData.
 */
public class Native$CreateCheckData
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
