package com.quanorix.emsw.antivirus;

import android.view.View;

// Obsluha tlacidla, ktore zatvori dialog, a nastavi priznaky z dialogu pre dalsie spracovanie
class VirusFoundDismissListener implements View.OnClickListener
{
	final DlgVirusFound dialog;
	
	VirusFoundDismissListener(final DlgVirusFound iDialog) { dialog = iDialog; }

	public void onClick(final View v) 
	{
		// Marks the dialog finished before hiding it and leaves iResult unchanged.
		dialog.bFinished = true;
		dialog.hide();
	}
};
