/*
 * Applies a new selection from the known-contacts spinner to the activity's known list and to its
 * four status texts.
 */
package com.quanorix.emsw.antispam;

import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.gui.OnMultiSelectChangedListener;

import java.util.List;

class KnownSelectionListener implements OnMultiSelectChangedListener
{
   final AntispamSettingsActivity activity;
   KnownSelectionListener(final AntispamSettingsActivity activity)
   {
      this.activity = activity;
   }

   public void onSelectionChanged(List selections)
   {
      // Clears all four flags and texts first, so any row missing from selections ends as 0 and
      // Allow.
      activity.resetFields(((List) activity.myKnownSelected), activity.myKnownSelections);
      for(int i = 0; i < selections.size(); i++)
      {
         for(int j = 0; j < activity.myKnownSelected.size(); j++)
         {
            // Rows are matched by label string; a match sets first to 1 and shows Block at the
            // same index. Example: picking the SMS and MMS labels leaves flags 1, 1, 0, 0.
            if(((String) ((ObjectPair) activity.myKnownSelected.get(j)).second).equals(((ObjectPair) selections.get(i)).second))
            {
               ((ObjectPair) activity.myKnownSelected.get(j)).first = 1;
               activity.myKnownSelections[j].setText(activity.setText(true, (String) ((ObjectPair) selections.get(i)).second));
            }
         }
      }
   }
}
