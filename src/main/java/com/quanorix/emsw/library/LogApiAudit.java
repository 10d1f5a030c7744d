/*
 * Holds one device audit result: what started it, when, by whom, and a flat table of values for
 * each check, plus the integer codes that fill that table. Each check has an SA_ID_* number, and
 * the table reserves SA_ID_VALUE_CNT values for each check, with SA_ID_VALUE_* naming a slot
 * inside one check. The remaining constant groups list the codes that a check may write into its
 * status and outcome slots.
 */
package com.quanorix.emsw.library;

public class LogApiAudit
{
	/**
	 * These are declared static final, unlike the groups below, so these home-network codes are
	 * compile-time constants that can be used as switch case labels.
	 */
	public static final int HOME_NET_DETECTION_ERROR = 0; ///< Cannot detect
	public static final int HOME_NET_FLIGHT_OFFLINE_MODE = 1; ///< Flight/Offline mode
	public static final int HOME_NET_UNKNOWN_STATUS = 2; ///< Cannot detect
	public static final int HOME_NET_NO_NETWORK_AVALIABLE = 3; ///< No network
	public static final int HOME_NET_EMERGENCY_CALL_ONLY = 4; ///< Ermergent call only
	public static final int HOME_NET_SEARCH_FOR_NETWORK = 5; ///< Searching for network
	public static final int HOME_NET_NETWORK_BUSY = 6; ///< Network busy
	public static final int HOME_NET_NETWORK_DENY_REGISTER = 7; ///< Registration denied
	public static final int HOME_NET_HOME_NETWORK_USED = 8; ///< Home network used
	public static final int HOME_NET_FOREIGN_NETWORK_USED = 9; ///< Foreign network used

	/**
	 * Check ids run from 1 to 12, and SA_ID_USB and SA_ID_CNT share the value 12.
	 */
	public static int SA_ID_BATTERY_LEVEL = 1; 
	public static int SA_ID_BLUETOOTH_DEV_NAME = 2;
	public static int SA_ID_BLUETOOTH_STATUS = 3;
	public static int SA_ID_BLUETOOTH_VISIBILITY = 4;
	public static int SA_ID_FREE_DISK_SPACE = 5;
	public static int SA_ID_HOME_NETWORK_STATUS = 6;
	public static int SA_ID_IR_STATUS = 7;
	public static int SA_ID_RUNNING_PROCESSES = 8;
	public static int SA_ID_GPS_STATUS = 9;
	public static int SA_ID_DATA = 10; //Data Roaming status
	public static int SA_ID_MEMORY_CARD = 11; // Memory card status	
	public static int SA_ID_USB = 12; // USB status
	public static int SA_ID_CNT = 12; // Number of checking modules (parts)
	
	/**
	 * Slot indices 0 to 4 inside one check's group of values; SA_ID_VALUE_CNT is the group size.
	 */
	public static int SA_ID_VALUE_MONITOR = 0;
	public static int SA_ID_VALUE_CURRENT_STATUS = 1;
	public static int SA_ID_VALUE_DESIRED_STATUS = 2;
	public static int SA_ID_VALUE_OUTCOME = 3;
	public static int SA_ID_VALUE_FIX_OUTCOME = 4;
	public static int SA_ID_VALUE_CNT = 5;
	
	public static int AUDIT_DEMAND_USER = 0;
	public static int AUDIT_DEMAND_RA = 1;
	public static int AUDIT_DEMAND_USER_SCHEDULER = 2;
	
	public static int MONITOR_OFF = 0;
	public static int MONITOR_ON = 1;
	
	public static int OUTCOME_SUCCEEDED = 0;
	public static int OUTCOME_FAILED = 1;
	public static int OUTCOME_SUCCEEDED_WARN = 2;
	
	public static int FIX_OUTCOME_UNAVALIABLE = 0;
	public static int FIX_OUTCOME_NOT_APPLIED = 1;
	public static int FIX_OUTCOME_APPLIED  = 2;
	public static int FIX_OUTCOME_OMMITED = 3;
	
	public static int BT_STATUS_DISABLED = 0;
	public static int BT_STATUS_ENABLED = 1;
	public static int BT_STATUS_ERROR = 2;
	public static int BT_STATUS_NO_BLUETOOTH = 3;
	
	public static int BT_VISIBILITY_PRIVATE = 0;
	public static int BT_VISIBILITY_PUBLIC = 1;
	public static int BT_VISIBILITY_DETECTION_ERROR = 2;
	public static int BT_VISIBILITY_NO_BLUETOOTH = 3;
	
	public static int SPACE_OK_FALSE = 0;
	public static int SPACE_OK_TRUE = 1;
	
	public static int IR_STATUS_NOT_DETECTED_OR_ERROR = 0;
	public static int IR_STATUS_ENABLED_AVALIABLE = 1;
	
	public static int GPS_STATUS_DISABLED = 0;
	public static int GPS_STATUS_ENABLED = 1;
	public static int GPS_STATUS_ERROR = 2;
	public static int GPS_STATUS_NO_GPS = 3;
	
	/**
	 * Each code combines an anti-theft state with a GPS state, giving four combinations numbered 0
	 * to 3.
	 */
	public static int GPS_DESIRED_STATUS_ANTITHEFT_ON_GPS_OFF = 0;
	public static int GPS_DESIRED_STATUS_ANTITHEFT_ON_GPS_ON = 1; 
	public static int GPS_DESIRED_STATUS_ANTITHEFT_OFF_GPS_OFF = 2;
	public static int GPS_DESIRED_STATUS_ANTITHEFT_OFF_GPS_ON = 3;
	
	public static int DATA_ROAMING_STATUS_ON = 0;
	public static int DATA_ROAMING_STATUS_OFF = 1;
	
	/**
	 * Desired-state codes reuse the number of the matching current-state code: here off is 1, and
	 * the same holds for memory card and USB below. A desired slot can therefore be compared to a
	 * current slot as plain ints.
	 */
	public static int DATA_ROAMING_DESIRED_STATUS_OFF = 1;
	
	public static int MEMORY_CARD_STATUS_PRESENT = 0;
	public static int MEMORY_CARD_STATUS_NOTPRESENT = 1;
	
	public static int MEMORY_CARD_DESIRED_STATUS_NOTPRESENT = 1;
	
	public static int USB_CONNECTED = 0;
	public static int USB_NOT_CONNECTED = 1;
	
	public static int USB_DESIRED_STATE_NOT_CONNECTED = 1;
	
	/// CSTR
	public int iLogApiAuditTaskId; ///< Task id
	public long lLogApiAuditTimeStart; ///< Start time
	public int iLogApiAuditAuditDemand; ///< AUDIT_DEMAND_USER,AUDIT_DEMAND_RA,AUDIT_DEMAND_USER_SCHEDULER
	public String strLogApiAuditUserName; ///< User name
	public int[] iLogApiAuditSectionValues; ///< Values
	
	public LogApiAudit() 
	{
		// Allocates SA_ID_CNT × SA_ID_VALUE_CNT = 12 × 5 = 60 ints, all zero. Because those counts
		// are non-final statics, the size uses whatever values they hold when the object is built.
		iLogApiAuditSectionValues = new int[SA_ID_CNT * SA_ID_VALUE_CNT];
	}
}
