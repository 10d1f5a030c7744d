/*
 * Applies the position picked in the spinner's dialog as the spinner's selection, then closes the
 * dialog.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;
import android.widget.AdapterView;

class RightSpinnerItemClickListener implements AdapterView.OnItemClickListener {

	final RightSpinner spinner;

	RightSpinnerItemClickListener(RightSpinner spinner) {
		this.spinner = spinner;
	}

	public void onItemClick (AdapterView parent, View view, int position, long id) {
		spinner.setSelection (position);
		spinner.dialog.dismiss ();
	}

}
