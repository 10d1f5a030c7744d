package com.quanorix.emsw.antivirus;

import android.view.View;

import com.quanorix.emsw.library.LogApiThreat;

// Obsluha tlacidla, ktore zatvori dialog, a nastavi priznaky z dialogu pre dalsie spracovanie
class ApkIgnoreListener implements View.OnClickListener
{
	final DlgApkInfected dialog;
	
	ApkIgnoreListener(final DlgApkInfected iDialog) { dialog = iDialog; }
	
	/**
	 * The log type is 0 when bScanOdType is set and 1 otherwise. The flags are set before dismiss,
	 * so they are in place when the dialog closes.
	 */
	public void onClick(final View v) {
		// priprava riadku, ktory sa ulozi do logov
		dialog.AddToLogs(dialog.bScanOdType? 0: 1, 
				LogApiThreat.ACTION_IGNORED, dialog.myApkName, dialog.myViriName);
		// teraz dame priznaky, ze vysledok je LogApiThreat.ACTION_IGNORED a dialog je finished
		dialog.bResultDeleted = false;
		dialog.bFinished = true;
		dialog.mySelf.dismiss();
	}
};
