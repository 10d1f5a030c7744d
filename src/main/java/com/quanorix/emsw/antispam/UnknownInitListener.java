/*
 * Before the unknown-contacts spinner opens, this gives it the activity's current unknown list as
 * data and, as its selection, the pairs that filterSelected finds with first equal to 1.
 */
package com.quanorix.emsw.antispam;

import com.quanorix.emsw.library.DataSelectable;
import com.quanorix.emsw.library.gui.OnSelectionListener;

class UnknownInitListener implements OnSelectionListener
{
   final AntispamSettingsActivity activity;

   UnknownInitListener(final AntispamSettingsActivity activity)
   {
      this.activity = activity;
   }

   public void onSelected(DataSelectable arg0)
   {
      arg0.setData(activity.myUnknownSelected);
      arg0.setSelectedItems(activity.filterSelected(activity.myUnknownSelected));
   }
}
