/*
 * When a selector is selected, it is filled with every phone from myAllPhones in converted form.
 * The phones that filterPhones returns are marked as selected.
 */
package com.quanorix.emsw.antitheft;

import com.quanorix.emsw.library.DataSelectable;
import com.quanorix.emsw.library.gui.OnSelectionListener;

/**
 * Fills the phone selector with all phones and marks the selected ones
 * 
 */
class PhoneSelectionInitializer implements OnSelectionListener
{
  final RecipientEditorBaseActivity myActivity;

  PhoneSelectionInitializer(RecipientEditorBaseActivity activity)
  {
    myActivity = activity;
  }
  @Override
  public void onSelected(DataSelectable selectable)
  {
    selectable.setData(myActivity.compatibilityConverter(myActivity.myAllPhones));
    selectable.setSelectedItems(myActivity.filterPhones(myActivity.myAllPhones));
  }

}
