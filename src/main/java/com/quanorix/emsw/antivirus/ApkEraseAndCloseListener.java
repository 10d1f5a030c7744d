package com.quanorix.emsw.antivirus;

import android.content.Intent;
import android.view.View;

import com.quanorix.emsw.library.LogApiThreat;

// Obsluha tlacidla, ktore zapise Log, nastavi priznak z dialogu,
// spusti odinstalaciu nebezpecnej aplikacie, a zatvori dialog
class ApkEraseAndCloseListener implements View.OnClickListener
{
	final DlgApkInfected dialog;
	
	ApkEraseAndCloseListener(final DlgApkInfected iDialog) { dialog = iDialog; }
	
	/**
	 * Works like ApkEraseListener but also sets bFinished. Uninstall is only requested, so
	 * bResultDeleted is true even if the user cancels it.
	 */
	public void onClick(final View v) 
	{
		// priprava riadku, ktory sa ulozi do logov
		dialog.AddToLogs(dialog.bScanOdType? 0: 1, 
				LogApiThreat.ACTION_ERASED, dialog.myApkName, dialog.myViriName);
				
		// teraz dame priznaky, ze vysledok je LogApiThreat.ACTION_ERASED a dialog je finished
		dialog.bResultDeleted = true;
		// spustenie odinstalacie batcika
		final Intent intPackage = new Intent(Intent.ACTION_DELETE, dialog.myPackageUri);
		// Required when myContext is not an Activity.
		intPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialog.myContext.startActivity(intPackage);
		dialog.bFinished = true;
		dialog.mySelf.dismiss();
	}
};
