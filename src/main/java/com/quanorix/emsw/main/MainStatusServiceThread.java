package com.quanorix.emsw.main;

import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.activation.core.ActivationStatusProvider;
import com.quanorix.emsw.library.NotificationState;
import com.quanorix.emsw.library.OngoingNotification;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.SecurityStatusChecker;

/**
 * Thread that checks periodically the security status to set tray icon to a given problem type.
 */
public class MainStatusServiceThread implements Runnable
{
  /**
   * volatile so a change made from another thread is seen at the next loop check.
   */
  private volatile boolean isRunning;
  private final EmsApplication app;
  private final ActivationStatusProvider activationCore;
  private final PreferenceStore settings;

  public MainStatusServiceThread(final EmsApplication app)
  {
    this.app = app;
    this.isRunning = true;
    this.activationCore = app;
    this.settings = app.getSettings();
  }

  @Override
  public void run()
  {
    while (isRunning)
    {
      showStatus(app);

      try
      {
        // Check again after one day
        synchronized(this)
        {
          // 24*60*60*1000 = 86,400,000 ms. wait must hold this object's monitor, and a notify on
          // it ends the wait early.
          this.wait(24 * 60 * 60 * 1000);
        }
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        isRunning = false;
        if(LogFile.debugLogging)
        {
          Log.i("Ems"," MainStatusServiceThread wait interrupted");
        }
      }
    }    
  }

  /**
   * One pass: the status is computed and the ongoing notification set from it.
   */
  public static void showStatus(final EmsApplication app)
  {
    int currRun;

    SecurityStatusChecker.getInstance(app).setSettings(app.getSettings());
    currRun = SecurityStatusChecker.getInstance(app).computeStatus();
      
    // We are not activated
    if (!app.isLicenseActive())
    {
      OngoingNotification.getInstance().setState(app, NotificationState.NotActivated);
    }
    // Show error status notification
    else if ((currRun & 0x03F0) != 0)
    {
      OngoingNotification.getInstance().setState(app, NotificationState.Error);
    }
    // Show warning status notification
    else if ((currRun & 0x1C0F) != 0)
    {
      OngoingNotification.getInstance().setState(app, NotificationState.Warning);
    }
    // Show happy status notification
    else
    {
      if(LogFile.debugLogging)
      {
        Log.d("Ems", "MainStatusService -run:showAllOk ");
      }
      OngoingNotification.getInstance().setState(app, NotificationState.AllOk);
    }
  }
}
