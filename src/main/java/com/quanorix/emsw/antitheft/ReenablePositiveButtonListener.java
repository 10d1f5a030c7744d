/*
 * Dismisses the dialog and enables the editor's positive button again, undoing the disable done
 * when that button was pressed.
 */
package com.quanorix.emsw.antitheft;

import android.content.DialogInterface;

class ReenablePositiveButtonListener implements DialogInterface.OnClickListener
{
  final RecipientEditorBaseActivity myActivity;

  ReenablePositiveButtonListener(RecipientEditorBaseActivity activity)
  {
    myActivity = activity;
  }
  @Override
  public void onClick(DialogInterface dialogInterface, int i)
  {
    dialogInterface.dismiss();
    myActivity.enablePositiveButton();
  }

}
