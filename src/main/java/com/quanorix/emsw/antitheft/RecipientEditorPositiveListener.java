/*
 * On click, logs if debug logging is on, disables the editor's positive button, then calls
 * finishActivity on the editor.
 */
package com.quanorix.emsw.antitheft;

import android.util.Log;
import android.view.View;

import com.quanorix.emsw.LogFile;

class RecipientEditorPositiveListener implements View.OnClickListener
{
  final RecipientEditorBaseActivity myActivity;

  RecipientEditorPositiveListener(RecipientEditorBaseActivity activity)
  {
    myActivity = activity;
  }
  @Override
  public void onClick(View v)
  {
    if (LogFile.debugLogging)
    {
      Log.i("Ems", "Possitive Button Clicked...");
    }
    // ReenablePositiveButtonListener is what turns this button back on.
    myActivity.disablePositiveButton();
    myActivity.finishActivity(myActivity);
  }

}
