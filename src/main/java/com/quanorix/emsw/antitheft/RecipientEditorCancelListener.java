/*
 * Finishes the recipient editor activity on click, with no other step before it.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;

class RecipientEditorCancelListener implements View.OnClickListener
{
  final RecipientEditorBaseActivity myActivity;

  RecipientEditorCancelListener(RecipientEditorBaseActivity activity)
  {
    myActivity = activity;
  }
  @Override
  public void onClick(View v)
  {
    myActivity.finish();
  }

}
