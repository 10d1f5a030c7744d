/*
 * Marks the tapped row as selected in the recipient adapter, which notifies the list to redraw; a
 * plain tap does nothing else.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;
import android.widget.AdapterView;

class RecipientClickListener implements AdapterView.OnItemClickListener
{
  final RecipientCollectionActivity myActivity;

  RecipientClickListener(RecipientCollectionActivity activity)
  {
    myActivity = activity;
  }
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    myActivity.myRecipientAdapter.setSelectedPosition(position);

  }

}
