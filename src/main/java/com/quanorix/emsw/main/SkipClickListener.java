/*
 * Skips the uninstall questionnaire. It marks the uninstall prompt as skipped, opens the system
 * uninstall screen for this app's own package, and then closes the questionnaire activity. No
 * feedback is sent on this path.
 */
package com.quanorix.emsw.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quanorix.emsw.library.UninstallMonitor;

class SkipClickListener implements View.OnClickListener {
    final UninstallQuestionActivity activity;

    SkipClickListener(UninstallQuestionActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(View v) {
		UninstallMonitor.setSkipUninstallPrompt(true);
		// Launch Android uninstall screen without feedback ..
		Intent i = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(i);
		// on exit finish ...
		activity.finish();
	}
}
