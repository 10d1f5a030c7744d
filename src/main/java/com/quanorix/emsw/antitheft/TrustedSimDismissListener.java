/*
 * Negative-button handler of TrustedSimActivity's delete-all dialog that only dismisses the
 * dialog, leaving the list intact.
 */
package com.quanorix.emsw.antitheft;

import android.content.DialogInterface;

class TrustedSimDismissListener implements DialogInterface.OnClickListener {

	final TrustedSimActivity activity;
	
	TrustedSimDismissListener(TrustedSimActivity act){
		this.activity = act;
	}
	
	public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
	}
}
