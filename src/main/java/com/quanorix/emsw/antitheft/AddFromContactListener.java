package com.quanorix.emsw.antitheft;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the system contact picker; the pick comes back to the editor's onActivityResult.
 */
class AddFromContactListener implements View.OnClickListener
{
  final RecipientEditorBaseActivity myActivity;

  AddFromContactListener(RecipientEditorBaseActivity activity)
  {
    myActivity = activity;
  }

  @Override
  public void onClick(View v)
  {
    Intent i = new Intent(Intent.ACTION_PICK);
    i.setType(ContactsContract.Contacts.CONTENT_TYPE);
    myActivity.startActivityForResult(i, myActivity.PICK_CONTACT);
  }
}
