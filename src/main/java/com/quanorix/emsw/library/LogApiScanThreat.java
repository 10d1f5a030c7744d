package com.quanorix.emsw.library;

/** Scanning threats
Store threat object information
*/
public class LogApiScanThreat
{
	/// Object of the threat
	public String strObject;
	/// Name of the threat
	public String strVirusName;
	/// Object flags
	public int iTypeFlag;
	/// Action performed with the object
	public int iAction;
	/// Detection Level
	public int iLevel;
}
