/*
 * Runs on the emergency thread. It records its own thread id in LockingDialog, then starts the
 * system emergency dialer through the dialog's context. If starting the dialer fails, it logs the
 * error and resets the recorded id to 0.
 */
package com.quanorix.emsw.antitheft;

import android.content.Intent;
import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

/**
 * Opens the emergency dialer
 *
 */
class EmergencyDialRunnable implements Runnable
{
    final EmergencyButtonListener myListener;

    EmergencyDialRunnable(EmergencyButtonListener listener)
    {
        myListener = listener;
    }

    @Override
    public void run()
    {
        // The id is set before the dialer starts. While the id is above 0, LockBlockerThread
        // selects it instead of the dialog's taskid.
        LockingDialog.setEmergencyID(Thread.currentThread().getId());
        try
        {
            Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
            myListener.dialog.myContext.startActivity(intent);
        } catch (Exception ea)
        {
            LogHelper.getInstance().logEvent(
                    4,
                    LogConstants.categoryGeneral,
                    LogConstants.flagPassword,
                    "LockDialog.LockingDialog()+=Emergency dialer: "
                            + ea.getMessage());

            if (LogFile.debugLogging)
            {
                Log.e("Ems", "Problem with Emergency dialer: "
                        + ea.getMessage());
            }

            // Resetting the id to 0 makes LockBlockerThread go back to selecting the dialog's own
            // taskid.
            LockingDialog.setEmergencyID(0L);
        }
        
    }
}
