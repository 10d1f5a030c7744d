package com.quanorix.emsw.library;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener that consumes presses of the search key.
 */
final class SearchKeyFilterDialog implements DialogInterface.OnKeyListener {

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}

}
