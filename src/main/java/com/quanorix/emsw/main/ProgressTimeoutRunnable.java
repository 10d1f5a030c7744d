/*
 * Blocks the calling thread for 15 seconds, then sends message 2 to MainActivity's handler, which
 * dismisses the progress dialog if there is one.
 */
package com.quanorix.emsw.main;

import android.os.Message;

class ProgressTimeoutRunnable implements Runnable
{
  final MainActivity activity;

  ProgressTimeoutRunnable(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    try
    {
      Thread.sleep(15000);
    }
    catch (InterruptedException e)
    {
    }
    // Sent even when the sleep is interrupted, so an interrupt only shortens the wait.
    activity.messageHandler.sendMessage(Message.obtain(null, 2));
  }
}
