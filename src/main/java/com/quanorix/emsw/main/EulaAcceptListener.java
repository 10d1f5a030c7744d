/*
 * Handles acceptance of the EULA dialog: it stores that the EULA is no longer shown, starts
 * application init, closes the dialog and refreshes the main activity.
 */
package com.quanorix.emsw.main;

import android.content.DialogInterface;

import com.quanorix.emsw.EmsApplication;

class EulaAcceptListener implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  EulaAcceptListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    activity.mySettings.putBoolean("MAIN_KEY_SHOW_EULA", false);
    ((EmsApplication)activity.getApplication()).performInit();
    dialog.dismiss();
    activity.onResume();
  }
}
