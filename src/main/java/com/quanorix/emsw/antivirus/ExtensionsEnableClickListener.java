/*
 * Keeps the four extension options in step with the master checkbox, enabling them when it is
 * checked and disabling them when it is not.
 */
package com.quanorix.emsw.antivirus;

import android.view.View;

class ExtensionsEnableClickListener implements View.OnClickListener {
    final SettingsTabActivity activity;

    ExtensionsEnableClickListener(SettingsTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.myExtensionDex.setEnabled(activity.myExtensionsEnable.isChecked());
        activity.myExtensionSO.setEnabled(activity.myExtensionsEnable.isChecked());
        activity.myExtensionArchive.setEnabled(activity.myExtensionsEnable.isChecked());
        activity.myExtensionOthers.setEnabled(activity.myExtensionsEnable.isChecked());

        // When checked, the controls are reloaded from the stored iOdExtensions value; when
        // unchecked, setExtensions() is first captured into iOdExtensions, so a later re-check can
        // load it back.
        if (activity.myExtensionsEnable.isChecked()) {
            activity.readExtensions(activity.iOdExtensions);
        } else {
            activity.iOdExtensions = activity.setExtensions();
        }
    }
}
