/*
 * Passes a tapped row's tagged position to the adapter's item click listener, with null parent and
 * view and id -1. The checked state is not changed here.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;

class SelectionItemClickListener implements View.OnClickListener {

	final SelectionDialogAdapter selection;

	SelectionItemClickListener(SelectionDialogAdapter selection) {
		this.selection = selection;
	}

	public void onClick (View view) {
		if (selection.itemClickListener != null) {
			selection.itemClickListener.onItemClick (null, null,
													 ((Integer)view.getTag ()).intValue (), ((long)-1));
		}
	}

}
