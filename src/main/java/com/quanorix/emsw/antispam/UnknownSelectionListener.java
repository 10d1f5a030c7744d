/*
 * Applies a new selection from the unknown-contacts spinner to the activity's unknown list and to
 * its four status texts.
 */
package com.quanorix.emsw.antispam;

import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.gui.OnMultiSelectChangedListener;

import java.util.List;

class UnknownSelectionListener implements OnMultiSelectChangedListener
{
   final AntispamSettingsActivity activity;
   UnknownSelectionListener(final AntispamSettingsActivity activity)
   {
      this.activity = activity;
   }

   public void onSelectionChanged(List selections)
   {
      // Clears all four flags and texts first, so any row missing from selections ends as 0 and
      // Allow.
      activity.resetFields(((List) activity.myUnknownSelected), activity.myUnknownSelections);
      for(int i = 0; i < selections.size(); i++)
      {
         for(int j = 0; j < activity.myUnknownSelected.size(); j++)
         {
            // Rows are matched by label string; a match sets first to 1 and shows Block at the
            // same index. Example: picking the incoming-call label alone leaves flags 0, 0, 1, 0.
            if(((String) ((ObjectPair) activity.myUnknownSelected.get(j)).second).equals(((ObjectPair) selections.get(i)).second))
            {
               ((ObjectPair) activity.myUnknownSelected.get(j)).first = 1;
               activity.myUnknownSelections[j].setText(activity.setText(true, (String) ((ObjectPair) selections.get(i)).second));
            }
         }
      }
   }
}
