/*
 * Closes the action dialog if it is still showing, then asks the recipient activity to show its
 * delete-selected confirmation.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.view.View;

class DeleteSelectedClickListener implements View.OnClickListener
{
    final RecipientCollectionActivity myActivity;
    final AlertDialog myDialog;

    DeleteSelectedClickListener(RecipientCollectionActivity activity, AlertDialog dialog)
    {
        myActivity = activity;
        myDialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Dismissing first keeps the two dialogs from being on screen at once.
        if (myDialog.isShowing())
        {
            myDialog.dismiss();
        }

        myActivity.showDeleteSelectedDialog();

    }
}
