/*
 * Closes the dialog whose button was pressed; the stored activity reference is not used.
 */
package com.quanorix.emsw.antitheft;

import android.content.DialogInterface;

class RecipientCollectionDismissListener implements DialogInterface.OnClickListener
{
    final RecipientCollectionActivity myActivity;

    RecipientCollectionDismissListener(RecipientCollectionActivity activity)
    {
        myActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

}
