/*
 * Handles taps on a multi-select row or its checkbox. It reports the tagged position, flips that
 * row's selected flag and redraws. It then tells the dialog whether confirming with nothing
 * selected is allowed.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;

import com.quanorix.emsw.library.ObjectPair;

class MultiSelectAdapterClickListener implements View.OnClickListener {

	final MultiSelectAdapter adapter;

	MultiSelectAdapterClickListener(MultiSelectAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick (View view) {
		// The external listener runs before the toggle, so it sees the previous selection state.
		if (adapter.itemClickListener != null) {
			adapter.itemClickListener.onItemClick (null, null,
												   ((Integer)view.getTag ()).intValue (), ((long)-1));
		}

		((ObjectPair)adapter.getItem ((Integer)view.getTag ())).first =
				!((Boolean)((ObjectPair)adapter.getItem ((Integer)view.getTag ())).first).booleanValue ();

		adapter.notifyDataSetChanged ();
		if ( (adapter.dialog != null) && (adapter.disallowNoSelection) && (!adapter.hasSelection()) )
			adapter.dialog.dissalowNoSelection ();
		else
			if (adapter.dialog != null)
				adapter.dialog.allowNoSelection ();
	}

}
