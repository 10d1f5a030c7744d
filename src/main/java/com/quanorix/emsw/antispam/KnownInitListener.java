/*
 * Before the known-contacts spinner opens, this gives it the activity's current known list as data
 * and, as its selection, the pairs that filterSelected finds with first equal to 1.
 */
package com.quanorix.emsw.antispam;

import com.quanorix.emsw.library.DataSelectable;
import com.quanorix.emsw.library.gui.OnSelectionListener;

class KnownInitListener implements OnSelectionListener
{
   final AntispamSettingsActivity activity;
   KnownInitListener(final AntispamSettingsActivity activity)
   {
      this.activity = activity;
   }

   public void onSelected(DataSelectable source)
   {
      source.setData(activity.myKnownSelected);
      source.setSelectedItems(activity.filterSelected(activity.myKnownSelected));
   }
}
