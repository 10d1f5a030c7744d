/*
 * Decides whether an SMS, MMS, incoming call or outgoing call from a number is blocked (1) or
 * allowed (0). The first instance built copies eight block-known and block-unknown switches from
 * the preferences and sorts the stored rules into sixteen class-wide lists, split by channel and
 * by each rule's allow flag. Later instances reuse those lists. checkNumber normalizes the number
 * and asks isInContacts whether it belongs to a device or SIM contact. It then waits while
 * loadList rebuilds and, under the class lock, takes the default from the switches and scans the
 * lists that can reverse it.
 */
package com.quanorix.emsw.antispam;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.SimContactsLoader;

import java.util.ArrayList;
import java.util.List;

public class AntispamRulesList {

	/**
	 * Set by the first constructor call only. Once it is true, new instances neither reload
	 * settings nor lists, so a refresh needs an explicit loadSettings or loadList call.
	 */
	private static boolean initialized = false;
	/**
	 * True while loadList rebuilds the lists. checkNumber polls it every 20 ms before taking the
	 * class lock, and volatile makes the change visible to that polling thread.
	 */
	private static volatile boolean loading = false;
	
	/**
	 * Default for numbers found in contacts. True means block unless a flagged rule matches; false
	 * means allow unless a plain rule or plain number matches.
	 */
	private static boolean blockKnownSMS = false;
	private static boolean blockKnownMMS = false;
	private static boolean blockKnownInCalls = false;
	private static boolean blockKnownOutCalls = false;
	
	/**
	 * Default for numbers not found in contacts. True means block unless a flagged number matches;
	 * false means allow unless a plain number matches.
	 */
	private static boolean blockUnknownSMS = false;
	private static boolean blockUnknownMMS  = false;
	private static boolean blockUnknownInCalls = false;
	private static boolean blockUnknownOutCalls = false;
	
	/**
	 * Number lists hold normalized numbers (digits only, last 9) taken from rules with no contact
	 * lookup key. A number goes to Flagged when the rule's allow flag for that channel is set, and
	 * to Plain otherwise.
	 */
	private static ArrayList smsNumbersFlagged = new ArrayList();
	private static ArrayList smsNumbersPlain = new ArrayList();
	
	private static ArrayList mmsNumbersFlagged = new ArrayList();
	private static ArrayList mmsNumbersPlain = new ArrayList();
	
	private static ArrayList inCallNumbersFlagged = new ArrayList();
	private static ArrayList inCallNumbersPlain = new ArrayList();
	
	private static ArrayList outCallNumbersFlagged = new ArrayList();
	private static ArrayList outCallNumbersPlain = new ArrayList();
	
	/**
	 * Rule lists hold whole AntispamRule objects for rules that have a contact lookup key. Their
	 * numbers are resolved at check time through getPhoneNumbers, and they split into Flagged and
	 * Plain as the number lists do.
	 */
	private static ArrayList smsRulesFlagged = new ArrayList();
	private static ArrayList smsRulesPlain = new ArrayList();
	
	private static ArrayList mmsRulesFlagged = new ArrayList();
	private static ArrayList mmsRulesPlain= new ArrayList();
	
	private static ArrayList inCallRulesFlagged = new ArrayList();
	private static ArrayList inCallRulesPlain = new ArrayList();
	
	private static ArrayList outCallRulesFlagged = new ArrayList();
	private static ArrayList outCallRulesPlain  = new ArrayList();
	
	
	
	Context context = null;
	
	/**
	 * Source of the eight switches. When it is null, loadSettings leaves them at their current
	 * values.
	 */
	PreferenceStore settings = null;
	
    /**
     * Per-instance SIM contacts source. isInContacts and getContactName scan it after the device
     * contacts, and only when isLoaded reports true.
     */
    SimContactsLoader simCursor = null;
	
	public AntispamRulesList(Context context)
	{	
		LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,"AntispamRulesList.AntispamRulesList() += creating instance : initialized = " + initialized);
		
		this.context = context;
		// The application object must be an EmsApplication, or this cast throws.
		settings = ((EmsApplication)context.getApplicationContext()).getSettings();
		simCursor = new SimContactsLoader(context);
		
		// Later instances skip loading, so the shared lists are left as they are.
		if (!initialized)
		{
			// Marked before loading starts, so if loadSettings or loadList throws, the flag stays
			// true and later instances do not retry.
			initialized = true;
	        
	        
	        loadSettings();
	        loadList();
	        
		}
		
		LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,"AntispamRulesList.AntispamRulesList() -=  leaving constructor ..." );		
	}
	
	
	/**
	 * Returns true when any number of the rule, as returned by getPhoneNumbers(context, true),
	 * matches strData. A null strData or a null rule gives false, and the rule's numbers are
	 * fetched again on every call.
	 */
	private boolean isMatchingRule(String strData, AntispamRule rule)
	{
		if (strData != null)
		{
			if (rule != null)
			{
				List<String> phones = rule.getPhoneNumbers(this.context, true);
			
				for (String strPhone : phones)
				{
					if (LogFile.debugLogging)
				    	Log.d("Ems", "Antispam : --------- : Comparing:" + strPhone + " and " + strData);
					
				    // compare is the platform's loose phone-number equality, not string equality,
				    // so formatting such as a leading country code need not prevent a match with
				    // the 9-digit form.
				    if (PhoneNumberUtils.compare(strPhone, strData))
					{
						return true;
					}
				}
			}
		}
	
		return false;
	}
	
	/* returns 1 = BLOCK 0 = ALLOW */		
	public int checkNumber(int iType, String str)
	{
		
		// iType selects the channel: 0 SMS, 1 MMS, 2 incoming call, 3 outgoing call. Any other
		// value leaves both switches false and matches no case, so the result is 0.
		LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,"AntispamRulesList.AntispamRulesListCheck() += entering method ... iType = " + iType + " str = " + str );		
		
		boolean knownBlocking = false;
		boolean unknownBlocking = false;
		boolean known = false;
		
		// A null number is allowed without any contact lookup.
		if (str == null)
		{
			return 0;
		}
		
		
		// Keeps only the digits, then at most the last 9, the same form loadList stores in the
		// number lists. Example: "+1 (555) 012-3456" gives "15550123456", 11 digits, which is
		// trimmed to "550123456".
		String strNorm = "";

		for (int i = 0; i < str.length(); i++)
			if (str.charAt(i) >= '0' && str.charAt(i) <= '9')
				strNorm += str.charAt(i);

		int iLen = strNorm.length();
		
		if (iLen > 9)
			strNorm = strNorm.substring(iLen - 9, iLen);

		// A number with no digits at all, such as "Unknown", is allowed.
		if (strNorm.length() == 0)
		{
			int ret = 0;
			
			LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,"AntispamRulesList.AntispamRulesListCheck() -= leaving method ... empty iRet = " + ret);		
			return 0;
		}
		
		int ret = 1;
		
		
		// The contact lookup runs before the wait and outside the lock, so the content provider
		// query never holds the class monitor.
		known = isInContacts(strNorm);
		
		
		// Busy-waits in 20 ms steps while loadList rebuilds. An interrupt is logged and the wait
		// goes on.
		while (loading)
		{
			try {
				Thread.sleep(20);
			} catch (InterruptedException e)
			{
				Log.i("Ems", " AntispamRulesListCheck Thread.sleep catch");				
			}

		}
		
		
		// loadList holds this same lock while it clears and refills, so the lists are never read
		// half rebuilt.
		synchronized (AntispamRulesList.class) {
		switch (iType)
		{
		case 0:
			knownBlocking = AntispamRulesList.blockKnownSMS;
			unknownBlocking = AntispamRulesList.blockUnknownSMS;
			break;
		case 1:
			knownBlocking = AntispamRulesList.blockKnownMMS;
			unknownBlocking = AntispamRulesList.blockUnknownMMS;
			break;
		case 2:
			knownBlocking = AntispamRulesList.blockKnownInCalls;
			unknownBlocking = AntispamRulesList.blockUnknownInCalls;
			break;
		case 3:
			knownBlocking = AntispamRulesList.blockKnownOutCalls;
			unknownBlocking = AntispamRulesList.blockUnknownOutCalls;
			break;
		}		
		
		
		
		if (known)
		{
			ret = 1;
			
			// Blocking of contacts is off, so the number is allowed unless a plain rule or a plain
			// number for this channel matches. Both switches run even after a rule hit, but they
			// can only set 1, so the outcome does not change.
			if (knownBlocking == false)
			{ 
				ret = 0;
				
				switch (iType)
				{
				case 0:
					for(int i = 0; i < AntispamRulesList.smsRulesPlain.size(); i++) {
						if(isMatchingRule(strNorm, (AntispamRule)AntispamRulesList.smsRulesPlain.get(i))) {
							ret = 1;
							break;
						}
					}
					break;
				case 1:
					for(int i = 0; i < AntispamRulesList.mmsRulesPlain.size(); i++) {
						if(isMatchingRule(strNorm, (AntispamRule)AntispamRulesList.mmsRulesPlain.get(i))) {
							ret = 1;
							break;
						}
					}
					break;
				case 2:
					for(int i = 0; i < AntispamRulesList.inCallRulesPlain.size(); i++) {
						if(LogFile.debugLogging) Log.d("Ems", "Antispam : ----------------- : IN CALL");
						
						if(isMatchingRule(strNorm, (AntispamRule)AntispamRulesList.inCallRulesPlain.get(i))) {
						    if(LogFile.debugLogging) Log.d("Ems", "Antispam : ----------------- : IN CALL[BLOCK]");
							ret = 1;
							break;
						}
					}
					break;
				case 3:
					for(int i = 0; i < AntispamRulesList.outCallRulesPlain.size(); i++) {
						if(isMatchingRule(strNorm, (AntispamRule)AntispamRulesList.outCallRulesPlain.get(i))) {
							ret = 1;
							break;
						}
					}
					break;			
				}				
				
				switch (iType)
				{
				case 0:
					for(int i = 0; i < AntispamRulesList.smsNumbersPlain.size(); i++) {
						if(PhoneNumberUtils.compare(strNorm, (String) AntispamRulesList.smsNumbersPlain.get(i))) {
							ret = 1;
							break;
						}
					}
					break;
				case 1:
					for(int i = 0; i < AntispamRulesList.mmsNumbersPlain.size(); i++) {
						if(PhoneNumberUtils.compare(strNorm, (String) AntispamRulesList.mmsNumbersPlain.get(i))) {
							ret = 1;
							break;
						}
					}
					break;
				case 2:
					for(int i = 0; i < AntispamRulesList.inCallNumbersPlain.size(); i++) {
						if(PhoneNumberUtils.compare(strNorm, (String) AntispamRulesList.inCallNumbersPlain.get(i))) {
							ret = 1;
							break;
						}
					}
					break;
				case 3:
					for(int i = 0; i < AntispamRulesList.outCallNumbersPlain.size(); i++) {
						if(PhoneNumberUtils.compare(strNorm, (String) AntispamRulesList.outCallNumbersPlain.get(i))) {
							ret = 1;
							break;
						}
					}
					break;
				}				
				
				
			} else {
				
				// Blocking of contacts is on, so the number is blocked unless a flagged rule for
				// this channel matches. Flagged numbers are not consulted on this path.
				switch (iType)
				{
				case 0:
				    for(int i = 0; i < AntispamRulesList.smsRulesFlagged.size(); i++) {
                        if(isMatchingRule(strNorm, (AntispamRule)AntispamRulesList.smsRulesFlagged.get(i))) {
                            ret = 0;
                            break;
                        }
                    }
					break;
				case 1:
                    for(int i = 0; i < AntispamRulesList.mmsRulesFlagged.size(); i++) {
                        if(isMatchingRule(strNorm, (AntispamRule)AntispamRulesList.mmsRulesFlagged.get(i))) {
                            ret = 0;
                            break;
                        }
                    }
					break;
				case 2:
                    for(int i = 0; i < AntispamRulesList.inCallRulesFlagged.size(); i++) {
                        if(LogFile.debugLogging) Log.d("Ems", "Antispam : ----------------- : IN CALL");

                        if(isMatchingRule(strNorm, (AntispamRule)AntispamRulesList.inCallRulesFlagged.get(i))){
                            if(LogFile.debugLogging) Log.d("Ems", "Antispam : ----------------- : IN CALL[BLOCK]");
                            ret = 0;
                            break;
                        }
                    }
					break;
				case 3:
                    for(int i = 0; i < AntispamRulesList.outCallRulesFlagged.size(); i++) {
                        if(isMatchingRule(strNorm, (AntispamRule)AntispamRulesList.outCallRulesFlagged.get(i))) {
                            ret = 0;
                            break;
                        }
                    }
                    break;
				}
				
			}
			
			
		} else {
			
			ret = 1;
			
			// Not a contact and unknown blocking is off, so the number is allowed unless a plain
			// number for this channel matches. Rule lists are never consulted for numbers outside
			// contacts.
			if (unknownBlocking == false)
			{
				ret = 0;

				switch (iType)
				{
				case 0:
					for(int i = 0; i < AntispamRulesList.smsNumbersPlain.size(); i++) {
						if(PhoneNumberUtils.compare(strNorm, (String) AntispamRulesList.smsNumbersPlain.get(i))) {
							ret = 1;
							break;
						}
					}
					break;
				case 1:
					for(int i = 0; i < AntispamRulesList.mmsNumbersPlain.size(); i++) {		
						if(PhoneNumberUtils.compare(strNorm, (String) AntispamRulesList.mmsNumbersPlain.get(i))) {
							ret = 1;
							break;
						}
					}
					break;
				case 2:
					if(LogFile.debugLogging) Log.d("Ems", "Antispam : ----------------- : IN CALL");

					for(int i = 0; i < AntispamRulesList.inCallNumbersPlain.size(); i++) {
						if(PhoneNumberUtils.compare(strNorm, (String) AntispamRulesList.inCallNumbersPlain.get(i))){
						    if(LogFile.debugLogging) Log.d("Ems", "Antispam : ----------------- : IN CALL[BLOCK]");
						    ret = 1; break;
						}
						
						
					}
					break;
				case 3:
					for(int i = 0; i < AntispamRulesList.outCallNumbersPlain.size(); i++) {
						if(PhoneNumberUtils.compare(strNorm, (String) AntispamRulesList.outCallNumbersPlain.get(i))) {
							ret = 1;
							break;
						}
					}
					break;
				}				
							
				
				
				
			} else {
				// Unknown blocking is on, so the number is blocked unless a flagged number
				// matches. Example: iType 2, a number outside contacts, blockUnknownInCalls true
				// and the number stored in inCallNumbersFlagged. ret starts at 1 and the match
				// sets it to 0, so the call is allowed.
				switch (iType)
				{
				case 0:
                    for(int i = 0; i < AntispamRulesList.smsNumbersFlagged.size(); i++)	{			
                        if(PhoneNumberUtils.compare(strNorm, (String) AntispamRulesList.smsNumbersFlagged.get(i)))
                        {
                            ret = 0;
                            break;
                        }
                    }
					break;
				case 1:
                    for(int i = 0; i < AntispamRulesList.mmsNumbersFlagged.size(); i++)	{			
                        if(PhoneNumberUtils.compare(strNorm, (String) AntispamRulesList.mmsNumbersFlagged.get(i)))
                        {
                            ret = 0;
                            break;
                        }
                    }		
					break;
				case 2:
                    for(int i = 0; i < AntispamRulesList.inCallNumbersFlagged.size(); i++)	{			
                        if(PhoneNumberUtils.compare(strNorm, (String) AntispamRulesList.inCallNumbersFlagged.get(i)))
                        {
                            ret = 0;
                            break;
                        }
                    }	
					break;
				case 3:
                    for(int i = 0; i < AntispamRulesList.outCallNumbersFlagged.size(); i++)	{			
                        if(PhoneNumberUtils.compare(strNorm, (String) AntispamRulesList.outCallNumbersFlagged.get(i)))
                        {
                            ret = 0;
                            break;
                        }
                    }	
					break;
				}		

				
			}
			
		}
		
		
		
		LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,"AntispamRulesList.AntispamRulesListCheck() -= leaving method ... iRet = " + ret);		
		
		}
		
		return ret;
		
	}
	

	 /**
	  * Copies the eight switches from the preference store, each one false when its key is absent.
	  * It takes no lock.
	  */
	 public void loadSettings() 
	 {
		 LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamRulesList.AntispamRulesListSettingsLoad() +=  entering method ...");

		 if (settings != null)
		 {
			 blockKnownSMS = settings.getBoolean("AntispamBlockKnownSMS", false);
			 blockKnownMMS = settings.getBoolean("AntispamBlockKnownMMS", false);
			 blockKnownInCalls = settings.getBoolean("AntispamBlockKnownInCalls", false);
			 blockKnownOutCalls = settings.getBoolean("AntispamBlockKnownOutCalls", false);
			 blockUnknownSMS = settings.getBoolean("AntispamBlockUnknownSMS", false);
			 blockUnknownMMS = settings.getBoolean("AntispamBlockUnknownMMS", false);
			 blockUnknownInCalls = settings.getBoolean("AntispamBlockUnknownInCalls", false);
			 blockUnknownOutCalls = settings.getBoolean("AntispamBlockUnknownOutCalls", false);
		 }
	
		 LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamRulesList.AntispamRulesListSettingsLoad() -=  leaving method ...");
	 }
	 
	 /**
	  * Scans every row of the device phone table for a number that compare treats as equal to str,
	  * then scans the SIM cursor if nothing matched. Any exception is logged and gives false.
	  */
	 public boolean isInContacts(String str)
	 {    
		 LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamRulesList.AntispamRulesLookInContacts() +=  entering method ...");		
		  
		 if (str == null)
		 {
			 LogHelper.getInstance().logEvent(2, LogConstants.levelDefault , LogConstants.flagAntispam, "AntispamRulesList.AntispamRulesLookInContacts() -= leaving method (null) ...");
			 return false;		
		 }		
		
		 LogHelper.getInstance().logEvent(2, LogConstants.levelDefault , LogConstants.flagAntispam, "AntispamRulesList.AntispamRulesLookInContacts() == strNormAddr = " + str);
		 
		 boolean lookUp = false;
		 
		 Cursor c = null;
		 
		 try {

			 // No projection or selection is passed, so every phone row is read and compared here,
			 // one by one.
			 c =
				 context.getContentResolver().query(
						 ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
						 null, 
						 null, 
						 null, 
						 null);

			 while (c.moveToNext())
			 {

				 String _phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				 
				 LogHelper.getInstance().logEvent(2, LogConstants.levelDefault , LogConstants.flagAntispam, "AntispamRulesList.AntispamRulesLookInContacts() == Found phone = " + _phoneNumber);			

				 if(PhoneNumberUtils.compare(str, _phoneNumber)){
				    LogHelper.getInstance().logEvent(2, LogConstants.levelDefault , LogConstants.flagAntispam, "AntispamRulesList.AntispamRulesLookInContacts() == android.telephony.PhoneNumberUtils.compare(strNormAddr, _phoneNumber) = 0");
					lookUp = true;				 
					break;
				 }
			 }

			 // Not found among device contacts: look in SIM contacts
			 if ((lookUp == false) && (simCursor.isLoaded()))
			 {
				 LogHelper.getInstance().logEvent(2, LogConstants.levelDefault , LogConstants.flagAntispam, "AntispamRulesList.AntispamRulesLookInContacts() == (lookUp = null && mySimCursor.isAvailable())");

				 Cursor simContacts = simCursor.getCursor();
				 
				 while (simContacts.moveToNext()) {
					 if(PhoneNumberUtils.compare(str, simContacts.getString(simContacts.getColumnIndex("number")))){
					     lookUp = true;
					     break;
					 }
				 }
				 // Rewinds the shared SIM cursor to before its first row, so the next scan here or
				 // in getContactName starts at the top.
				 simContacts.moveToPosition(-1);
			 }
		 } catch (Exception e) {
			 if(LogFile.debugLogging) Log.e("Ems", " AntispamRulesList AntispamRulesLookInContacts catch");

			 if(LogFile.debugLogging) e.printStackTrace();
			 
			 LogHelper.getInstance().logEvent(2, LogConstants.statusFail, LogConstants.flagAntispam, "AntispamRulesList.AntispamRulesLookInContacts() = an Exception was thrown");
			 LogHelper.getInstance().logEvent(2, LogConstants.statusFail, LogConstants.flagAntispam, "AntispamRulesList.AntispamRulesLookInContacts() = Exception:message = " + e.getMessage());
			 LogHelper.getInstance().logEvent(2, LogConstants.statusFail, LogConstants.flagAntispam, "AntispamRulesList.AntispamRulesLookInContacts() = Exception:stackTrace = " + LogHelper.FormatStackTrace(e.getStackTrace()));
			 lookUp = false;
		 } finally {
		     // Closes the device cursor on every path. The SIM cursor stays open because this
		     // instance reuses it.
		     if(c != null) {
		         try {
		             c.close();
		         } catch (Exception e) {
		             if(LogFile.debugLogging) Log.d("Ems", String.valueOf(e.getMessage()));
		         }
		     }
		 }
		 
		 return lookUp;	
	 }
	 
	 
	 /**
	  * Returns "Name (number)" for the first device contact, or failing that the first SIM
	  * contact, whose number matches str, and otherwise str unchanged. A null str yields the
	  * Antispam_LogDetail_Incoming_CLIR string. Example: str "0123" stored for contact "Ann" gives
	  * "Ann (0123)".
	  */
	 public String getContactName(String str)
	 {
	     String strRet = null;
	     
	     if(str == null) {
	         return context.getString(R.string.Antispam_LogDetail_Incoming_CLIR);
	     }

	     try
	     {
	         String strNormAddr = str;

	         Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
	         
	         try {
	         while (c.moveToNext()) {
	             String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	             if(PhoneNumberUtils.compare(strNormAddr, number)){
	                 strRet = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
	                 break;
	             }
	         }
	         } finally {
	             // The device cursor is closed even when a row read throws. That exception then
	             // reaches the outer catch, and the raw number is returned.
	             c.close();
	         }
	         
	         if (strRet == null && simCursor.isLoaded())
	         {
	             Cursor simContacts = simCursor.getCursor();
	             while (simContacts.moveToNext())
	             {
	                 String number = simContacts.getString(simContacts.getColumnIndex("number"));
	                 if(PhoneNumberUtils.compare(strNormAddr, number)){
	                     strRet = simContacts.getString(simContacts.getColumnIndex("name"));
	                     break;
	                 }
	             }
	             // Rewinds the SIM cursor for the next scan, as isInContacts does.
	             simContacts.moveToPosition(-1);
	         }
	         
	     }
	     catch (Exception e) {
	         Log.e("Ems", " AntispamRulesList AntispamRulesGetContactName catch");
	         strRet = null;
	     }

	     if(strRet != null) {
	         return strRet + " (" + str + ")";
	     } else {
	         return str;
	     }
	 }
	 
	 
	 /**
	  * Rebuilds all sixteen lists from the items of AntispamRulesListManager under the class lock,
	  * with loading set for the whole rebuild so checkNumber waits. A null item list leaves the
	  * previous lists untouched.
	  */
	 public void loadList()
	 {    
	     LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamRulesList.AntispamRulesListLoad() +=  entering method ...");

	     List myList = null;

	     try {
	         myList = AntispamRulesListManager.getInstance(context).getItems(); 
	     } catch (Exception e) {
	         myList = AntispamRulesListManager.getInstance(context).getItems();
	     }		
	     
	     LogHelper.getInstance().logEvent(2, LogConstants.levelDefault , LogConstants.flagAntispam, "AntispamRulesList.AntispamRulesListLoad() ==  myList = " + myList);
	     
	     // Set before the lock is taken and cleared in finally, so a failure during the rebuild
	     // cannot leave checkNumber polling forever.
	     loading = true;
	     try {
	     synchronized (AntispamRulesList.class) {
	     if (myList != null)		
	     {
	         smsNumbersFlagged.clear();
	         smsNumbersPlain.clear();
	         
	         mmsNumbersFlagged.clear();
	         mmsNumbersPlain.clear();
	         
	         inCallNumbersFlagged.clear();
	         inCallNumbersPlain.clear();
	         
	         outCallNumbersFlagged.clear();
	         outCallNumbersPlain.clear();
	         
	         smsRulesFlagged.clear();
	         smsRulesPlain.clear();
	         
	         mmsRulesFlagged.clear();
	         mmsRulesPlain.clear();
	         
	         inCallRulesFlagged.clear();
	         inCallRulesPlain.clear();
	         
	         outCallRulesFlagged.clear();
	         outCallRulesPlain.clear();
	         
	         for (int i = 0; i < myList.size(); i++)
	         {
	             AntispamRule myRule = (AntispamRule) myList.get(i);

	             
	             // Rules without a contact lookup key are flattened into normalized numbers. Rules
	             // with a key are kept whole, so their numbers are looked up when checkNumber
	             // runs.
	             if (myRule.getContact().getLookUpKey() == null)
	             {
	                 //ONLY IF NOT IN CONTACTS
	             	
	                 List<String> myNumbers = myRule.getPhoneNumbers(context, true);
	                 
	                 for (int j=0; j < myNumbers.size(); j++)
	                 {
	                     String str = (String)myNumbers.get(j);
	                     
	                     // Uses the same normalization as checkNumber, so both sides compare in
	                     // last-9-digit form. A number with no digits is stored as an empty
	                     // string.
	                     String strNorm = "";

	                     for (int k = 0; k < str.length(); k++)
	                         if (str.charAt(k) >= '0' && str.charAt(k) <= '9')
	                             strNorm += str.charAt(k);

	                     int iLen = strNorm.length();
	                     
	                     if (iLen > 9)
	                         strNorm = strNorm.substring(iLen - 9, iLen);
	                     
	                     
	                   
	                     
	                     // Each number goes into exactly one of the two lists per channel, Flagged
	                     // when that channel's allow flag is set.
	                     if (myRule.isAllowSms()) 
	                         smsNumbersFlagged.add(strNorm);
	                     else
	                         smsNumbersPlain.add(strNorm);
	                     
	                     
	                     if (myRule.isAllowMms())
	                         mmsNumbersFlagged.add(strNorm);
	                     else
	                         mmsNumbersPlain.add(strNorm);
	                     
	                     
	                     if (myRule.isAllowInCall()) 
	                         inCallNumbersFlagged.add(strNorm);
	                     else
	                         inCallNumbersPlain.add(strNorm);
	                     
	                     
	                     if (myRule.isAllowOutCall())
	                         outCallNumbersFlagged.add(strNorm);
	                     else
	                         outCallNumbersPlain.add(strNorm);
	                  
	                 }
	         
	             } else { 
	                 // Each rule likewise goes into exactly one rule list per channel, chosen by
	                 // the same allow flags.
	                 if (myRule.isAllowSms()) 
	                     smsRulesFlagged.add(myRule);
	                 else
	                     smsRulesPlain.add(myRule);
	                 
	                 
	                 if (myRule.isAllowMms())
	                     mmsRulesFlagged.add(myRule);
	                 else
	                     mmsRulesPlain.add(myRule);
	                 
	                 
	                 if (myRule.isAllowInCall()) 
	                     inCallRulesFlagged.add(myRule);
	                 else
	                     inCallRulesPlain.add(myRule);
	                 
	                 
	                 if (myRule.isAllowOutCall())
	                     outCallRulesFlagged.add(myRule);
	                 else
	                     outCallRulesPlain.add(myRule);
	             }
	         }
	     }
	     }
	     } finally {
	         loading = false;
	     }

	     LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamRulesList.AntispamRulesListLoad() -=  leaving method ...");
	 }
	 
	 public void release() {
	     if(simCursor != null) {
	         simCursor.start();
	     }
	 }
}
