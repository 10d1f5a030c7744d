/*
 * Handles the phone's broadcasts for the antispam feature once canContinue allows it. An SMS is
 * first parsed for a remote command, which is forwarded to CommandHandlerService; otherwise the
 * sender is checked against AntispamFilter.rulesList and the broadcast is aborted on a block. An
 * incoming call that matches a rule, or a hidden caller when AntispamBlockCLIR is set, is muted
 * and ended, and a Sleeper thread gets the saved sound settings that CleanupLogs restores before
 * deleting the number's call-log rows. Outgoing calls to blocked numbers are cancelled, MMS
 * arrivals are counted on the shared AntispamThread, and init or update broadcasts create that
 * thread or refresh the filter.
 */
package com.quanorix.emsw.antispam;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.activation.core.ActivationAwareReceiver;
import com.quanorix.emsw.antitheft.commands.Command;
import com.quanorix.emsw.antitheft.commands.SmsCommandHandler;
import com.quanorix.emsw.library.LogApiAntispam;
import com.quanorix.emsw.library.LogApiCall;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PreferenceStore;

public class AntispamIntentReceiver extends ActivationAwareReceiver
{
	public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	public static final String ACTION_MMS_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";
	public static final String MMS_DATA_TYPE = "application/vnd.wap.mms-message";

	/**
	 * These are static, so the MMS thread, the one-time init flag and the call-log lock are shared
	 * by every receiver instance in the process. bInitialized keeps a second init broadcast from
	 * starting another thread.
	 */
	static AntispamThread _AntispamThread = null;
	static boolean bInitialized = false;
	static Object SyncObj = new Object();
	
	/**
	 * These are filled lazily: the first two in handleIntent, the telephony ones in
	 * ProcessIncomming. ProcessIncomming and CleanupLogs use mySettings and myAudioManager without
	 * a null check, so handleIntent must have run first on the same instance.
	 */
	AudioManager myAudioManager = null;
	PreferenceStore mySettings = null;
	TelephonyManager myTelephonyManager = null;
	TelecomManager myTelecomManager = null;
	
	@Override
	public void onReceive(Context context, Intent theIntent)
	{
		// Returns quietly on null input, or on a device without telephony, before any logging or
		// activation check.
		if( ( theIntent == null ) || ( context == null ) )
		{
			return;
		}
		else if( !context.getPackageManager().hasSystemFeature( "android.hardware.telephony" ) )
		{
			return;
		}
		
		LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() += entering method..." );
		// canContinue, inherited from ActivationAwareReceiver, decides whether anything is handled
		// at all.
		if (!canContinue(context))
		{
			return;
		}
		LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == continuing because EMS is activated" );
		handleIntent( context, theIntent );
	}

	/**
	 * The part of onReceive behind the licence check.
	 */
	void handleIntent(Context context, Intent theIntent)
	{
        String strAction = null;

		if (mySettings == null)
		{
			mySettings = ((EmsApplication) context.getApplicationContext()).getSettings();
		}
		if (myAudioManager == null)
		{
			myAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		
		// Every branch below that reads AntispamFilter.rulesList relies on this guard. The call
		// order assumes initAntispamFilter leaves rulesList non-null, so that loadList can fill
		// it.
		if ( AntispamFilter.rulesList == null )
		{
			LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == AntispamFilter._RulesList = null" );
			AntispamFilter.initAntispamFilter( context.getContentResolver(), context );
			AntispamFilter.rulesList.loadList();
		}
						
		strAction = theIntent.getAction();
		if( strAction == null )
		{
			LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == theIntent.getAction() = null" );
			LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() -= leaving method ..." );
			return;
		}
		
		if( strAction.equals( ACTION_SMS_RECEIVED ) )
		{
			LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == strAction.equals( ACTION_SMS_RECEIVED ) = true" );
			Bundle oBundle = theIntent.getExtras();
			if(  oBundle == null )
			{
				LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == _bundle = null" );
				LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() -= leaving method ..." );
				return;
			}
			
			// Each PDU becomes one SmsMessage, but only the first is read below. For a message
			// spread over several PDUs, the command parse and the spam check see only the first
			// part's sender and body.
			Object [] oPdus = ( Object [] ) oBundle.get( "pdus" );
			if( oPdus != null )
			{
				SmsMessage[] oMsgs = new SmsMessage[ oPdus.length ];
				for( int i = 0; i < oMsgs.length; i++ )
				{
					oMsgs[ i ] = SmsMessage.createFromPdu( ( byte [] ) oPdus[ i ] );
				}
				
				String strSMSAddr;
				String strSMSBody;               
                String strCommand="";
                StringBuilder userComment =new StringBuilder();

				Command SMSCommand = Command.Unknown;
				
				strSMSAddr = oMsgs[ 0 ].getDisplayOriginatingAddress();
				strSMSBody = oMsgs[ 0 ].getDisplayMessageBody();
                
                // userComment is read back after the call, so whatever parse appends to it is
                // passed on to the command service. SMSCommand stays Unknown when the text is not
                // a command.
                SMSCommand = SmsCommandHandler.parse(strSMSBody,strSMSAddr,strCommand,userComment, context);

                String strUserComment = userComment.toString();

				// Both switches default to true. With SMS commands off, Location, Lock and Wipe
				// fall back to Unknown; with reset commands off, ResetPwd does. A downgraded
				// command is then checked as an ordinary SMS. For example, a Wipe text sent while
				// commands are off can be blocked as spam or let through unchanged.
				boolean _enabledSMSCommands = mySettings.getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD", true);
				LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == _enabledSMSCommands = " + _enabledSMSCommands );
				boolean _enabledSMSRstCommands = mySettings.getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_RST_CMD", true);
				LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == _enabledSMSRstCommands = " + _enabledSMSRstCommands );					
			
				if(_enabledSMSCommands == false)
				{
					if((SMSCommand == Command.Location) || (SMSCommand == Command.Lock) || (SMSCommand == Command.Wipe)) 
					{
						SMSCommand  = Command.Unknown;
					}
				}
				
				if(_enabledSMSRstCommands == false)
				{
					if(SMSCommand == Command.ResetPwd) 
					{
						SMSCommand  = Command.Unknown;
					}
				}

				// A recognised command is handed to CommandHandlerService, with its name, sender,
				// command string and comment as extras. abortBroadcast then stops the ordered SMS
				// broadcast, so later receivers do not get the command text.
				if(SMSCommand != Command.Unknown)
				{
					LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == SMSCommand = "+  SMSCommand.name() );
					LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() -= starting SMS COMMAND SERVICE... leaving method" );
					Intent IntCommandService = new Intent("COM.ESET.EMS.SERVICE_COMMAND_HANDLER_SERVICE");
					IntCommandService.setClass(context, com.quanorix.emsw.antitheft.services.CommandHandlerService.class);
					IntCommandService.putExtra("SMS_BODY_COMMANDHANDLER", SMSCommand.toString());
					IntCommandService.putExtra("SMS_TELNUM_COMMANDHANDLER", strSMSAddr);
					IntCommandService.putExtra("SMS_COMMAND_COMMANDHANDLER", strCommand);
					IntCommandService.putExtra("SMS_USER_COMMENT_COMMANDHANDLER", strUserComment);
				
					context.startService(IntCommandService);
					this.abortBroadcast();
				}
				else
				{
					// Only non-commands reach the spam check. A result of 1 from checkNumber is
					// logged as spam and the broadcast is aborted; any other result lets the
					// message go on.
					if( AntispamFilter.rulesList.checkNumber( 0, strSMSAddr ) == 1 )
					{
						AntispamFilter.add2AntispamLog( strSMSAddr, strSMSBody, LogApiAntispam.MESSAGE_TYPE_SMS, LogApiAntispam.SPAM_YES );
						LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() -= Received SMS message is spam... leaving method" );

						this.abortBroadcast();
					}
				}
			}
		}
		else if( strAction.equals( ACTION_MMS_RECEIVED ) )
		{
			LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == strAction.equals( ACTION_MMS_RECEIVED ) = true" );
			// Until an init broadcast has created the thread, MMS arrivals are neither flagged nor
			// counted. notify needs the monitor to be held, and it wakes the thread if it is
			// waiting on itself.
			if( _AntispamThread != null )
			{
				// The updates are made under the thread's monitor, as the thread's own are.
				synchronized( _AntispamThread )
				{
					_AntispamThread.flags |= 2;
					_AntispamThread.pendingMms ++;
					_AntispamThread.notify();
				}
			}
		}
		else if( strAction.equals( TelephonyManager.ACTION_PHONE_STATE_CHANGED ) )
		{
			LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == strAction.equals( android.intent.action.PHONE_STATE ) = true");
			ProcessIncomming( context, theIntent );
		}
		else if( strAction.equals( Intent.ACTION_NEW_OUTGOING_CALL ) )
		{
			LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == strAction.equals( android.intent.action.NEW_OUTGOING_CALL ) = true" );
			LogApiCall oLogCall = new LogApiCall();
			if( theIntent != null )
			{
				Bundle oBundle = theIntent.getExtras();
				if( oBundle != null )
				{
					String strAddr = oBundle.getString( "android.intent.extra.PHONE_NUMBER" );
					LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == NEW_OUTGOING_CALL addr = " + strAddr );
		    		try
		    		{					
						if( AntispamFilter.rulesList.checkNumber( 3, strAddr ) == 1 )
						{
							// In the ordered NEW_OUTGOING_CALL broadcast, a null result cancels
							// the call. The blocked call is then logged with zero duration, under
							// whatever getContactName returns for the number.
							setResultData( null );
				    		oLogCall.iBlocked = LogApiCall.BLOCKED_YES;
				    		oLogCall.iDuration = 0;
				    		oLogCall.iCallType = LogApiCall.CALL_TYPE_OUTGOING;
				    		oLogCall.strPhoneNumber = AntispamFilter.rulesList.getContactName( strAddr );
				    		
				    		LogConstants.addCall( oLogCall );
						}
					}
		        	catch( Exception e )
		        	{
		    	        LogHelper.getInstance().logEvent( 2, LogConstants.maskError, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == an Exception was thrown" );
		                LogHelper.getInstance().logEvent( 2, LogConstants.maskError, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == Exception:message = " + e.getMessage() );
		                LogHelper.getInstance().logEvent( 2, LogConstants.maskError, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == Exception:stackTrace = " + LogHelper.FormatStackTrace( e.getStackTrace() ) );
			    		
						Log.e( "Ems", "-AntispamIntentReceiver NEW_OUTGOING_CALL catch" );
					}
				}
			}
		}
		else if( ( strAction.equals( "BROADCAST_ANTISPAM_INIT" ) ) || ( strAction.equals( Intent.ACTION_BOOT_COMPLETED ) ) )
		{
			LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == ANTISPAM_INIT" );
			// Because the flag is static, only the first BOOT_COMPLETED or BROADCAST_ANTISPAM_INIT
			// in a process creates the thread. The thread receives its resolver and context, and
			// the filter is set up, before start; the rules are loaded after start.
			if( ( !bInitialized ) && ( true == context.getPackageManager().hasSystemFeature( "android.hardware.telephony" ) ) )
			{
				_AntispamThread = new AntispamThread();
				_AntispamThread.resolver = context.getContentResolver();
				_AntispamThread.context = context;
				
				AntispamFilter.initAntispamFilter( _AntispamThread.resolver , context );
				_AntispamThread.start();				
				AntispamFilter.rulesList.loadList();
				
				bInitialized = true;
			}
		}
		else if( strAction.equals( "BROADCAST_ANTISPAM_UPDATE_RULES_LIST" ) )
		{
			LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == BROADCAST_ANTISPAM_UPDATE_RULES_LIST" );
			AntispamFilter.updateAntispamFilter( context );
		}
		else if( strAction.equals( "BROADCAST_ANTISPAM_UPDATE_SETTINGS" ) )
		{
			LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() == BROADCAST_ANTISPAM_UPDATE_SETTINGS" );
			AntispamFilter.updateAntispamSettings( context );
		}
		
		LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.onReceive() -= leaving method..." );
	}

	/**
	 * Runs for every phone state change but blocks only in the ringing state. It mutes the ringer
	 * and both vibrate settings, ends the call, starts a Sleeper with the saved values whether or
	 * not endCall succeeds, and logs the blocked call. Any exception, including one from endCall,
	 * ends in the catch, and in that case the call is not logged.
	 */
	private void ProcessIncomming(final Context context, Intent theIntent)
	{
		LogApiCall oLogCall = new LogApiCall();
		
		LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.ProcessIncomming() += entering method ..." );
     
		if (myTelephonyManager == null)
		{
			myTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		try
		{
			if (myTelecomManager == null)
			{
				myTelecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			}
			
			if( theIntent != null )
			{
				Bundle oBundle = theIntent.getExtras();
				if( oBundle != null )
				{
					String strAddr = oBundle.getString( "incoming_number" );
					String strState = oBundle.getString( "state" );
					LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.ProcessIncomming() == addr = " + strAddr );
					LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.ProcessIncomming() == _state = " + strState );
					// strTmp keeps only the digits and is used solely as an emptiness test;
					// strAddr itself is left as received. For example, "+1 555-0100" gives
					// "15550100" and is kept, while "Unknown" gives "" and becomes null.
					String strTmp = "";
					if (strAddr != null)
					{
						for (int i = 0; i < strAddr.length(); ++i)
						{
							if ((strAddr.charAt(i) >= '0') && (strAddr.charAt(i) <= '9'))
							{
								strTmp += strAddr.charAt(i);
							}
						}
					}
					// a number without any digits is treated as a hidden caller id
					if (strTmp.length() == 0)
					{
						strAddr = null;
					}
					if ( ( strState != null ) && ( strState.equals( TelephonyManager.EXTRA_STATE_RINGING ) ) )
					{
						LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.ProcessIncomming() == ( _state != null ) && ( _state.equals( TelephonyManager.EXTRA_STATE_RINGING )" );
						// Java precedence groups this as: (a number is present and checkNumber
						// returns 1) or (there is no number and AntispamBlockCLIR is set, default
						// false). A hidden caller is therefore blocked only by the setting, never
						// by the rules list.
						if ( ( strAddr != null ) && ( AntispamFilter.rulesList.checkNumber( 2, strAddr ) == 1 ) ||
							 ( ( strAddr == null ) && ( mySettings.getBoolean("AntispamBlockCLIR", false) ) ) )
						{
							LogHelper.getInstance().logEvent( 2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamIntentReceiver.ProcessIncomming() == ( _incommingNumber != null ) && ( AntispamFilter._RulesList.AntispamRulesListCheck( AntispamRulesList.ANTISPAM_RULES_LIST_TYPE_IN_CALL, _incommingNumber ) == AntispamRulesList.ANTISPAM_RULES_LIST_BLOCK ) ) || ( ( _incommingNumber == null ) && ( mySettings.getBoolean( Settings.SETTINGS_KEY_ANTISPAM_BLOCK_CLIR, Settings.SETTINGS_DEFAULT_ANTISPAM_BLOCK_CLIR ) ) )" );
							{
								// The current ringer mode and both vibrate settings are saved
								// first, so they can be put back after the call has ended.
								int mode = myAudioManager.getRingerMode();
								int in = myAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
								int out = myAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
								// silence the phone while the call is ended; the sound settings are restored later
								myAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
								myAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
								myAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
								// The finally starts the Sleeper even if endCall throws, so the
								// saved settings are still handed on. Its arguments follow the
								// order ringer mode, ringer vibrate, notification vibrate, which
								// is the order CleanupLogs takes.
								try
								{
									myTelecomManager.endCall();
								}
								finally
								{
									(new Thread(new Sleeper(this, context, strAddr, mode, out, in), "AntispamDelayThread")).start();
								}
								
								oLogCall.iBlocked = LogApiCall.BLOCKED_YES;
								oLogCall.iDuration = 0;
								oLogCall.iCallType = LogApiCall.CALL_TYPE_INCOMING;
								// For a hidden caller, strAddr is null here, so getContactName
								// receives null.
								oLogCall.strPhoneNumber = AntispamFilter.rulesList.getContactName( strAddr );							    	
								LogConstants.addCall( oLogCall );
							}
						}
					}
					LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.ProcessIncomming() -= leaving method ..." );
				}
			}
		}
		catch ( Exception e )
		{
			LogHelper.getInstance().logEvent( 2, LogConstants.maskError, LogConstants.flagAntispam, "AntispamIntentReceiver.ProcessIncomming() == an Exception was thrown" );
			LogHelper.getInstance().logEvent( 2, LogConstants.maskError, LogConstants.flagAntispam, "AntispamIntentReceiver.ProcessIncomming() == Exception:message = " + e.getMessage() );
			LogHelper.getInstance().logEvent( 2, LogConstants.maskError, LogConstants.flagAntispam, "AntispamIntentReceiver.ProcessIncomming() == Exception:stackTrace = " + LogHelper.FormatStackTrace( e.getStackTrace() ) );
			Log.e( "Ems", "-AntispamIntentReceiver ProcessIncomming catch" );
			LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.ProcessIncomming() -= leaving method ..." );
		}
	}
	
	/**
	 * Restores the ringer mode and the ringer and notification vibrate settings saved before the
	 * call was ended. It then deletes every call-log row whose number equals incomingNumber, under
	 * the static SyncObj shared with clearCallLog, so these deletes never overlap within the
	 * process. An IllegalArgumentException falls back to clearCallLog; any other exception is
	 * dropped silently.
	 */
	final void CleanupLogs(final String incomingNumber, final Context context, int ringerMode, int sound, int notification)
	{
		
		LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.CleanupLogs() += entering method ...");

		myAudioManager.setRingerMode(ringerMode);
		myAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, sound);
		myAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, notification);
		try
		{
			synchronized (SyncObj)
			{
				Uri callsLogUri = Uri.parse("content://call_log/calls");
				context.getContentResolver().cancelSync(callsLogUri);
				context.getContentResolver().delete(callsLogUri, "number=?", new String[]
								{ incomingNumber });
				context.getContentResolver().cancelSync(callsLogUri);
			}
		}
		catch (IllegalArgumentException e)
		{
			if (LogFile.debugLogging)
			{
				e.printStackTrace();
			}
			clearCallLog(incomingNumber, context);
		}
		catch (Exception e)
		{
		}
		
		LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamIntentReceiver.CleanupLogs() -= leaving method ..." );
	}
	
	
	/**
	 * Fallback delete through CallLog.Calls.CONTENT_URI. It queries the number's rows newest
	 * first, reads the number from the first row and deletes all rows with that number; if there
	 * are no rows, nothing is deleted. The cursor is closed in the finally even if the delete
	 * throws, and exceptions are printed only when debug logging is on.
	 */
	private void clearCallLog(final String incomingNumber, final Context context)
	{
		try
		{
			synchronized (SyncObj)
			{
				final Cursor cur = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "number=?", new String[]
								{ incomingNumber }, android.provider.CallLog.Calls.DATE + " DESC");
				context.getContentResolver().cancelSync(CallLog.Calls.CONTENT_URI);
				if (cur != null)
				{
					try
					{
						final int numberColumn = cur.getColumnIndex("number");
						if (cur.moveToFirst())
						{
							final String number = cur.getString(numberColumn);
							context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "number=?", new String[]
											{ number });
						}
					}
					finally
					{
						cur.close();
					}
				}
			}
		}
		catch (Exception e)
		{
			if (LogFile.debugLogging)
			{
				e.printStackTrace();
			}
		}
	}
	
}
