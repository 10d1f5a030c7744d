/*
 * Delays the end of the buy screen's startup: it sleeps delayMillis, then posts message 10 to
 * ActivityHandler so MarketBuyHandler does the follow-up work on the handler's thread.
 */
package com.quanorix.emsw.activation.market;

import android.os.Message;
import android.util.Log;

class MarketBuyHideThread implements Runnable {

    final MarketBuyActivity activity;
    final long delayMillis;

    MarketBuyHideThread(MarketBuyActivity activityRef, long delayMillisRef) {
        activity = activityRef;
        delayMillis = delayMillisRef;
    }

    public void run() {
        if (activity.bLocDbgMsg) Log.i("Ems", "+MarketBuyActivity StartHideThread run");
        // An interrupt only shortens the wait; the message is still posted.
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketBuyActivity StartHideThread run InterruptedException");
        }

        // With no billing service nothing is posted, so bInitializing is never cleared on this
        // path.
        if (activity.mBillingService != null) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketBuyActivity StartHideThread run MSG_ACTIVITY_HANDLER_WAIT_FINISHED");
            activity.ActivityHandler.sendMessage(Message.obtain(activity.ActivityHandler, 10));
        }

        if (activity.bLocDbgMsg) Log.i("Ems", "-MarketBuyActivity run StartHideThread");
    }
}
