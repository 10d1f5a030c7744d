/*
 * Handles UninstallWizard's remove-device-admin button. On API 8 and later, when
 * UNINSTALL_PASSWORD is true (its default), it either shows a PasswordGuardDialog, if a password
 * exists and uninstall protection is on, or deactivates the app's device admin directly. The
 * direct path stores DEVICEADMIN_DOLOCK in the wizard's stateProtection and sets resultProtection,
 * which the wizard's onPause and onDestroy use to write that value back. Any exception in this
 * block is swallowed and printed only when debug logging is on.
 */
package com.quanorix.emsw.main;

import android.view.View;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PasswordManager;
import com.quanorix.emsw.library.ProtectionModule;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.gui.PasswordGuardDialog;

class UninstallPasswordClickListener implements View.OnClickListener {
    final UninstallWizard wizard;

    UninstallPasswordClickListener(UninstallWizard _wizard) {
        wizard = _wizard;
    }

    @Override
    public void onClick(View v) {
		LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
				"UninstallWizard.View.OnClickListener.onClick() += entering method ...");

		// Below API 8 the click only logs, matching the wizard, which obtains a
		// DevicePolicyManager only from that level on.
		if (Tools.isSdkAtLeast8()) {
			LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
					"UninstallWizard.View.OnClickListener.onClick() == the android version is Froyo or greater ...");

			// get state of the uninstall password ...
			boolean bIsPsswd = ((EmsApplication) wizard.getApplicationContext()).getSettings().getBoolean("UNINSTALL_PASSWORD", true);
			// if requires password ...
			if (bIsPsswd) {
				try {
					/* if the application is protection by password you need first to unlock it ... */
					if (PasswordManager.getInstance().hasPassword() && PasswordManager.getInstance().isProtected(ProtectionModule.UninstallProtection)) {
						LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
								"UninstallWizard.View.OnClickListener.onClick() == Password protection is ON for Uninstall");
						// show dialog
						new PasswordGuardDialog(wizard, wizard.getClass(), ProtectionModule.UninstallProtection).show();
					} else {
						// no password protection for uninstall ...
						LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
								"UninstallWizard.View.OnClickListener.onClick() == Password protection is OFF! for Uninstall");

						// get current protection state ...
						wizard.stateProtection = ((EmsApplication) wizard.getApplicationContext()).getSettings().getBoolean("DEVICEADMIN_DOLOCK", true);
						// set flag to false ...
						wizard.resultProtection = false;
						// if active .. 
						if (wizard.stateProtection) {
							// The admin is removed only when the wizard holds a
							// DevicePolicyManager. hideDevAdmin then hides the admin section and
							// enables uninstall, and resultProtection marks the saved lock state
							// for restoring.
							if (wizard.mDPM != null) {
								LogHelper.getInstance().logEvent(128, LogConstants.levelInfoFlag, LogConstants.flagDefault,
										"UninstallWizard.View.OnClickListener.onClick() == stateProtection = " + String.valueOf(wizard.stateProtection));
								// set uninstall password to TRUE ...
								((EmsApplication) wizard.getApplicationContext()).getSettings().putBoolean("UNINSTALL_PASSWORD", true);
								// disable DeviceAdmin protection ...
								wizard.mDPM.removeActiveAdmin(wizard.myDeviceAdminReceiver);
								// set interfce into accurate layout ...
								wizard.hideDevAdmin();
								// set global ..
								wizard.resultProtection = true;
							}
						}
					}
				} catch (Exception e) {
					if (LogFile.debugLogging) {
						e.printStackTrace();
					}
				}
			}
		}
		LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
				"UninstallWizard.View.OnClickListener.onClick() -= leaving method ...");
	}
}
