package com.quanorix.emsw.antitheft;

import android.os.Bundle;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.DeviceIdentity;
import com.quanorix.emsw.antitheft.commands.SimTools;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.Tools;

/**
 * This class show SIMAddActivity Screen
 * to the user to fill data and create
 * new identity Entry to Store
 */
public class SIMAddActivity extends SIMEditorBaseActivity {

    /**
     * Callback method from android OS
     * invoked when this activity is created
     *
     * @param savedInstanceState  retrieving state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Callback method from android OS
     * invoked when this activity is start
     *
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Implementation of the abstract method defined in <see>SIMEditorBaseActivity</see>
     * Validates the entered alias and IMSI and stores
     * a new SIM identity, or shows an error dialog
     *
     * @param isntance the editor activity
     */
    @Override
    protected void saveResults(SIMEditorBaseActivity isntance) {

        // getAlias and getIMSI write the entered values into these builders, which are read only
        // after the checks pass.
        StringBuilder alias = new StringBuilder();
        StringBuilder imsi = new StringBuilder();

        // Checks run in order: alias, IMSI present, IMSI valid. Only the first failure is
        // reported, and nothing is stored.
        if (!getAlias(alias))
            showErrorDialog(R.string.Activation_Dialog_MissingData_Title,
                    R.string.Antitheft_MissingAlias_Text);
        else if (!getIMSI(imsi))
            showErrorDialog(R.string.Activation_Dialog_MissingData_Title,
                    R.string.Antitheft_MissingIMSI_Text);
        else if (!isValidIMSI(imsi.toString()))
            showErrorDialog(R.string.Antitheft_WrongInputDialog_Title,
                    R.string.Antitheft_WrongIMSI_Text);
        else {
            DeviceIdentity id = SimTools.createIdentityFor(alias.toString(), imsi.toString());

            // A null identity and a rejected add both show the same multiple-item dialog and keep
            // the screen open.
            if (id != null && mySimOperations.addIfAbsent(id)) {
                // Set only after a successful add. The status recheck and service start follow
                // before the screen closes.
                SIMCardCollectionActivity.ChangesWereMade = true;
                SecurityStatusChecker.getInstance((EmsApplication) getApplication()).computeStatus();
                Tools.startAntitheftService(this);
                finish();
            } else {
                showErrorDialog(R.string.MultipleItemDialog_Title,
                        R.string.MultipleItemDialog_Msg);
            }
        }
    }
}
