/*
 * Closes the given dialog when a view is clicked; the stored activity is not used by this
 * listener.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener
{
    final RecipientCollectionActivity myActivity;
    final AlertDialog myDialog;

    DismissDialogClickListener(RecipientCollectionActivity activity, AlertDialog dialog)
    {
        myActivity = activity;
        myDialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // The dialog is dismissed only while it is showing, so repeated clicks do nothing.
        if (myDialog.isShowing())
        {
            myDialog.dismiss();
        }

    }
}
