/*
 * A dialog button handler that finishes the main activity and then dismisses the dialog.
 */
package com.quanorix.emsw.main;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  ExitClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    activity.finish();
    dialog.dismiss();
  }
}
