/*
 * Marks the clicked row of the dialog's adapter as selected; it never deselects, and positions
 * outside the list are ignored.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;
import android.widget.AdapterView;

class MultiSelectItemClickListener implements AdapterView.OnItemClickListener {

	final MultiSelectDialog dialog;

	MultiSelectItemClickListener(MultiSelectDialog dialog) {
		this.dialog = dialog;
	}

	public void onItemClick (AdapterView< ? > parent, View view, int position, long id) {
		dialog.myAdapter.selectItem(position);

	}

}
