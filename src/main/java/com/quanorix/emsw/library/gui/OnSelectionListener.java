/*
 * Callback receiving a selectable data object when a selection control is used.
 */
package com.quanorix.emsw.library.gui;

import com.quanorix.emsw.library.DataSelectable;

public interface OnSelectionListener {

	public abstract void onSelected (DataSelectable selectable);

}
