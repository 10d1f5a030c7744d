/*
 * Forwards a tap on a row of the anti-theft menu list to that row's MenuItem, which launches its
 * own target from AntitheftActivity.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emsw.main.MenuItem;

class AntitheftItemClickListener implements AdapterView.OnItemClickListener
{
  final AntitheftActivity myActivity;

  AntitheftItemClickListener(final AntitheftActivity activity)
  {
    myActivity = activity;
  }
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // The position indexes myItemsAdapter directly, so the adapter must hold MenuItem objects or
    // the cast fails.
    MenuItem itemInList = (MenuItem) myActivity.myItemsAdapter.getItem(position);
    itemInList.launch(myActivity);
  }

}
