/*
 * Callback receiving the list of items chosen in a multi-select dialog.
 */
package com.quanorix.emsw.library.gui;

import java.util.List;

public interface OnMultiSelectChangedListener {

	public abstract void onSelectionChanged (List selectledItems);

}
