package com.quanorix.emsw.main;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;

/**
 * Processes messages sent with Handler-type object.
 */
class MainActivityHandler extends Handler
{
  final MainActivity activity;

  MainActivityHandler(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg)
  {
    // 0 is success, 1 resync, 2 the progress timeout sent by ProgressTimeoutRunnable; any other
    // value is an error.
    switch(msg.what)
    {
      case 0: // Success
      {
        // Reset ticket notification flag
        ((EmsApplication)activity.getApplicationContext()).getSettings().putBoolean("DEXTER_TICKET_EXIST", false);

        // onResume is called directly to rebuild the menu before the dialog closes and the toast
        // shows.
        activity.onResume();
        if(null != activity.myProgressDialog)
        {
          activity.myProgressDialog.dismiss();
        }
        // Finally, display success message
        Toast.makeText(activity, R.string.ActivationSucces_0, Toast.LENGTH_SHORT).show();
        break;
      }
      case 1: // Resync
      {
        // Change menu header
        activity.onResume();

        // Mark not to display any more
        ((EmsApplication)activity.getApplicationContext()).getSettings().putBoolean("DEXTER_LICENSE_RESYNC", false);

        // Dismiss dialog
        if (activity.myProgressDialog != null)
        {
          activity.myProgressDialog.dismiss();
        }

        break;
      }
      case 2: // Progress Timeout
      {
        if(null != activity.myProgressDialog)
        {
          // Dismiss the progress dialog
          activity.myProgressDialog.dismiss();
        }
        break;
      }
      // Errors only clear the resync flag; the progress dialog is left as it is.
      default: // error
      {
        // Mark not to display any more
        ((EmsApplication)activity.getApplicationContext()).getSettings().putBoolean("DEXTER_LICENSE_RESYNC", false);
        break;
      }
    }
  }
}
