/*
 * An activity that has Tools show the security status after the platform's own onPause or finish;
 * a finishing activity passes through both, so the status is shown twice.
 */
package com.quanorix.emsw.library.gui;

import android.app.Activity;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.library.Tools;

public class NotificationActivity extends Activity {

	@Override
	public void finish() {
		super.finish();
		Tools.showSecurityStatus(((EmsApplication) this.getApplication()));
	}

	@Override
	public void onPause() {
		super.onPause();

		Tools.showSecurityStatus(((EmsApplication) this.getApplication()));
	}

}
