package com.quanorix.emsw.library;

/**
 * Call log record. iCallType takes CALL_TYPE_*; iBlocked takes BLOCKED_NO or BLOCKED_YES.
 */
public class LogApiCall
{
	public static int CALL_TYPE_INCOMING = 0;
	public static int CALL_TYPE_OUTGOING = 1;
	public static int BLOCKED_NO = 0;
	public static int BLOCKED_YES = 1;
	
	/// CSTR
	public long lTime; ///< Call time
	public int iCallType; ///< Call type
	public int iDuration; ///< Call duration
	public int iBlocked; ///< Call blocked or not
	public String strPhoneNumber; ///< Phone number
}
