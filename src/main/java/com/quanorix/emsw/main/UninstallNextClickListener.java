package com.quanorix.emsw.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.library.FeatureChecker;
import com.quanorix.emsw.library.UninstallMonitor;

class UninstallNextClickListener implements View.OnClickListener {
    final UninstallWizard wizard;

    UninstallNextClickListener(UninstallWizard _wizard) {
        wizard = _wizard;
    }

    @Override
    public void onClick(View v) {
		// if feedback activated, then set question window, otherwise uninstall without question ...
		if (FeatureChecker.isFeatureActive(6)) {
			// only feedback window if not i.e. in settings the preference try to submit feedback ...
			boolean bFeedback = ((EmsApplication) wizard.getApplicationContext()).getSettings().getBoolean("SEND_UNINSTALL_FEEDBACK", false);
			if (!bFeedback) {
				// create and start feedback activity ... 
				Intent launcherIntent = new Intent(wizard, UninstallQuestionActivity.class);
				launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				wizard.startActivity(launcherIntent);
				// and exit me ..
				wizard.finish();
			} else {
				// otherwise uninstall
				UninstallMonitor.setSkipUninstallPrompt(true);
				// Launch Android uninstall screen
				Intent i = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + wizard.getPackageName()));
				// The skip flag is set before ACTION_DELETE starts. The wizard stays open behind
				// the system screen.
				wizard.startActivity(i);
			}
		} else {
			// if not feedback, then just uninstall ..
			UninstallMonitor.setSkipUninstallPrompt(true);
			// Launch Android uninstall screen
			Intent i = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + wizard.getPackageName()));
			wizard.startActivity(i);
		}
    }
}
