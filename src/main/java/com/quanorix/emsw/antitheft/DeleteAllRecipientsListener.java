/*
 * Runs when the user confirms deleting all recipients. It reloads the recipients holder, empties
 * the list adapter and marks the collection as changed. Any exception is logged instead of
 * escaping the dialog callback.
 */
package com.quanorix.emsw.antitheft;

import android.content.DialogInterface;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

class DeleteAllRecipientsListener implements DialogInterface.OnClickListener
{
    final RecipientCollectionActivity myActivity;
    
    DeleteAllRecipientsListener(RecipientCollectionActivity activity)
    {
        myActivity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            // The holder is reloaded before the adapter is cleared. If reload throws, the adapter
            // keeps its rows and the change flag stays as it was.
            myActivity.myRecipientsHolder.reload();

            myActivity.myRecipientAdapter.clear();

            // This static flag is shared by every RecipientCollectionActivity instance.
            RecipientCollectionActivity.myChangesWereMade = true;

        } catch (Exception e)
        {
            // The error is logged twice under the password flag: first the message, then the
            // formatted stack trace.
            LogHelper.getInstance().logEvent(
                    4,
                    LogConstants.levelErrorFlag,
                    LogConstants.flagPassword,
                    "AlertRecipientsActivity.showDeleteAllDialog().catch+="
                            + e.getMessage());

            LogHelper.getInstance().logEvent(
                    4,
                    LogConstants.levelErrorFlag,
                    LogConstants.flagPassword,
                    "AlertRecipientsActivity.showDeleteAllDialog().printStackTrace+="
                            + LogHelper.FormatStackTrace(e.getStackTrace()));

            e.printStackTrace();
        }
        
    }
}
