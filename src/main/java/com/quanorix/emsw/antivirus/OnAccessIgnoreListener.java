package com.quanorix.emsw.antivirus;

import android.view.View;

// Obsluha tlacidla, ktore zapise ignorovanie do logov, a dialog aktualizuje alebo zatvori
class OnAccessIgnoreListener implements View.OnClickListener
{
	final OnAccessDlgVirusFound dialog;

	OnAccessIgnoreListener(final OnAccessDlgVirusFound iDlg) { dialog = iDlg; }
	
	/**
	 * Same flow as OnAccessActionListener, except it only writes the ignore to the logs.
	 */
	public void onClick(View v) 
	{
		dialog.doIgnoreLog();
		if (OnAccessDlgActivity.vThreats.size() > 1)
			dialog.UpdateMe();
		else
		{
			dialog.bFinished = true;
			dialog.dismiss();
		}
	}
}
