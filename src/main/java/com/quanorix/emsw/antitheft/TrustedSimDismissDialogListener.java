/*
 * Dismisses the stored dialog on click, but only while it is showing; the TrustedSimActivity
 * reference is kept but never read.
 */
package com.quanorix.emsw.antitheft;

import android.app.AlertDialog;
import android.view.View;

class TrustedSimDismissDialogListener implements View.OnClickListener
{
    final TrustedSimActivity myActivity;
    final AlertDialog myDialog;

    TrustedSimDismissDialogListener(TrustedSimActivity activity, AlertDialog dialog)
    {
        myActivity = activity;
        myDialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        if (myDialog.isShowing())
        {
            myDialog.dismiss();
        }

    }
}
