/*
 * Click handler for a SIMCardCollectionActivity button that closes any plain Dialog it was given,
 * only if it is still showing.
 */
package com.quanorix.emsw.antitheft;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

	final SIMCardCollectionActivity activity;
	final Dialog dialog;
	
	DialogDismissListener(SIMCardCollectionActivity act, Dialog dialog){
		this.activity = act;
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
		if (dialog.isShowing()){
			dialog.dismiss();
		}
	}

}
