/*
 * Edits one stored SIM entry chosen by list position. onStart reads the index and device flag from
 * the intent, copies the entry at that index, and puts its subscriber id into the alias field and
 * its device id into the IMSI field. saveResults checks the input in a fixed order, builds a
 * replacement identity and swaps it in through the shared DedupList. On success it marks the
 * collection as changed, recomputes the security status, starts the antitheft service and
 * finishes.
 */
package com.quanorix.emsw.antitheft;

import android.content.Intent;
import android.os.Bundle;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.DeviceIdentity;
import com.quanorix.emsw.antitheft.commands.IdentityBase;
import com.quanorix.emsw.antitheft.commands.SimTools;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.Tools;

public class SIMEditActivity extends SIMEditorBaseActivity {

    DeviceIdentity mySimCard;

    boolean myIsFromDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Intent i = getIntent();

        // A default of -1 means no usable position, so the fields stay empty and mySimCard stays
        // null.
        int index = i.getIntExtra(SIMCardCollectionActivity.SIMDATA_INDEX, -1);

        myIsFromDevice = i.getBooleanExtra(SIMCardCollectionActivity.SIMDATA_ISFROM_DEVICE, false);
        if (index >= 0) {

            try {
                if (index < mySimHolder.getItems().size()) {
                    // The copy, not the stored object, is what mySimOperations.replace is later
                    // asked to find.
                    mySimCard = (DeviceIdentity) ((IdentityBase) mySimHolder
                            .getItems().get(index)).shallowCopy();

                    this.setAlias(mySimCard
                            .getSubscriberId());
                    // setIMSI calls length() on its argument, so a null device id throws here. The
                    // catch absorbs it, leaving the alias filled and the IMSI empty.
                    this.setIMSI(mySimCard
                            .getDeviceId());

                }
            } catch (Exception e) {
                if (LogFile.debugLogging) e.printStackTrace();
            }
        }

    }

    @Override
    protected void saveResults(SIMEditorBaseActivity parent) {

        StringBuilder alias = new StringBuilder();
        StringBuilder imsi = new StringBuilder();

        if (!getAlias(alias)) {
            showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.Antitheft_MissingAlias_Text);
        } else {
            if (!getIMSI(imsi)) {
                showErrorDialog(R.string.Activation_Dialog_MissingData_Title, R.string.Antitheft_MissingIMSI_Text);
            } else {
                if (!isValidIMSI(imsi.toString())) {
                    showErrorDialog(R.string.Antitheft_WrongInputDialog_Title, R.string.Antitheft_WrongIMSI_Text);
                } else {
                    DeviceIdentity replacement = SimTools.createIdentityFor(alias.toString(), imsi.toString());
                    // A null replacement and a replace that returns false show the same message
                    // and keep the activity open for correction.
                    if (replacement == null || !mySimOperations.replace(mySimCard, replacement)) {
                        showErrorDialog(R.string.Antitheft_WrongInputDialog_Title, R.string.MultipleItemDialog_Msg);
                    } else {
                        // SIMCardCollectionActivity.onPause reads this flag and recomputes the
                        // status again before clearing it.
                        SIMCardCollectionActivity.ChangesWereMade = true;
                        SecurityStatusChecker.getInstance((EmsApplication) getApplication()).computeStatus();
                        Tools.startAntitheftService(this.getApplicationContext());
                        finish();
                    }
                }
            }
        }
    }
}
