/*
 * On a row click, finds the nearest ListView among the clicked view's ancestors and reports the
 * stored position as an item click there. It then notifies the optional click and checked-change
 * listeners.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

class RightCheckBoxRowClickListener implements View.OnClickListener {

	final RightCheckBox box;

	RightCheckBoxRowClickListener(RightCheckBox box) {
		this.box = box;
	}

	public void onClick (View v) {
		ViewParent parent = v.getParent ();
		for (; parent != null; parent = parent.getParent ()) {
			if (!(parent instanceof ListView)) {
				continue;
			}
			ListView listView = (ListView)parent;
			listView.performItemClick (null, box.myPosition, 0L);
			break;
		}
		if (box.myClickListener != null) {
			box.myClickListener.onClick (box.myCheckBox);
		}
		// The checkbox is not toggled here, so this listener gets its current state.
		if (box.myCheckedChangedListener != null) {
			box.myCheckedChangedListener.onCheckedChanged (box.myCheckBox.isChecked ());
		}

	}

}
