/*
 * Callback receiving a checkbox's new checked state after it changes.
 */
package com.quanorix.emsw.library.gui;

public interface OnCheckedChangedListener {

	public abstract void onCheckedChanged (boolean checked);
}
