/*
 * Describes one detected threat, with public constant codes for the action taken, the scanner that
 * found it and the kind of infected object; Native.LogThreatAdd and LogThreatRead take this type.
 */
package com.quanorix.emsw.library;

public class LogApiThreat
{
	public static int ACTION_ERASED = 0;
	public static int ACTION_IGNORED = 1;
	public static int ACTION_QUARANTINED = 2;
	
	public static int SCANNER_ID_MONDEMANDSCAN = 0x3010100;
	public static int SCANNER_ID_MONACCESS = 0x3010101;
	
	public static int OBJECT_TYPE_INFECTED_FILE = 0;	
	public static int OBJECT_TYPE_INFECTED_MMS = 1;
	public static int OBJECT_TYPE_INFECTED_EMAIL = 2;

	/// CSTR
	public long lTime; ///< Detection date and time.
	public String strPathFileName; ///< File path
	public String strVirusName; ///< Virus name
	public int iScannerId; ///< Module name
	public int iAction; ///< Action
	public int iObjectType;
}
