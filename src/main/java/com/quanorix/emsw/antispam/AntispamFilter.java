package com.quanorix.emsw.antispam;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.quanorix.emsw.library.LogApiAntispam;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

import java.util.Vector;

/**
 * All state is static and shared by every caller, with no synchronization.
 */
public class AntispamFilter{
    //logging
    private static boolean logEnabled = false;
    public static Uri mmsUri = Uri.parse("content://mms");    // mms URI
    /**
     * Holds MmsRecord entries for messages already seen, which processReceivedMms skips. It grows
     * with each message kept or not deleted, until readActualMmsFromDb clears it.
     */
    public static Vector mmsIds = new Vector();
    /**
     * Created by initAntispamFilter. The update, log and processing methods dereference it, so
     * init must run before them.
     */
    public static AntispamRulesList rulesList = null;

    /**
     * Replaces the index with every currently unread MMS, so those messages will be treated as
     * already seen. If the query throws or returns null, the index stays empty and every unread
     * MMS is checked again on the next pass.
     */
    public static void readActualMmsFromDb(ContentResolver resolver, Context context){
        //indexes the unread MMS messages that are already in the database
		LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
            "AntispamFilter.ReadActualMmsFromDb() += entering method...");
        Cursor cursor;
        if(logEnabled)
            Log.i("Ems", "+ReadActualMmsFromDb");

        // Cleared before the query, so a failed query leaves an empty index rather than the
        // previous one.
        mmsIds.clear();
        LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
            "AntispamFilter.ReadActualMmsFromDb() == indexing already received SMS messages in inbox");
        LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
            "AntispamFilter.ReadActualMmsFromDb() == indexing already received MMS messages in inbox");

        try{
            // Only unread rows are taken. Read messages are never indexed or filtered.
            cursor = resolver.query(mmsUri, new String[] { "_id", "date" }, "read=0", null, null);
        }
        catch(Exception e){
            if(logEnabled)
                Log.i("Ems", " ReadActualMmsFromDb catch()");
            LogHelper.getInstance().logEvent(2, LogConstants.maskError, LogConstants.flagAntispam,
                "AntispamFilter.ReadActualMmsFromDb() == an Exception was thrown!");
            LogHelper.getInstance().logEvent(2, LogConstants.maskError, LogConstants.flagAntispam,
                "AntispamFilter.ReadActualMmsFromDb() == Exception:message = "+e.getMessage());
            LogHelper.getInstance().logEvent(2, LogConstants.maskError, LogConstants.flagAntispam,
                "AntispamFilter.ReadActualMmsFromDb() == Exception:stackTrace = "+LogHelper.FormatStackTrace(e.getStackTrace()));
            LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
                "AntispamFilter.ReadActualMmsFromDb() -= leaving method...");
            if(logEnabled)
                Log.i("Ems", "-ReadActualMmsFromDb");
            return;
        }
        MmsRecord cStore;
        if(cursor == null){
            if(logEnabled)
                Log.i("Ems", " ReadActualMmsFromDb cursor == null");
            LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
                "AntispamFilter.ReadActualMmsFromDb() == cursor = null");
        }
        else{
            if(cursor.moveToFirst()){
                do{
                    cStore = new MmsRecord();
                    cStore.id = cursor.getInt(0);
                    cStore.time = cursor.getString(1);
                    mmsIds.add(cStore);
                    if(logEnabled)
                        Log.i("Ems", " ReadActualMmsFromDb vMmsIds added "+cStore.id+" time="+cStore.time);
                    LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
                        "AntispamFilter.ReadActualMmsFromDb() ==  vMmsIds added "+cStore.id+" time="+cStore.time);
                }
                while(cursor.moveToNext());
            }
            else{
                if(logEnabled)
                    Log.i("Ems", " ReadActualMmsFromDb !cursor.moveToFirst");
                LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
                    "AntispamFilter.ReadActualMmsFromDb() == !cursor.moveToFirst");
            }
        }
        if(cursor != null)
            cursor.close();
        LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
            "AntispamFilter.ReadActualMmsFromDb() -= leaving method...");
        if(logEnabled)
            Log.i("Ems", "-ReadActualMmsFromDb");
    }

    public static void updateAntispamFilter(Context context){
        if(logEnabled)
            Log.i("Ems", "+UpdateAntispamFilter");
        LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
            "AntispamFilter.UpdateAntispamFilter() += entering method...");
        rulesList.loadList();
        LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
            "AntispamFilter.UpdateAntispamFilter() -= leaving method...");
        if(logEnabled)
            Log.i("Ems", "-UpdateAntispamFilter");
    }

    /**
     * Builds one log entry. The address is replaced by the contact name from rulesList, and a null
     * body becomes an empty string.
     */
    public static void add2AntispamLog(String strAdr, String strMsg, int iType, int iSpam){

        if(logEnabled)
            Log.i("Ems", "+Add2AntispamLog strAdr="+strAdr+" strMsg="+strMsg+" iType="+iType+" iSpam="+iSpam);

        LogApiAntispam _log;
        _log = new LogApiAntispam();
        if(_log != null){
            if(logEnabled)
                Log.i("Ems", "+Add2AntispamLog _log="+_log);
            _log.strPhoneNumber = rulesList.getContactName(strAdr);
            _log.strMessageBody = (strMsg == null) ? "" : strMsg;
            _log.iMessageType = iType;
            _log.iSpam = iSpam;
            com.quanorix.emsw.library.LogConstants.addAntispam(_log);
        }
        if(logEnabled)
            Log.i("Ems", "-Add2AntispamLog ");
    }

    public static void updateAntispamSettings(Context context){
        if(logEnabled)
            Log.i("Ems", "+UpdateAntispamSettings");
        LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
            "AntispamFilter.UpdateAntispamSettings() += entering method...");
        rulesList.loadSettings();
        LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
            "AntispamFilter.UpdateAntispamSettings() -= leaving method...");
        if(logEnabled)
            Log.i("Ems", "-UpdateAntispamSettings");
    }

    /**
     * Creates the rules list once and indexes the unread MMS already present. Returns false only
     * for a null resolver, and the rules list is still created in that case.
     */
    public static boolean initAntispamFilter(ContentResolver resolver, Context context){
        boolean bRet;
        if(logEnabled)
            Log.i("Ems", "+InitAntispamFilter");
        LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
            "AntispamFilter.InitAntispamFilter() += entering method...");
        bRet = true;
        if(rulesList == null){
            LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
                "AntispamFilter.InitAntispamFilter() == _RulesList = null ");
            // create new instance of AntispamRulesList
            LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
                "AntispamFilter.InitAntispamFilter() == creating new instance of AntispamRulesList");
            rulesList = new AntispamRulesList(context);
        }
        if(resolver == null){
            if(logEnabled)
                Log.i("Ems", "-InitAntispamFilter cr == null");
            LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
                "AntispamFilter.InitAntispamFilter() == cr = null ");
            LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
                "AntispamFilter.InitAntispamFilter() -= leaving method...");
            bRet = false;
        }
        else{
            // and get ids of all current unread MMS messages to memory
            readActualMmsFromDb(resolver, context);
            if(logEnabled)
                Log.i("Ems", "-InitAntispamFilter");
            LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
                "AntispamFilter.InitAntispamFilter() -= leaving method...");
            bRet = true;
        }
        return bRet;
    }

    /**
     * Checks every unread MMS that is not in the index against the rules and deletes those marked
     * as spam. When the scan runs to its end, or finds no row, the number of deleted rows is
     * returned. The early exits inside the loop return iRet instead, which is 0, or 1 once a
     * message was handled.
     */
    public static int processReceivedMms(ContentResolver resolver, Context context){
        int i, iRet;
        int iDel;
        Uri uri;
        Cursor cursor, cursorIn;
        int spamType = LogApiAntispam.SPAM_NO;
        String strId;
        MmsRecord cStore;
        iRet = 0;
        iDel = 0;
        LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
            "AntispamFilter.ProcessReceivedMms() += entering method...");
        if(logEnabled)
            Log.i("Ems", "+ProcessReceivedMms");
        //FIXME -- refactoring needed (multiple return)
        try{
            // Same projection and selection as readActualMmsFromDb, so ids and dates compare
            // directly with the indexed records.
            cursor = resolver.query(mmsUri, new String[] { "_id", "date" }, "read=0", null, null);
        }
        catch(Exception e){
            if(logEnabled)
                Log.i("Ems", "-ProcessReceivedMms catch()");
            LogHelper.getInstance().logEvent(2, LogConstants.levelWarningFlag, LogConstants.flagAntispam,
                "AntispamFilter.ProcessReceivedMms() == an Exception was thrown ");
            LogHelper.getInstance().logEvent(2, LogConstants.levelWarningFlag, LogConstants.flagAntispam,
                "AntispamFilter.ProcessReceivedMms() == Exception:message = "+e.getMessage());
            LogHelper.getInstance().logEvent(2, LogConstants.levelWarningFlag, LogConstants.flagAntispam,
                "AntispamFilter.ProcessReceivedMms() == Exception:stackTrace = "+LogHelper.FormatStackTrace(e.getStackTrace()));
            LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
                "AntispamFilter.ProcessReceivedMms() -= leaving method ("+iDel+") ...");
            return iDel;
        }
        if(cursor == null){
            if(logEnabled)
                Log.i("Ems", "-ProcessReceivedMms cursor == null");
            LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
                "AntispamFilter.ProcessReceivedMms() == cursor = null");
            LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
                "AntispamFilter.ProcessReceivedMms() -= leaving method ("+iDel+") ...");
            iRet = iDel;
        }
        else{
            // go through all new incoming MMS
			if(cursor.moveToFirst()){
			    do{
			        cStore = new MmsRecord();
			        cStore.id = cursor.getInt(0);
			        cStore.time = cursor.getString(1);
			
			        // iterate through all known ids and compare them with the id of the message
			        //  check also time of completion of the message - there can be messages with the same ids
			        //  but they differ by the time when they are completed
			        boolean bFound = false;
			        for(i = 0; i < mmsIds.size(); i++){
			            if((((MmsRecord) mmsIds.get(i)).id == cStore.id) && (((MmsRecord) mmsIds.get(i)).time.equals(cStore.time))){
			                bFound = true;
			                break;
			            }
			        }
			
			        if(bFound){
			            if(logEnabled)
			                Log.i("Ems", " ProcessReceivedMms continue");
			            LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
			                "AntispamFilter.ProcessReceivedMms() == bFound = "+String.valueOf(bFound));
			            LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
			                "AntispamFilter.ProcessReceivedMms() == continuing...");
			            continue;
			        }
				    
			        // The id is read as text to build the address URI and the delete selection. A
			        // row with a null id is not indexed, so it is looked at again on every pass.
			        strId = cursor.getString(0);
				    
			        if(strId == null){
			            if(logEnabled)
			                Log.i("Ems", " ProcessReceivedMms id == null");
			            LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
			                "AntispamFilter.ProcessReceivedMms() == id = "+strId);
			            LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
			                "AntispamFilter.ProcessReceivedMms() == continuing...");
			            continue;
			        }
				    
			        // The per-message address table of the MMS provider.
			        uri = Uri.parse("content://mms/" + strId + "/addr");
				    
			        try{
			            cursorIn = resolver.query(uri, new String[] { "address" }, null, null, null);
			        }
			        catch(Exception e){
			            if(logEnabled)
			                Log.i("Ems", "-ProcessReceivedMms catch2()");
			            LogHelper.getInstance().logEvent(2, LogConstants.maskError, LogConstants.flagAntispam,
			                "AntispamFilter.ProcessReceivedMms() == an Exception was thrown");
			            LogHelper.getInstance().logEvent(2, LogConstants.maskError, LogConstants.flagAntispam,
			                "AntispamFilter.ProcessReceivedMms() == Exception:message = "+e.getMessage());
			            LogHelper.getInstance().logEvent(2, LogConstants.maskError, LogConstants.flagAntispam,
			                "AntispamFilter.ProcessReceivedMms() == Exception:stackTrace = "+LogHelper.FormatStackTrace(e.getStackTrace()));
			            cursor.close();
					    	
			            LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
			                "AntispamFilter.ProcessReceivedMms() -= leaving method ("+iRet+")");
			            // A failed address query ends the whole scan. This message is not indexed,
			            // and the remaining rows wait for the next pass.
			            return iRet;
			        }
			
			        if(cursorIn == null){
			            if(logEnabled)
			                Log.i("Ems", "-ProcessReceivedMms cursorIn == null");
			            LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
			                "AntispamFilter.ProcessReceivedMms() == cursorIn = null");
						cursor.close();
			            LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
			                "AntispamFilter.ProcessReceivedMms() -= leaving method ("+iRet+")");
			            return iRet;
			        }
			
			        if(!cursorIn.moveToFirst()){
			            if(logEnabled)
			                Log.i("Ems", "-ProcessReceivedMms !cursorIn.moveToFirst");
			            LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
			                "AntispamFilter.ProcessReceivedMms() == !cursorIn.moveToFirst");
			            cursor.close();
					    cursorIn.close();
			            LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
			                "AntispamFilter.ProcessReceivedMms() -= leaving method ("+iRet+")");
			            return iRet;
			        }
			
			        // Only the first address row is checked against the rules.
			        String strAddr = cursorIn.getString(0);
			
			        if(logEnabled)
			            Log.i("Ems", " ProcessReceivedMms: addr="+strAddr+" cStore.m_iId="+cStore.id+" cStore.m_strTime="+cStore.time);
			        // --- Process through filter in rulesList
			        //  TODO -- check this one...
					if(strAddr.compareTo("1") == 0){
					    if(logEnabled)
					        Log.i("Ems", "-ProcessReceivedMms addr == 1");
					    cursor.close();
						cursorIn.close();
					    return iRet;
				    }

			        spamType = LogApiAntispam.SPAM_NO;
			        // A result of 1 from checkNumber for type 1 means the message is deleted from
			        // the inbox.
			        if(rulesList.checkNumber(1, strAddr) == 1){
			            // according to rulesList should be deleted from Inbox
			            int deleted = resolver.delete(mmsUri, "_id=" + strId, null);
			            // Accumulates the provider's delete count, which becomes the return value
			            // after a full scan.
			            iDel += deleted;
			            LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
			                "AntispamFilter.ProcessReceivedMms() == should be deleted = "+deleted);
			            if(logEnabled)
			                Log.i("Ems", " ProcessReceivedMms: should be deleted="+deleted);
			            spamType = LogApiAntispam.SPAM_YES;
			            // check if really deleted
			            if(deleted == 0){
			                // A message the rules mark but that could not be deleted is indexed,
			                // so it is not tried again, and is logged as not spam.
			                mmsIds.add(cStore);
			                spamType = LogApiAntispam.SPAM_NO;
			            }
			        }
			        else{
			            // according to rulesList should survive in Inbox
			            mmsIds.add(cStore);
			        }
			        // Every checked message is logged, spam or not, with an empty body.
			        add2AntispamLog(strAddr, "", LogApiAntispam.MESSAGE_TYPE_MMS, spamType);
			        cursorIn.close();
			        // Set whether or not anything was deleted.
			        iRet = 1; //info that we found MMS message from selected sources
			    }
				while(cursor.moveToNext());
			    	
			    cursor.close();
			    if(logEnabled)
			        Log.i("Ems", "-ProcessReceivedMms iRet="+iRet);
			    LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
			        "AntispamFilter.ProcessReceivedMms() -= leaving method ("+iRet+")");
			    return iDel;
			}
			else{
			    if(logEnabled)
			        Log.i("Ems", "-ProcessReceivedMms !cursor.moveToFirst");
			    LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
			        "AntispamFilter.ProcessReceivedMms() == !cursor.moveToFirst");
			    cursor.close();
			    LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
			        "AntispamFilter.ProcessReceivedMms() -= leaving method ("+iDel+") ...");
			    iRet = iDel;
			}
		}
		return iRet;
    }
}
