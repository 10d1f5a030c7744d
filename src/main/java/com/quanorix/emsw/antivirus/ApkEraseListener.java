package com.quanorix.emsw.antivirus;

import android.content.Intent;
import android.view.View;

import com.quanorix.emsw.library.LogApiThreat;

// Obsluha tlacidla, ktore zapise Log, nastavi priznak z dialogu,
// spusti odinstalaciu nebezpecnej aplikacie, a zatvori dialog
class ApkEraseListener implements View.OnClickListener
{
	final DlgApkInfected dialog;
	
	ApkEraseListener(final DlgApkInfected iDialog) { dialog = iDialog; }

	/**
	 * The log type is 0 when bScanOdType is set and 1 otherwise. bFinished is left unchanged here.
	 */
	public void onClick(final View v) {
		// priprava riadku, ktory sa ulozi do logov
		dialog.AddToLogs(dialog.bScanOdType? 0: 1, 
				LogApiThreat.ACTION_ERASED, dialog.myApkName, dialog.myViriName);
		// teraz dame priznak, ze vysledok je LogApiThreat.ACTION_ERASED
		dialog.bResultDeleted = true;
		// spustenie odinstalacie batcika
		final Intent intPackage = new Intent(Intent.ACTION_DELETE, dialog.myPackageUri);
		// Starting an activity from a non-Activity Context requires this flag.
		intPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialog.myContext.startActivity(intPackage);
		dialog.mySelf.dismiss();
	}
};
