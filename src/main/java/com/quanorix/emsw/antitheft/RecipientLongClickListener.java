/*
 * On a long press, selects the pressed row and opens the activity's action dialog.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;
import android.widget.AdapterView;

class RecipientLongClickListener implements AdapterView.OnItemLongClickListener
{
  final RecipientCollectionActivity myActivity;

  RecipientLongClickListener(RecipientCollectionActivity activity)
  {
    myActivity = activity;
  }
  @Override
  public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
  {
    myActivity.myRecipientAdapter.setSelectedPosition(position);
    myActivity.showAskActionDialog();
    // Returning false reports the long press as not consumed.
    return false;
  }
}
