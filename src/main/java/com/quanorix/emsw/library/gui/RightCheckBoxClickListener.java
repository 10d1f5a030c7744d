/*
 * Toggles the control's checkbox on a click and reports the click to an enclosing list when one
 * sits two levels up. It then notifies both optional listeners.
 */
package com.quanorix.emsw.library.gui;

import android.view.View;
import android.widget.ListView;

class RightCheckBoxClickListener implements View.OnClickListener {

	final RightCheckBox box;

	RightCheckBoxClickListener(RightCheckBox box) {
		this.box = box;
	}

	public void onClick (View v) {
		// The checkbox is toggled first, so both listeners below receive the new state.
		box.myCheckBox.setChecked (!box.myCheckBox.isChecked ());
		// No item click is sent when the position is -1 or the grandparent is not a ListView.
		if (v.getParent ().getParent () instanceof ListView && (box.myPosition != -1)) {
			ListView listView = (ListView)v.getParent ().getParent ();
			listView.performItemClick (null, box.myPosition, 0L);
		}
		if (box.myClickListener != null) {
			box.myClickListener.onClick (box.myCheckBox);
		}
		if (box.myCheckedChangedListener != null) {
			box.myCheckedChangedListener.onCheckedChanged (box.myCheckBox.isChecked ());
		}

	}

}
