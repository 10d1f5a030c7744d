/*
 * Service that turns an incoming SMS command, delivered as intent extras, into a call on an
 * anti-theft handler. onCreate creates the handler and a phone locker, then builds a linked set of
 * command objects and registers its head with the handler. Each start request reads the extras,
 * resolves the command name, and passes the command, raw text, sender and user text on.
 */
package com.quanorix.emsw.antitheft.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.antitheft.commands.Command;
import com.quanorix.emsw.antitheft.commands.LocationCommand;
import com.quanorix.emsw.antitheft.commands.LockControl;
import com.quanorix.emsw.antitheft.commands.LockSmsCommand;
import com.quanorix.emsw.antitheft.commands.PhoneLocker;
import com.quanorix.emsw.antitheft.commands.ResetPasswordCommand;
import com.quanorix.emsw.antitheft.commands.SmsCommandHandler;
import com.quanorix.emsw.antitheft.commands.SmsHandler;
import com.quanorix.emsw.antitheft.commands.SmsUnknownCommandHandler;
import com.quanorix.emsw.antitheft.commands.SmsWipeCommandHandler;
import com.quanorix.emsw.library.AntitheftListener;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

public class CommandHandlerService extends IntentService 
{    
    //PUBLIC STATIC CONSTANTS----
    public static final String SMS_BODY = "SMS_BODY_COMMANDHANDLER";
    public static final String SMS_ADDRESS = "SMS_TELNUM_COMMANDHANDLER";
    public static final String SMS_COMMAND = "SMS_COMMAND_COMMANDHANDLER";
    public static final String SMS_USER_TEXT = "SMS_USER_COMMENT_COMMANDHANDLER"; 
    
    //PRIVATE DECLARATIONS---
    private static final boolean bLocDbgMsg = false;    
    private AntitheftListener mySMSHandler;
    private LockControl myPhoneLocker;
    
    //COMMAND HANDLERS --------
    private ResetPasswordCommand myResetPassSMSCmd;
    private LockSmsCommand myLockSMSCmd;
    private SmsWipeCommandHandler myWipeSMSCmd;
    private LocationCommand myLocationSMSCmd;
    private SmsUnknownCommandHandler myUnknownSMSCmd;
    
    
    public CommandHandlerService() {
        super("CommandHandlerService");
    }
    
    /**
     * Each command object is constructed with the next one, giving the order reset password, lock,
     * wipe, location, unknown; only the head is returned. myPhoneLocker must already exist because
     * the lock command receives it.
     */
    private SmsCommandHandler initSMSCommands() 
    {
        myUnknownSMSCmd = new SmsUnknownCommandHandler();
        myLocationSMSCmd = new LocationCommand(myUnknownSMSCmd,getApplication());
        myWipeSMSCmd = new SmsWipeCommandHandler(myLocationSMSCmd,getApplication());
        myLockSMSCmd = new LockSmsCommand(myWipeSMSCmd, myPhoneLocker,getApplication());        
        myResetPassSMSCmd = new ResetPasswordCommand(myLockSMSCmd,getApplication()); 
        
        return myResetPassSMSCmd;
    }
    
    private void startUp(Intent intent)
    {
        if (LogFile.debugLogging == true) Log.d("Ems", "CommandHandlerService: startUp() just been called.");
        
        // A null intent and an intent without SMS_BODY are both ignored.
        if (intent==null) return;
                
        // The body must equal a Command constant name exactly, or valueOf throws. The sender,
        // command and user-text extras must then all be present, since each is converted with
        // toString.
        if (intent.getCharSequenceExtra(SMS_BODY) != null)
        {
            //SEARCH FOR COMMAND 
            Command eCommand = Command.valueOf(Command.class, intent.getCharSequenceExtra(SMS_BODY).toString());            
            
            String strFrom = intent.getCharSequenceExtra(SMS_ADDRESS).toString();
            String strCommand = intent.getCharSequenceExtra(SMS_COMMAND).toString();
            String strContent = intent.getCharSequenceExtra(SMS_USER_TEXT).toString();
            
            if (eCommand != null)
            {
            	// An event is logged before the command is handed to the handler.
            	LogHelper.getInstance().logEvent(4, LogConstants.categoryGeneral, LogConstants.flagPassword, "CommandHandlerService.startUp()+=OK");
                mySMSHandler.handleAntitheftCommand(eCommand, strCommand, strFrom, strContent);	
            }            
        }

    }    
    
    @Override
    public void onCreate() 
    {
    	// Setup errors are only printed, so the service keeps running with whatever fields were
    	// assigned before the failure.
    	try {
	        super.onCreate();
	        
	        mySMSHandler = new SmsHandler();       
	        myPhoneLocker = new PhoneLocker(getBaseContext(),null);    
	        
	        mySMSHandler.onAntitheftEvent(initSMSCommands());  
	        
	        if (LogFile.debugLogging == true) Log.i("Ems", "CommandHandlerService: onCreate() just been called");
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    

    @Override
    protected void onHandleIntent(Intent intent) {
       startUp(intent);        
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        startUp(intent);        
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is handled directly on the calling thread. START_NOT_STICKY keeps the system
        // from recreating the service after it is killed with no pending delivery.
        startUp(intent);
        return START_NOT_STICKY;
    }
}
