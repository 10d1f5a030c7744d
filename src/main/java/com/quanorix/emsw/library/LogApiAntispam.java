package com.quanorix.emsw.library;

/**
 * Antispam log record. iSpam takes SPAM_NO or SPAM_YES; iMessageType takes MESSAGE_TYPE_SMS or
 * MESSAGE_TYPE_MMS.
 */
public class LogApiAntispam
{
	public static int MESSAGE_TYPE_SMS = 0;
	public static int MESSAGE_TYPE_MMS = 1;
	public static int SPAM_NO = 0;
	public static int SPAM_YES = 1;
	
	/// CSTR
	public long lTime; ///< Time
	public int iSpam; ///< SPAM or not
	public int iMessageType; ///< Message type
	public String strPhoneNumber; ///< Phone number
	public String strMessageBody; ///< Body
}
