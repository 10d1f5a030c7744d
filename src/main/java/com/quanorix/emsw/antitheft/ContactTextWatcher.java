/*
 * Watches the contact text field of a recipient editor. When the user edits text that was filled
 * in from a contact, it builds a NamedContactFilter from the new text and asks myGuiSwitcher to
 * update three views with it.
 */
package com.quanorix.emsw.antitheft;

import android.text.Editable;
import android.text.TextWatcher;

import com.quanorix.emsw.library.NamedContactFilter;

/**
 * TextWatcher for contact edittext widget
 * 
 */
class ContactTextWatcher implements TextWatcher
{
  final RecipientEditorBaseActivity myActivity;

  ContactTextWatcher(RecipientEditorBaseActivity activity)
  {
    myActivity = activity;
  }
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void afterTextChanged(Editable s)
  {
    // Only text that came from a contact is checked; edits are ignored while
    // myHasBeenAddedFromContacts is false.
    if (s != null && myActivity.myHasBeenAddedFromContacts)
    {
      NamedContactFilter filter = new NamedContactFilter(myActivity, s.toString());
      // The && operator short-circuits, so a false from one call skips the later calls. The
      // contact link is dropped only when all three calls return true.
      if (myActivity.myGuiSwitcher.onItemTap(filter, myActivity.myContact, myActivity.myPhoneInputLayout) && (myActivity.myGuiSwitcher.onItemHold(filter, myActivity.myContact,
          myActivity.myPhoneSelector)) && (myActivity.myGuiSwitcher.onItemHold(filter, myActivity.myContact, myActivity.mySelectedPhonesLayout)))
      {
        myActivity.myContact = null;
        myActivity.myHasBeenAddedFromContacts = false;
      }
    }

  }
}
