/*
 * Receives broadcasts and reacts by action. Boot-completed is only logged when debug logging is
 * on, while TRIGGER_WAKEFULL_SERVICE takes EmsPeriodicService's static lock and then starts that
 * service.
 */
package com.quanorix.emsw.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.services.EmsPeriodicService;

public class MainIntentReceiver extends BroadcastReceiver {
    public final static String SERVICE_KEY = "SERVER_NAME";
    /**
     * Both fields are overwritten on each onReceive, so they hold only the latest call's values.
     */
    Intent theIntent;
    Context theContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        theContext = context;
        theIntent = intent;

        String action = theIntent.getAction();

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            if (LogFile.debugLogging)
                Log.i("Ems", "--MainIntentReceiver : received intent with action: " + Intent.ACTION_BOOT_COMPLETED);
        } else if ("TRIGGER_WAKEFULL_SERVICE".equals(action)) {
            // start the periodic service while holding its wake lock
            if (LogFile.debugLogging)
                Log.i("Ems", "--MainIntentReceiver : received intent with action: TRIGGER_WAKEFULL_SERVICE");

            // The lock is taken before startService, so it is already held when the service is
            // started.
            EmsPeriodicService.acquireStaticLock(context);
            context.startService(new Intent(context, EmsPeriodicService.class));
        }
    }
}
