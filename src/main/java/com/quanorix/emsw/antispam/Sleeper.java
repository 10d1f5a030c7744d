/*
 * Cleans up one named log after a one-second pause, by passing the stored log name, context and
 * retention limits of count, size and age to the intent receiver's CleanupLogs. The constructor
 * and run record their entry and exit through the shared log helper. If the pause is interrupted,
 * the stack trace is logged and no cleanup happens.
 */
package com.quanorix.emsw.antispam;

import android.content.Context;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

class Sleeper implements Runnable {
    final AntispamIntentReceiver receiver;
    volatile Context context;

    volatile String logName;

    /**
     * These retention limits are stored as given and passed on to CleanupLogs unchanged.
     */
    int retainCount;
    int retainSize;
    int retainAge;

    public Sleeper(AntispamIntentReceiver receiver, Context context, String logName, int retainCount, int retainSize, int retainAge){
        this.receiver = receiver;
            LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
                "+AntispamIntentReceiver.Sleeper()");
            this.context = context;
            this.logName = logName;

            this.retainCount = retainCount;
            this.retainSize = retainSize;
            this.retainAge = retainAge;
        LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
            "+AntispamIntentReceiver.Sleeper()");
    }

    @Override
    public void run(){
        try{
            LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
                "+AntispamIntentReceiver.Sleeper.run()");
            // The delay runs on whichever thread executes this runnable, so cleanup starts about a
            // second after run begins.
            Thread.sleep(1000);
            receiver.CleanupLogs(logName, context, retainCount, retainSize, retainAge);
            LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
                "-AntispamIntentReceiver.Sleeper.run()");
        }
        catch(InterruptedException e){
            LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
                "+AntispamIntentReceiver.Sleeper.run() Exception:stackTrace="+LogHelper.FormatStackTrace(e.getStackTrace()));
        }
    }
}
