/*
 * Collects on-access threat reports into a static queue of path/name pairs and shows one
 * OnAccessDlgVirusFound dialog for them. Reports arrive as intent extras, either in the launching
 * intent (read in onStart) or in later intents (onNewIntent). Each non-empty pair is appended
 * unless an identical pair is already queued, and a dialog is created only when none exists. An
 * intent with action "ACTUAL_ACTION_CANCEL", and also onStop, dismisses an unfinished dialog,
 * empties the queue and closes the activity. The dialog reads and pops the same static queue, so
 * both classes must agree that index 0 is the threat on screen.
 */
package com.quanorix.emsw.antivirus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Tools;

import java.util.Vector;

/*
 * OnAccessDlgActivity
 * Activity to show dialog.
 */
public class OnAccessDlgActivity extends Activity
{
    /**
     * Static queue shared with OnAccessDlgVirusFound, holding StringPair items with key set to the
     * file path and value set to the threat name; it is a raw Vector, so every read casts back to
     * StringPair.
     */
    public static Vector vThreats = new Vector();
    /**
     * The one dialog owned by this activity; null means none is showing, so the next report
     * creates it, while reports that arrive while it is shown only extend the queue.
     */
    OnAccessDlgVirusFound myDialog = null;

    /*
     * AddNewIfNotAlreadyIn
     * To avoid duplicates in OA dialog.
     */
    public void AddNewIfNotAlreadyIn(StringPair ent) {
        // A pair counts as a duplicate only when both key and value match an entry, so the same
        // path under a different threat name is queued again.
        for (int x = 0; x < vThreats.size(); ++x) {
            if (((StringPair)vThreats.get(x)).key.equals(ent.key))
                if (((StringPair)vThreats.get(x)).value.equals(ent.value))
                    return;
        }

        vThreats.add(ent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try {
            super.onCreate(savedInstanceState);
            // The activity sets no content view of its own; the dialog supplies all visible UI.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        catch (Exception e){
            Log.i("Ems"," OnAccessDlgActivity onCreate catch");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String strThreatName = null;
        String strPathFileName = null;

        if (intent != null) {
            final String action = intent.getAction();
            // Tools.isBlank stops a missing action from reaching equals.
            if (!Tools.isBlank(action)
                    && action.equals("ACTUAL_ACTION_CANCEL")) { // cancel action closes this activity

                // The dialog's dismiss also finishes this activity and removes the queue head; the
                // clear that follows drops any remaining entries.
                if (myDialog != null && !myDialog.bFinished) { 
                    myDialog.dismiss();
                    myDialog = null;
                }
                vThreats.clear();
                finish();
                return;
            }
        }

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The path becomes the pair's key and the threat name its value, matching how the
                // dialog reads them.
                strPathFileName = extras.getString("FOUND_THREAD_PATH");
                strThreatName = extras.getString("FOUND_THREAD_NAME");

                LogHelper.getInstance().logEvent(
                        1,
                        LogConstants.categoryGeneral,
                        LogConstants.flagAntivirus,
                        "PhoneLocker.run().threadFile=" + strPathFileName +
                                ", threadName=" + strThreatName);
            }
        }

        // Returns only when both values are empty, so a report carrying just one of them is still
        // queued; for example, a path with no threat name is queued with a null value.
        if ((strThreatName == null || strThreatName.equals("")) && (strPathFileName == null || strPathFileName.equals("")))
            return;

        StringPair ent = new StringPair();
        ent.key = strPathFileName;
        ent.value = strThreatName;

        AddNewIfNotAlreadyIn(ent);

        // An already visible dialog keeps showing its current head; the new entry waits until the
        // dialog advances.
        if (myDialog == null) {
            myDialog = new OnAccessDlgVirusFound(OnAccessDlgActivity.this);
            myDialog.show();
        }
    }

    /**
     * Applies the same steps as onNewIntent to getIntent(), which stays the launching intent
     * because onNewIntent never calls setIntent. Unlike onNewIntent, a launch without any threat
     * data finishes the activity.
     */
    @Override
    public void onStart() {
        String strThreatName;
        String strPathFileName;
        try {
            super.onStart();

            strThreatName = null;
            strPathFileName = null;

            Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (action != null
                        && action.equals("ACTUAL_ACTION_CANCEL")) { // cancel action closes this activity

                    if (myDialog != null && !myDialog.bFinished) { 
                        myDialog.dismiss();
                        myDialog = null;
                    }
                    vThreats.clear();
                    finish();
                    return;
                }
            }

            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    strPathFileName = extras.getString("FOUND_THREAD_PATH");
                    strThreatName = extras.getString("FOUND_THREAD_NAME");

                    LogHelper.getInstance().logEvent(
                            1,
                            LogConstants.categoryGeneral,
                            LogConstants.flagAntivirus,
                            "PhoneLocker.run().threadFile="
                                    + strPathFileName + ", threadName="
                                    + strThreatName);
                }
            }

            if ((strThreatName != null && !strThreatName.equals(""))
                    || (strPathFileName != null && !strPathFileName.equals(""))) {
                // Add this threat to the list
                StringPair ent = new StringPair();
                ent.key = strPathFileName;
                ent.value = strThreatName;

                AddNewIfNotAlreadyIn(ent);

                if (myDialog == null) {
                    myDialog = new OnAccessDlgVirusFound(OnAccessDlgActivity.this);
                    myDialog.show();
                }
            } else {
                finish();
            }
        }
        catch (Exception e) {
            LogHelper.getInstance().logEvent(
                            1,
                            LogConstants.levelErrorFlag,
                            LogConstants.flagAntivirus,
                            "OnAccessDlgActivity.onStart()" + ".catch+=" + e.getMessage());
            LogHelper.getInstance().logEvent(
                    1,
                    LogConstants.levelErrorFlag,
                    LogConstants.flagAntivirus,
                    "OnAccessDlgActivity.onStart()" + ".printStackTrace+=" +
                            LogHelper.FormatStackTrace(e.getStackTrace()));
            Log.i("Ems", "-OnAccessDlgActivity catch");
            finish();
        }
    }

    @Override
    public void onStop(){
        // Leaving the screen discards the dialog and every pending entry; nothing in this method
        // acts on the queued threats.
        if (myDialog != null && !myDialog.bFinished) { 
            myDialog.dismiss();
            myDialog = null;
        }
        vThreats.clear();
        super.onStop();
    }
}
