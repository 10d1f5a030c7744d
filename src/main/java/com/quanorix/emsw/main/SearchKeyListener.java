package com.quanorix.emsw.main;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search key in a dialog.
 */
class SearchKeyListener implements DialogInterface.OnKeyListener
{
  final MainActivity activity;

  SearchKeyListener(MainActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Returning true consumes the search key so the dialog does not react to it; other keys pass
   * through.
   */
  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Return true if key is SEARCH
    return KeyEvent.KEYCODE_SEARCH == keyCode;
  }
}
