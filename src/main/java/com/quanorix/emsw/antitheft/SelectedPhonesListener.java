/*
 * When the multi-select list changes, shows the chosen phones and copies the choice back into
 * myAllPhones by setting each entry's first flag.
 */
package com.quanorix.emsw.antitheft;

import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.gui.OnMultiSelectChangedListener;

import java.util.List;

class SelectedPhonesListener implements OnMultiSelectChangedListener
{
  final RecipientEditorBaseActivity myActivity;

  SelectedPhonesListener(RecipientEditorBaseActivity activity)
  {
    myActivity = activity;
  }
  @Override
  public void onSelectionChanged(List selectedItems)
  {
    myActivity.showSelectedPhones(selectedItems);
    // synchronizes selected items in phone selectors
    int size = myActivity.myAllPhones.size();
    // Every flag is cleared first, so phones that are no longer chosen end up false.
    for (int i = 0; i < size; ++i)
    {
      ObjectPair pair = (ObjectPair) myActivity.myAllPhones.get(i);
      pair.first = false;
    }
    size = myActivity.myAllPhones.size();
    for (int i = 0; i < size; ++i)
    {
      for (int j = 0; j < selectedItems.size(); ++j)
      {
        // Entries in myAllPhones are pairs whose second value is itself a pair. An entry is marked
        // when a selected item's second string equals that inner pair's second value.
        if (((String) ((ObjectPair) selectedItems.get(j)).second).equals(((ObjectPair) ((ObjectPair) myActivity.myAllPhones.get(i)).second).second)) ((ObjectPair) myActivity.myAllPhones.get(i)).first = true;
      }

    }

  }

}
