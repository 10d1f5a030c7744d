/*
 * Reacts to finished commands for MainActivity. A failure of command 1 or 2 closes the progress
 * dialog and shows an init error dialog. Otherwise, a successful ticket submit shows a toast,
 * queues tasks 2 and 3 and refreshes the screen; the progress dialog closes once the command
 * runner reports ready; and command 7 triggers an update with no security level.
 */
package com.quanorix.emsw.main;

import android.widget.Toast;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.SecurityLevel;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.command.CommandWorker;
import com.quanorix.emsw.library.command.ResultListener;

class CommandResultListener implements ResultListener
{
  final MainActivity activity;

  CommandResultListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onResult(int command, Object result, int errCode)
  {
    // An errCode of -1 counts as failure only for commands 1 and 2; any other command with -1
    // still takes the else branch.
    if(errCode == -1 && (1 == command || 2 == command))
    {
      // Something goes wrong
      if(null != activity.myProgressDialog && activity.myProgressDialog.isShowing())
      {
        activity.myProgressDialog.dismiss();
      }
      // Show error Msg
      Tools.showMessageDialog(activity, activity.getString(R.string.MainActivity_InitErrorTitle), activity.getString(R.string.MainActivity_InitErrorMsg));
    }
    else
    {
      if(8 == command) // SubmitTicket
      {
        if (result instanceof Integer)
        {
          // Success
          int errCodeSubmit = (result != null ? Integer.parseInt(result.toString()) : -1);
          // Only a result of 0 counts as success; any other Integer is ignored without a message.
          if (0 == errCodeSubmit)
          {
            // Finally, display success message
            Toast.makeText(activity, R.string.ActivationSucces_0, Toast.LENGTH_SHORT).show();

            // Run task to update remaining items
            activity.myRunner.post(2);
            activity.myRunner.post(3);

            // The resync command is cleared before onResume is called directly, so the rebuilt
            // screen no longer holds it.
            activity.myResyncCommand = null;
            activity.onResume();
          }
        }
      }

      // The dialog is closed only when the application's command runner, cast to CommandWorker,
      // reports ready; setState runs first so the screen shows the final state behind it.
      if (null != activity.myProgressDialog && ((CommandWorker) ((EmsApplication) activity.getApplication()).getCommandRunner()).isReady())
      {
        activity.setState();
        activity.myProgressDialog.dismiss();
      }

      if(7 == command) // UpdateTask
      {
        activity.update((SecurityLevel)null);
      }
    }
  }
}
