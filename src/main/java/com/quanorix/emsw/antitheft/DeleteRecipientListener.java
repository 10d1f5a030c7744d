/*
 * Confirms deletion of one recipient. It removes the recipient by index from the collection,
 * removes the adapter's selected row, then flags the collection as changed.
 */
package com.quanorix.emsw.antitheft;

import android.content.DialogInterface;

class DeleteRecipientListener implements DialogInterface.OnClickListener
{
    final RecipientCollectionActivity myActivity;
    final int myIndex;

    DeleteRecipientListener(RecipientCollectionActivity activity, int index)
    {
        myActivity = activity;
        myIndex = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // myIndex and the adapter's selected position are independent values and must name the
        // same recipient.
        myActivity.myCollOperations.removeAt(myIndex);
        myActivity.myRecipientAdapter.removeSelectedItem();
        RecipientCollectionActivity.myChangesWereMade = true;

    }

}
