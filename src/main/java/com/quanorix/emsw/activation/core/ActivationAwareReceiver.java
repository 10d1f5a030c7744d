/*
 * Lets a broadcast receiver ask whether the current license permits work, by turning the checker's
 * license state into yes or no.
 */
package com.quanorix.emsw.activation.core;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.quanorix.emsw.EmsApplication;

public abstract class ActivationAwareReceiver extends BroadcastReceiver {
	private ActivationChecker myChecker;

	/**
	 * True only for Active, WillExpire or TrialWillExpire; a null context gives false, and each
	 * receiver builds its checker once.
	 */
	protected boolean canContinue(Context context) {
		boolean infected = false;
		if (context != null) {			
			if (myChecker == null) {
				myChecker = new ActivationChecker((EmsApplication) context
						.getApplicationContext());
			}
			LicenseState state = myChecker.getState();
			infected |= (state == LicenseState.Active);
			infected |= (state == LicenseState.WillExpire);
			infected |= (state == LicenseState.TrialWillExpire);
		}		
		return infected;
	}
}
