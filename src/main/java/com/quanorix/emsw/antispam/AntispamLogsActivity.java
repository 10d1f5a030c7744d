/*
 * Shows blocked SMS/MMS messages and blocked calls in one list, newest first, and rebuilds it from
 * two native log categories each time the screen starts. onCreate loads the localized labels and
 * connects the ListView to an AntispamLogItemAdapter and a click listener. onStart calls LoadLogs,
 * which clears the adapter and merges the two logs. GetMsgNextLog and GetCallNextLog act as
 * cursors: each fills a reused item object with the next matching entry and returns the index to
 * resume from, so LoadLogs must keep passing the returned index back in.
 */
package com.quanorix.emsw.antispam;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiAntispam;
import com.quanorix.emsw.library.LogApiCall;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Native;

import java.sql.Date;

public class AntispamLogsActivity extends Activity
{

	public static final String MSG_BODY = "MSGBODY_KEY";
	public static final String CONTACT = "CONTACT_KEY";
	public static final String DATE = "DATE_KEY";
	
	ListView myLogsListView;
	AntispamLogItemAdapter myLogItemAdapter;
	
	String strBlockSMS;
	String strBlockMMS;
	String strBlockInCall;
	String strBlockOutCall;
	String strPhone;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			strBlockSMS = getString(R.string.Antispam_STR_Blocked_SMS) ;
			strBlockMMS = getString(R.string.Antispam_STR_Blocked_MMS) ;
			strBlockInCall = getString(R.string.Antispam_STR_Blocked_InCall) ;
			strBlockOutCall = getString(R.string.Antispam_STR_Blocked_OutCall) ;

			// The prefix keeps a trailing space so the shown entry reads as the label followed by
			// the number.
			strPhone = getString(R.string.Antispam_STR_Phone) + " ";
			
			// Android requires window features to be requested before setContentView, so this call
			// must stay above it.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.antispam_logs_layout);
			
			myLogsListView = (ListView) findViewById(R.id.logsListView);
			// findViewById returns null when the layout lacks this id; throwing here skips the
			// listener and adapter setup and goes to the catch below.
			if (myLogsListView == null) throw new Exception("Invalid or wrong layout, cant find LogListView");
			myLogsListView.setOnItemClickListener(new AntispamLogItemClickListener(this, this));
			
			myLogItemAdapter = new AntispamLogItemAdapter(this, R.layout.listview_antispam_log_item);
			myLogsListView.setAdapter(myLogItemAdapter);
		} catch (Exception e)
		{
			// The exception is logged and swallowed, so the activity stays open with only the
			// fields set before the failure.
			Log.e("Ems", "-AntispamLogsActivity onCreate catch");
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.antispam_logs_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Any menu item closes the screen, because the item id is not checked.
	    finish();	
	    return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onStart()
	{
		super.onStart();
		// Loading in onStart rather than onCreate rebuilds the list every time the activity
		// becomes visible again.
		LoadLogs();
	}

	// Walks the message log backwards; returns the index following the next spam entry, or -1
	private int GetMsgNextLog(int iLastIdxMsg, LogApiAntispam item)
	{
		// readAntispam fills item with the entry at the index and returns non-zero while one
		// exists, and the loop stops at the first failed read. Example: starting at 5, with entry
		// 5 not spam and entry 4 spam, it reads 5 (index becomes 4), then reads 4 (index becomes
		// 3) and returns 3, leaving entry 4 in item.
		while(LogConstants.readAntispam(iLastIdxMsg, item) != 0)
		{
			// The decrement comes before the check, so the returned value is the next index to
			// read, not the one just read.
			iLastIdxMsg--;
			
			if (item.iSpam == LogApiAntispam.SPAM_YES)
			{
				LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamLogsActivity.GetMsgNextLog() == lTime = " + item.lTime+" strPhoneNumber = "+item.strPhoneNumber);
				return iLastIdxMsg;
			}
		}
		return -1;
	}
	
	// Walks the call log backwards; returns the index following the next blocked call, or -1
	private int GetCallNextLog(int iLastIdxCall, LogApiCall item)
	{
		// Uses the same cursor scheme as GetMsgNextLog over call entries, and keeps only entries
		// marked as blocked.
		while(LogConstants.readCall(iLastIdxCall, item) != 0)
		{
			iLastIdxCall--;
			
			if (item.iBlocked == LogApiCall.BLOCKED_YES)
			{
				LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamLogsActivity.GetCallNextLog() == lTime = " + item.lTime+" strPhoneNumber = "+item.strPhoneNumber);
				return iLastIdxCall;
			}
		}
		return -1;
	}
	
	private void LoadLogs()
	{

		String strPhoneNumber;
		String strBlockSMS;
		String strBlockInCall;

		int iIdxMsg;
		int iIdxCall;
		
		int iLastIdxMsg;
		int iLastIdxCall; 
		
		// Messages come from the threat category and calls from the audit-process category, and
		// each call gives the newest index of its log.
		iLastIdxMsg = Native.LogGetLastIdx(LogConstants.logCategoryThreat);
		iLastIdxCall = Native.LogGetLastIdx(LogConstants.logCategoryAuditProc);
		
		int iItem;
		
		LogApiAntispam smsItem;
		LogApiCall callItem;
		
		AntispamEventKind eventKind;
		
		iIdxMsg = -1;
		iIdxCall = -1;
		
		// Each log reuses one item, and each cursor call overwrites it, so its fields must be used
		// before the next call on the same log.
		smsItem = new LogApiAntispam();
		callItem = new LogApiCall();

		LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamLogsActivity.LoadLogs() += entering method ...");
		
		// Clearing first stops repeated onStart calls from appending the same entries again.
		myLogItemAdapter.clearItems();
		myLogItemAdapter.notifyDataSetChanged();

		// Reading starts only when the last index is positive; otherwise the cursor stays at -1
		// and that log adds nothing.
		if (iLastIdxMsg > 0) iIdxMsg = GetMsgNextLog(iLastIdxMsg, smsItem);

		if (iLastIdxCall > 0) iIdxCall = GetCallNextLog(iLastIdxCall, callItem);

		LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamLogsActivity.LoadLogs() == iLastIdxMsg = " + iLastIdxMsg + " iIdxMsg = " + iIdxMsg);
		LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamLogsActivity.LoadLogs() == iLastIdxCall = " + iLastIdxCall + " iIdxCall = " + iIdxCall);

		// Merge both logs, newest entry first
		iItem = 0;
		// The do-while body runs once even when both cursors are -1; in that case no branch
		// matches and the loop exits with the adapter empty.
		do
		{	
			if ((iIdxMsg!=-1) && (iIdxCall!=-1))
			{
				// A larger lTime is newer, and on equal times the call goes first because the test
				// is strict. Example: an SMS at 2000 and a call at 1500 add the SMS and advance
				// only the message cursor, while callItem keeps the 1500 entry for the next
				// comparison.
				if (smsItem.lTime > callItem.lTime)
				{
					// Any message type other than SMS is labelled as a blocked MMS.
					if (smsItem.iMessageType == LogApiAntispam.MESSAGE_TYPE_SMS)
					{
						// These locals shadow the label fields, so this. is needed to read the
						// field values.
						strBlockSMS = this.strBlockSMS;
						eventKind = AntispamEventKind.In_SMS;
					} else
					{
						strBlockSMS = this.strBlockMMS;
						eventKind = AntispamEventKind.In_MMS;
					}
					Date msgDate;

					strPhoneNumber = smsItem.strPhoneNumber;
					strPhoneNumber = strPhone + strPhoneNumber;

					// The Date constructor takes lTime as milliseconds, and toLocaleString formats
					// it in the default locale.
					msgDate = new Date(smsItem.lTime);
					// Only message entries carry details, which hold the message body; call
					// entries are added without them.
					myLogItemAdapter.addItem(new AntispamLogItem(strBlockSMS, strPhoneNumber, msgDate.toLocaleString(), eventKind).withDetails(smsItem.strMessageBody));
					iIdxMsg = GetMsgNextLog(iIdxMsg, smsItem);
				} else
				{
					// Any call type other than incoming is labelled as a blocked outgoing call.
					if (callItem.iCallType== LogApiCall.CALL_TYPE_INCOMING)
					{
						strBlockInCall = this.strBlockInCall;
						eventKind = AntispamEventKind.In_Call;
					} else
					{
						strBlockInCall = this.strBlockOutCall;
						eventKind = AntispamEventKind.Out_Call;
					}

					Date msgDate;

					strPhoneNumber = callItem.strPhoneNumber;
					strPhoneNumber = strPhone + strPhoneNumber;

					msgDate = new Date(callItem.lTime);
					myLogItemAdapter.addItem(new AntispamLogItem(strBlockInCall, strPhoneNumber, msgDate.toLocaleString(), eventKind));

					iIdxCall = GetCallNextLog(iIdxCall, callItem);
				}
			} else 
				if (iIdxMsg!=-1)
				{
					// The call log is exhausted here, so the remaining spam messages are added one
					// per iteration.
					if (smsItem.iMessageType == LogApiAntispam.MESSAGE_TYPE_SMS)
					{
						strBlockSMS = this.strBlockSMS;
						eventKind = AntispamEventKind.In_SMS;
					} else
					{
						strBlockSMS = this.strBlockMMS;
						eventKind = AntispamEventKind.In_MMS;
					}
					Date msgDate;
					
					strPhoneNumber = smsItem.strPhoneNumber;
					strPhoneNumber = strPhone + strPhoneNumber;
					
					msgDate = new Date(smsItem.lTime);
					myLogItemAdapter.addItem(new AntispamLogItem(strBlockSMS, strPhoneNumber, msgDate.toLocaleString(), eventKind).withDetails(smsItem.strMessageBody));
					iIdxMsg = GetMsgNextLog(iIdxMsg, smsItem);
				}else 
					if (iIdxCall!=-1)
					{				
						// The message log is exhausted, so the remaining blocked calls are added
						// one per iteration.
						if (callItem.iCallType== LogApiCall.CALL_TYPE_INCOMING)
						{
							strBlockInCall = this.strBlockInCall;
							eventKind = AntispamEventKind.In_Call;
						} else
						{
							strBlockInCall = this.strBlockOutCall;
							eventKind = AntispamEventKind.Out_Call;
						}
					
						Date msgDate;

						strPhoneNumber = callItem.strPhoneNumber;
						strPhoneNumber = strPhone + strPhoneNumber;

						msgDate = new Date(callItem.lTime);
						myLogItemAdapter.addItem(new AntispamLogItem(strBlockInCall, strPhoneNumber, msgDate.toLocaleString(), eventKind));

						iIdxCall = GetCallNextLog(iIdxCall, callItem);
					}
			iItem++;
		} while ((iIdxMsg != -1) || (iIdxCall != -1));
	}
}
