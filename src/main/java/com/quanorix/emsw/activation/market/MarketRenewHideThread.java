/*
 * Sleeps delayMillis, then posts message 10 to the renew screen's ActivityHandler so
 * MarketRenewHandler finishes startup on the handler's thread.
 */
package com.quanorix.emsw.activation.market;

import android.os.Message;
import android.util.Log;

class MarketRenewHideThread implements Runnable {
    final MarketRenewActivity activity;
    final long delayMillis;

    MarketRenewHideThread(MarketRenewActivity activityRef, long delayMillisRef) {
        activity = activityRef;
        delayMillis = delayMillisRef;
    }

    public void run() {
        if (activity.bLocDbgMsg) Log.i("Ems", "+MarketRenewActivity StartHideThread run");
        // Interruption ends the sleep early but does not cancel the message.
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            if (activity.bLocDbgMsg) Log.i("Ems", " MarketRenewActivity StartHideThread run InterruptedException");
        }

        // A null billing service means no message is posted, leaving bInitializing set.
        if ( activity.mBillingService != null ) {
            activity.ActivityHandler.sendMessage(Message.obtain(activity.ActivityHandler, 10));
        }

        if (activity.bLocDbgMsg) Log.i("Ems", "-MarketRenewActivity run StartHideThread");
    }
}
