/*
 * Connects the trusted-SIM activity to its bound service through a Messenger. On connection it
 * stores the messenger in the activity, sends message 170, then asks the activity to request SIM
 * data. On disconnection it sets the messenger to null.
 */
package com.quanorix.emsw.antitheft;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

class TrustedSimServiceConnection implements ServiceConnection {

    final TrustedSimActivity activity;

    TrustedSimServiceConnection(TrustedSimActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.myService = new Messenger(service);
        try {
            Message msg = Message.obtain(null, 170);
            this.activity.myService.send(msg);
            // The SIM data request runs only if the send before it succeeds. A RemoteException
            // skips the request and is only logged, with its message and formatted stack trace.
            this.activity.requestSimData();
        } catch (RemoteException e) {
            LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "TrustedSimActivity.onServiceConnected().catch+=" + e.getMessage());
            LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "TrustedSimActivity.onServiceConnected().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.activity.myService = null;
    }
}
