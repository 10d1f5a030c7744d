/*
 * Stores the spinner choice in the virus-found dialog's iResult, then sets bFinished and hides the
 * dialog for code that reads those fields.
 */
package com.quanorix.emsw.antivirus;

import android.view.View;

import com.quanorix.emsw.library.gui.RightSpinner;

// Obsluha tlacidla, ktore nastavi vysledok v dialogu, a tento skryje
class VirusActionListener implements View.OnClickListener
{
	final DlgVirusFound dialog;
	final RightSpinner spinner;

	VirusActionListener(final DlgVirusFound iDlg, final RightSpinner iSpinner) {
		dialog = iDlg;
		spinner = iSpinner;
	}
	
	public void onClick(final View v) {
		// Only ids 1 and 2 change iResult; any other selection leaves its earlier value.
		switch ((int)spinner.getSelectedItemId())
		{
		case 1:
			dialog.iResult = 1;
			break;
		case 2:
			dialog.iResult = 2;
			break;
		}
		dialog.bFinished = true;
		dialog.hide();
	}
};
