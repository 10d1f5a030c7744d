/*
 * Applies the action named by the spinner's selected text to the current on-access threat. It then
 * shows the next threat while OnAccessDlgActivity.vThreats holds more than one entry, and
 * otherwise marks the dialog finished and dismisses it.
 */
package com.quanorix.emsw.antivirus;

import android.view.View;

import com.quanorix.emsw.library.gui.RightSpinner;

// Obsluha tlacidla, ktore vykona zvolenu akciu, a dialog aktualizuje alebo zatvori
class OnAccessActionListener implements View.OnClickListener
{
	final RightSpinner spinner;
	final OnAccessDlgVirusFound dialog;

	OnAccessActionListener(final OnAccessDlgVirusFound iDlg, final RightSpinner iSpinner)
	{
		dialog = iDlg;
		spinner = iSpinner;
	}
	
	public void onClick(View v) 
	{
		dialog.doAction(spinner.getSelectedItem().toString());
		if (OnAccessDlgActivity.vThreats.size() > 1)
			dialog.UpdateMe();
		else
		{
			dialog.bFinished = true;
			dialog.dismiss();
		}
	}
}
