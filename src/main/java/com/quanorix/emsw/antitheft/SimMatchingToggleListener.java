/*
 * Click handler for the force-disable SIM matching checkbox on the settings screen. It recomputes
 * whether the SIM matching options apply and logs the result. It then shows or hides the five
 * related views together, so they always share one visibility.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Tools;

class SimMatchingToggleListener implements View.OnClickListener {

    final SettingsActivity activity;

    SimMatchingToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        final boolean checked = activity.myForceDisableSimMatching.isChecked();
        // The settings are visible only on a non-CDMA device with force-disable unchecked. Every other
        // case hides them.
        final boolean visible = Tools.isNonCdmaDevice(activity) && (!checked);

        LogHelper.getInstance().logEvent(4, LogConstants.categoryGeneral, LogConstants.flagPassword, "SettingsActivity.onCreate()GSMPhone+=" + visible);

        // Hidden views use GONE rather than INVISIBLE, so they also give up their layout space.
        // For example, on a CDMA device all five views disappear whatever the checkbox state, and
        // the same happens on any device with the checkbox ticked.
        if (visible) {
            activity.myEnableSimMatching.setVisibility(View.VISIBLE);
            activity.mySmsText.setVisibility(View.VISIBLE);
            activity.myLine2.setVisibility(View.VISIBLE);

            activity.myAlertSMSText.setVisibility(View.VISIBLE);
            activity.myTextViewAlertSMSTextInfo.setVisibility(View.VISIBLE);
        } else {
            activity.myEnableSimMatching.setVisibility(View.GONE);
            activity.mySmsText.setVisibility(View.GONE);
            activity.myLine2.setVisibility(View.GONE);

            activity.myAlertSMSText.setVisibility(View.GONE);
            activity.myTextViewAlertSMSTextInfo.setVisibility(View.GONE);
        }
    }
}
