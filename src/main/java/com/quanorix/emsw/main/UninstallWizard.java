/*
 * First uninstall step, which removes the app's device admin so that the package can be
 * uninstalled; the uninstall button then runs UninstallNextClickListener. onResume reads
 * UNINSTALL_PASSWORD and DEVICEADMIN_DOLOCK, and when no uninstall password is required it clears
 * the admin at once. Otherwise the remove button runs UninstallPasswordClickListener, which may
 * ask for a password first. Both paths store the lock setting in stateProtection and set
 * resultProtection, and onPause and onDestroy then write stateProtection back. hideDevAdmin,
 * shared with the listener, hides the admin section and enables the uninstall button.
 */
package com.quanorix.emsw.main;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.receiver.AdminReceiver;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.ProtectionModule;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.gui.PasswordGuardDialog;

public class UninstallWizard extends Activity {
	Intent myIntentToStart;
	Button removeButton;
	Button uninstallButton;
	PasswordGuardDialog myGuard;
	ProtectionModule myModule;
	ComponentName myDeviceAdminReceiver = null;
	Class myActivityToStart = getClass();
	/**
	 * Obtained in onCreate only on API 8 and later, so it stays null below that.
	 */
	DevicePolicyManager mDPM = null;
	/**
	 * DEVICEADMIN_DOLOCK as read before the admin was removed. It is restored on pause and on
	 * destroy.
	 */
	boolean stateProtection = false;
	/**
	 * True only after the admin has been removed. It gates the restore of DEVICEADMIN_DOLOCK.
	 */
	boolean resultProtection = false;
	public static boolean REMOVE_FROM_WIZARD = false;

	/**
	 * Hides the admin header, description and image, removes the remove button, and enables
	 * uninstall. The views are looked up without null checks, so the layout must contain them.
	 */
	final void hideDevAdmin() {
		LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
				"UninstallWizard.hideDevAdmin() += entering method ...");
		// hide the interface
		TextView deviceAdminHeader = ((TextView) findViewById(R.id.textViewHeaderAdmin));
		deviceAdminHeader.setVisibility(View.GONE);
		TextView deviceAdminDescription = ((TextView) findViewById(R.id.textViewDescriptionAdmin));
		deviceAdminDescription.setVisibility(View.GONE);
		findViewById(R.id.imageViewHeaderAdmin).setVisibility(View.GONE);
		// remove and enable uninstall ...
		removeButton.setVisibility(View.GONE);
		uninstallButton.setEnabled(true);
		LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
				"UninstallWizard.hideDevAdmin() -= leaving method ...");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
				"UninstallWizard.onCreate() += entering method ...");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uninstall_wizard_layout);

		if (Tools.isSdkAtLeast8()) {
			// get device policy manager ...
			mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		}
		// define buttons in layout ...
		removeButton = (Button) findViewById(R.id.buttonRemoveDevAdmin);
		uninstallButton = (Button) findViewById(R.id.buttonUninstall);
		// define button's listeners ...
		removeButton.setOnClickListener(new UninstallPasswordClickListener(this));
		uninstallButton.setOnClickListener(new UninstallNextClickListener(this));

		LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
				"UninstallWizard.onCreate() -= leaving method ...");
	}

	@Override
	public void onDestroy() {
		LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
				"UninstallWizard.onDestroy() += entering method ...");

		super.onDestroy();
		// on destroy return to previous state ...
		if (resultProtection) {
			((EmsApplication) getApplicationContext()).getSettings().putBoolean("DEVICEADMIN_DOLOCK", stateProtection);
			LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
					"UninstallWizard.onDestroy() -= leaving method ...");
		}
	}

	@Override
	public void onPause() {
		LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
				"UninstallWizard.onPause() += entering method ...");

		// The restore runs on each pause, not only on exit, so leaving for the system uninstall
		// screen already puts the setting back. For example, a stored true that onResume set to
		// false is written back as true.
		super.onPause();
		// on pause return to previous state ...
		if (resultProtection) {
			((EmsApplication) getApplicationContext()).getSettings().putBoolean("DEVICEADMIN_DOLOCK", stateProtection);
			LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
					"UninstallWizard.onPause() -= leaving method ...");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
				"UninstallWizard.onResume() += entering method ...");
		// Runs on every resume, so returning to the wizard rereads both settings and resets
		// resultProtection before deciding again.
		if (Tools.isSdkAtLeast8()) {
			LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
					"UninstallWizard.onResume() == the android version is Froyo or greater ...");

			// get device admin receiver ...
			myDeviceAdminReceiver = new ComponentName(this, AdminReceiver.class);
			// get state of the uninstall password ...
			boolean bIsPsswd = ((EmsApplication) getApplicationContext()).getSettings().getBoolean("UNINSTALL_PASSWORD", true);
			// get current protection state ...
			stateProtection = ((EmsApplication) getApplicationContext()).getSettings().getBoolean("DEVICEADMIN_DOLOCK", true);
			// in default expect false ..
			resultProtection = false;
			// no uninstall password required ..
			if (!bIsPsswd) {
				// With no uninstall password the admin is removed without asking.
				// DEVICEADMIN_DOLOCK is cleared first when it was on, and UNINSTALL_PASSWORD is
				// set back to true.
				LogHelper.getInstance().logEvent(128, LogConstants.levelInfoFlag, LogConstants.flagDefault,
						"UninstallWizard.onResume() == bIsPsswd = " + String.valueOf(bIsPsswd));

				if (stateProtection) {
					((EmsApplication) getApplicationContext()).getSettings().putBoolean("DEVICEADMIN_DOLOCK", false);
				}

				// A failure here leaves the layout as it is and resultProtection false, so pause
				// and destroy write nothing back.
				try {
					// save is pasword protected ...
					((EmsApplication) getApplicationContext()).getSettings().putBoolean("UNINSTALL_PASSWORD", true);
					// disable active admin ..
					mDPM.removeActiveAdmin(myDeviceAdminReceiver);
					// set interfce into accurate layout ...
					hideDevAdmin();
					// set global ..
					resultProtection = true;

				} catch (Exception e) {
					if (LogFile.debugLogging) {
						e.getMessage();
					}
				}
			}
		}

		LogHelper.getInstance().logEvent(128, LogConstants.categoryGeneral, LogConstants.flagDefault,
				"UninstallWizard.onResume() -= leaving method ...");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// On gaining focus, the admin section is hidden below API 8, or when the app's admin
		// receiver is not active, since in either case there is no admin to remove.
		if (hasFocus) {
			if (!Tools.isSdkAtLeast8()) {
				hideDevAdmin();
			} else {
				DevicePolicyManager myDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
				if (!myDPM.isAdminActive(new ComponentName(this, AdminReceiver.class))) {
					hideDevAdmin();
				}
			}
		}
	}
}
