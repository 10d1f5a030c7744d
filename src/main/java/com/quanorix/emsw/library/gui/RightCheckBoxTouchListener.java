/*
 * Flips the control's checkbox when a touch ends, without consuming the event.
 */
package com.quanorix.emsw.library.gui;

import android.view.MotionEvent;
import android.view.View;

class RightCheckBoxTouchListener implements View.OnTouchListener {

	final RightCheckBox box;

	RightCheckBoxTouchListener (RightCheckBox box) {
		this.box = box;
	}

	public boolean onTouch (View v, MotionEvent event) {
		if (event.getAction () == MotionEvent.ACTION_UP) {
			box.myCheckBox.setChecked (!box.myCheckBox.isChecked ());
		}
		// Returning false lets the view's own touch and click handling still run.
		return false;
	}

}
