/*
 * Keeps the lock screen in front while the LockingDialog is locked: every 300 ms it asks
 * myTaskMover to select either the emergency id or the dialog's taskid. Setting myStopLocking ends
 * the loop, clears the flag and dismisses the dialog.
 */
package com.quanorix.emsw.antitheft;

import android.app.Dialog;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

class LockBlockerThread extends Thread
{
  final LockingDialog lockingDialog;
  final Dialog dialog;

  public LockBlockerThread(final LockingDialog ld, Dialog d)
  {
    super();
    lockingDialog = ld;
    dialog = d;
  }

  @Override
  public void run()
  {
    // The loop also ends, without dismissing the dialog, once getIsLocked returns false.
    while (lockingDialog.getIsLocked())
    {
      if (lockingDialog.myStopLocking == false)
      {
        try
        {
          // A positive emergencyID takes priority, so that id is selected while it is set; the
          // long is cast to int.
          if(LockingDialog.emergencyID > 0)
            lockingDialog.myTaskMover.selectIndex((int) LockingDialog.emergencyID);
          else
            lockingDialog.myTaskMover.selectIndex(lockingDialog.taskid);
          // If selectIndex or the sleep throws, the exception is logged and the loop repeats; a
          // throw from selectIndex skips the pause.
          Thread.sleep(300L);
        } catch (Exception e)
        {
          LogHelper.getInstance().logEvent(
              4,
              LogConstants.levelErrorFlag,
              LogConstants.flagPassword,
              "LockingDialog.Blocker.run().catch+=" + e.getMessage());

          LogHelper.getInstance().logEvent(
              4,
              LogConstants.levelErrorFlag,
              LogConstants.flagPassword,
              "LockingDialog.Blocker.run().printStackTrace+="
                  + LogHelper.FormatStackTrace(e.getStackTrace()));

          if (LogFile.debugLogging)
          {
            e.printStackTrace();
          }
        }
      } else
      {
        // The flag is cleared before dismissing, so it does not stay set after the loop ends.
        lockingDialog.myStopLocking = false;
        dialog.dismiss();
        break;
      }
    }

  }
}
