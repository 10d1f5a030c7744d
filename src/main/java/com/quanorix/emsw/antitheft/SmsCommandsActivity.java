/*
 * Shows the anti-theft SMS command texts and two switches, one enabling SMS commands and one
 * enabling the remote password-reset SMS command. onCreate binds the layout and the two boxes,
 * onStart fills in the command texts and loads both switches from the application settings, and
 * storeSettings writes them back. Back and the Done item save, while Cancel closes without saving.
 * The menu resource is the same one the anti-theft settings screen inflates.
 */
package com.quanorix.emsw.antitheft;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.gui.NotificationActivity;
import com.quanorix.emsw.library.gui.RightCheckBox;

/**
 * Anti-Theft SMS commands activity.
 */
public class SmsCommandsActivity extends NotificationActivity {
  protected RightCheckBox myEnableSmsCmd;
  protected RightCheckBox myEnableSmsRstCmd;
  
  /**
   * aSave selects between Done, which persists, and Cancel, which discards, before finishing.
   */
  private void showPreviousActivity(boolean aSave) {
    if (aSave) {
      storeSettings();
    }
    this.finish();
  }

  /**
   * Both flags are written every time, even when unchanged.
   */
  private void storeSettings() {
    boolean zEnableSmsCmd = myEnableSmsCmd.isChecked();
    ((EmsApplication) getApplicationContext()).getSettings().setBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD", zEnableSmsCmd);
    
    boolean zEnableSmsRstCmd = myEnableSmsRstCmd.isChecked();
    ((EmsApplication) getApplicationContext()).getSettings().setBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_RST_CMD", zEnableSmsRstCmd);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.antitheft_smscommands_layout);
      myEnableSmsCmd = (RightCheckBox) findViewById(R.id.checkBoxEnableSmsCommands);
      myEnableSmsRstCmd = (RightCheckBox) findViewById(R.id.checkBoxEnableRemoteResetSmsCommand);
    } 
    catch (Exception e) {
      // Failures while binding the layout are only written to Logcat.
      Log.d("EMS_GUI", String.valueOf(e.getMessage()));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu aMenu) {
    MenuInflater zMenuInflater = new MenuInflater((android.content.Context) SmsCommandsActivity.this);
    zMenuInflater.inflate(R.menu.antitheft_settings_menu, aMenu);
    return (super.onCreateOptionsMenu(aMenu));
  }

  @Override
  public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
    boolean zHandled = false;

    // Back saves the two flags and closes, the same as Done.
    if (aKeyCode == KeyEvent.KEYCODE_BACK) {
      storeSettings();
      zHandled = true;
      this.finish();
    }
    return zHandled;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem aMenuItem) {
    switch (aMenuItem.getItemId()) {
      case R.id.Antitheft_Menu_Done:
        showPreviousActivity(true);
        break;
      case R.id.Antitheft_Menu_Cancel:
        showPreviousActivity(false);
        break;
    }
    return super.onOptionsItemSelected(aMenuItem);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Each command line is built as prefix, space, command, space, password string; for example,
    // the wipe line becomes prefix + " " + wipe text + " " + password text.
    String zPrefix = this.getResources().getString(R.string.Antitheft_SMS_CMD_prefix) + " ";
    String zSuffix = " " + this.getResources().getString(R.string.Antitheft_SMS_CMD_Password);
    // Appending the Spanned returned by Html.fromHtml to a String keeps only its plain text, so
    // the tags are removed but any styling is dropped.
    String zCmdWipe = zPrefix + Html.fromHtml(this.getString(R.string.Antitheft_SMS_CMD_Wipe) + zSuffix);
    String zCmdLock = zPrefix + Html.fromHtml(this.getString(R.string.Antitheft_SMS_CMD_Lock) + zSuffix);
    String zCmdLocate = zPrefix + Html.fromHtml(this.getString(R.string.Antitheft_SMS_CMD_Locate) + zSuffix);
    // The reset-password command gets no password suffix.
    String zCmdResetPswd = zPrefix + Html.fromHtml(this.getString(R.string.Antitheft_SMS_CMD_ResetPsswd));
    // The notes stay CharSequence, so their HTML styling reaches the TextView.
    CharSequence zNoteRstPswd = Html.fromHtml(this.getString(R.string.Antitheft_SMS_CMD_NoteRstPswd));
    CharSequence zNoteRstPswd2 = Html.fromHtml(this.getString(R.string.Antitheft_SMS_CMD_NoteRstPswd2));
    ((TextView)findViewById(R.id.textViewSMS1)).setText(zCmdWipe);
    ((TextView)findViewById(R.id.textViewSMS2)).setText(zCmdLock);
    ((TextView)findViewById(R.id.textViewSMS3)).setText(zCmdLocate);
    ((TextView)findViewById(R.id.textViewSMS4)).setText(zCmdResetPswd);
    ((TextView)findViewById(R.id.textViewNoteRstPswd)).setText(zNoteRstPswd);
    ((TextView)findViewById(R.id.textViewNoteRstPswd2)).setText(zNoteRstPswd2);
    {
      // Because onStart runs each time the activity returns to the foreground, the boxes are reset
      // here to the stored values, defaulting to true, and any unsaved toggles are discarded.
      myEnableSmsCmd.setChecked(((EmsApplication) getApplicationContext()).getSettings().getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD", true));
      myEnableSmsRstCmd.setChecked(((EmsApplication) getApplicationContext()).getSettings().getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_RST_CMD", true));
    }
  }
}
