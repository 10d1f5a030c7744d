/*
 * An item click handler for the main menu: the clicked position is read from MainActivity's item
 * adapter, and that MenuItem launches itself with the activity as context.
 */
package com.quanorix.emsw.main;

import android.view.View;
import android.widget.AdapterView;

class MainItemClickListener implements AdapterView.OnItemClickListener
{
  final MainActivity activity;

  MainItemClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    ((MenuItem) activity.myItemsAdapter.getItem(position)).launch(activity);
  }
}
