/*
 * Background service that owns the SMS sender for its lifetime. It obtains the sender on creation,
 * announces itself with a BROADCAST_RUN_EMS_SERVICES broadcast carrying its service name, and
 * unregisters the sender when destroyed; start requests only log.
 */
package com.quanorix.emsw.antitheft.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.antitheft.commands.SmsSender;

public class SMSenderService extends Service {
	
	public static final String SERVICE_NAME="COM.ESET.EMS.SMS_SENDER_SERVICE";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
    /**
     * Called on every start request, but does nothing beyond optional debug logging.
     */
    private void startUp(Intent intent) {
        if (LogFile.debugLogging == true)
        	Log.i ("Ems", "SMSenderService: startUp() is called");
    }		
    
    public void onCreate() {
        super.onCreate();
                
        if (LogFile.debugLogging == true) 
        	Log.i("Ems", "SMSenderService: +onCreate() creating the SMSsenderService"); 
        
        SmsSender.getInstance(this);
        // The SERVER_NAME extra identifies this service as the sender of the wake-up broadcast.
        Intent broadcastWakeup=new Intent("BROADCAST_RUN_EMS_SERVICES");
		broadcastWakeup.putExtra("SERVER_NAME", SMSenderService.SERVICE_NAME);
		sendBroadcast(broadcastWakeup);  
    }

    public void onDestroy () {
        if (LogFile.debugLogging == true)
            Log.i("Ems", "SMSenderService: -onDestroy() destroying the SMSsenderService");

            // The sender is unregistered before the superclass teardown runs.
            SmsSender.getInstance(this).unregister();

            super.onDestroy();

    }
    
    @Override
    public void onStart (Intent intent, int startId) {    
        super.onStart(intent, startId);
        startUp(intent);    
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startUp(intent);
        return START_STICKY; // run until explicitly stopped.
    }    
}
