/*
 * Edits the anti-theft options: a box that force-disables SIM matching, a box that enables SIM
 * matching, and an alert contact text field. onCreate loads values from the application settings
 * and uses the device type and the stored force-disable flag to decide which controls are shown.
 * storeSettings writes the controls back to the settings, passes the SIM flags to
 * SecurityStatusChecker, recomputes its status and starts the anti-theft service. It runs on Back
 * and on the Done menu item, while Cancel closes without saving.
 */
package com.quanorix.emsw.antitheft;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.gui.NotificationActivity;
import com.quanorix.emsw.library.gui.RightCheckBox;

/**
 * Anti-Theft Settings activity.
 */
public class SettingsActivity extends NotificationActivity {
  protected EditText mySmsText;
  protected RightCheckBox myForceDisableSimMatching;
  protected RightCheckBox myEnableSimMatching;
  protected View myLine2;
  TextView myAlertSMSText;
  TextView myTextViewAlertSMSTextInfo;
  
  /**
   * Shared by the Done and Cancel menu items; aSave decides whether the current control values are
   * persisted before the activity closes.
   */
  private void showPreviousActivity(boolean aSave) {
    if (aSave) {
      storeSettings();
    }
    this.finish();
  }

  /**
   * Reads only the widgets, so onCreate must have bound them before this runs.
   */
  private void storeSettings() {
    boolean zForceDisable = myForceDisableSimMatching.isChecked();

    ((EmsApplication) getApplicationContext()).getSettings().setBoolean("ANTITHEFT_FORCE_DISABLE_SIM_MATCHING", zForceDisable);
    SecurityStatusChecker.getInstance((EmsApplication) this.getApplication()).setForceDisableSimMatching(zForceDisable); 
    // When force-disable is on, SIM matching is stored and applied as false whatever the hidden
    // SIM matching box holds; for example, on a CDMA device the locked, checked force-disable box
    // always yields force-disable true and SIM matching false.
    if (!zForceDisable) {
      boolean zSimMatching = myEnableSimMatching.isChecked();
      SecurityStatusChecker.getInstance((EmsApplication) this.getApplication()).setSimMatching( zSimMatching );
      ((EmsApplication) getApplicationContext()).getSettings().setBoolean("ANTITHEFT_SIM_MATCHING", zSimMatching);
    } else {
      ((EmsApplication) getApplicationContext()).getSettings().setBoolean("ANTITHEFT_SIM_MATCHING", false );
      SecurityStatusChecker.getInstance((EmsApplication) this.getApplication()).setSimMatching( false );
    }
    // The contact is written only when it differs from the stored value, using an empty string as
    // the stored default for the comparison.
    if (!((EmsApplication) getApplicationContext()).getSettings().getString("USER_DEFINED_CONTACT", "").equals(mySmsText.getText().toString())) {
      ((EmsApplication) getApplicationContext()).getSettings().setString("USER_DEFINED_CONTACT", mySmsText.getText().toString());
    }

    SecurityStatusChecker.getInstance((EmsApplication) this.getApplication()).computeStatus(); /* Recompute the security status after the settings change */
    // Started last, after the settings are written and the status has been recomputed from them.
    Tools.startAntitheftService(getApplicationContext());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.antitheft_settings_layout);
      myAlertSMSText = (TextView) findViewById(R.id.TextViewAlertSMSText);
      myTextViewAlertSMSTextInfo = (TextView) findViewById(R.id.TextViewAlertSMSTextInfo);

      myForceDisableSimMatching = (RightCheckBox) findViewById(R.id.checkBoxForceDisableSimMatching);
      myEnableSimMatching = (RightCheckBox) findViewById(R.id.checkBoxEnableSimMatching);
      mySmsText = (EditText) findViewById(R.id.edittextSmsText);
      // With no stored contact, the field shows the Google account name from Tools; that default
      // is then saved on exit like any typed value.
      mySmsText.setText(((EmsApplication) getApplicationContext()).getSettings().getString("USER_DEFINED_CONTACT", 
          Tools.getGoogleAccountName(getApplicationContext())));
      myLine2 = findViewById(R.id.imageViewHeader2);
      final boolean zNonCdmaDevice = Tools.isNonCdmaDevice(this);
      // On CDMA devices the force-disable box is greyed out and cannot be toggled by the user.
      if (zNonCdmaDevice == false) {
        myForceDisableSimMatching.setChecked(true);
        myForceDisableSimMatching.setEnabled(false);
        myForceDisableSimMatching.setTextColor(getResources().getColor(R.color.dialog_gray));
      }
      // Read for every device, but on CDMA devices it has no effect, because zPageEnable is false
      // there anyway.
      boolean zForceDisabledSim = ((EmsApplication) getApplicationContext()).getSettings().getBoolean("ANTITHEFT_FORCE_DISABLE_SIM_MATCHING", false);
      // Only non-CDMA devices load the stored force-disable flag into the box; on CDMA devices it
      // stays forced to checked.
      if (zNonCdmaDevice) {
        myForceDisableSimMatching.setChecked(((EmsApplication) getApplicationContext()).getSettings().getBoolean("ANTITHEFT_FORCE_DISABLE_SIM_MATCHING", false));
      }
      // The SIM matching box, the contact field and their labels appear only on non-CDMA devices where
      // SIM matching is not force-disabled. Otherwise they are GONE and take no layout space.
      final boolean zPageEnable = zNonCdmaDevice && !zForceDisabledSim;
      // Example: a non-CDMA device with stored force-disable false shows the SIM matching box,
      // preset from ANTITHEFT_SIM_MATCHING with default false; with stored force-disable true the
      // box is hidden.
      if (zPageEnable) {
        myEnableSimMatching.setVisibility(View.VISIBLE);
        myEnableSimMatching.setChecked(((EmsApplication) getApplicationContext()).getSettings().getBoolean("ANTITHEFT_SIM_MATCHING", false)); 
        mySmsText.setVisibility(View.VISIBLE);
        myLine2.setVisibility(View.VISIBLE);
        myAlertSMSText.setVisibility(View.VISIBLE);
        myTextViewAlertSMSTextInfo.setVisibility(View.VISIBLE);
      } else {
        myEnableSimMatching.setVisibility(View.GONE);
        mySmsText.setVisibility(View.GONE);
        myLine2.setVisibility(View.GONE);
        myAlertSMSText.setVisibility(View.GONE);
        myTextViewAlertSMSTextInfo.setVisibility(View.GONE);
      }
      // Registered after every initial value and visibility has been set.
      myForceDisableSimMatching.setListener(new SimMatchingToggleListener(SettingsActivity.this));
    } 
    catch (Exception e) {
      // Any failure during setup is logged twice through LogHelper, first the message and then the
      // formatted stack trace, and once more to Logcat; the activity stays open.
      LogHelper.getInstance().logEvent(4, 
                                       LogConstants.levelErrorFlag, 
                                       LogConstants.flagPassword, 
                                       "SettingsActivity.onCreate().catch+="+e.getMessage());
      LogHelper.getInstance().logEvent(4, 
                                       LogConstants.levelErrorFlag, 
                                       LogConstants.flagPassword, 
                                       "SettingsActivity.onCreate().printStackTrace+="+LogHelper.FormatStackTrace(e.getStackTrace()));
      Log.d("EMS_GUI", String.valueOf(e.getMessage()));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu aMenu) {
    MenuInflater zMenuInflater = new MenuInflater((android.content.Context) SettingsActivity.this);
    zMenuInflater.inflate(R.menu.antitheft_settings_menu, aMenu);
    return (super.onCreateOptionsMenu(aMenu));
  }

  @Override
  public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
    boolean zHandled = false;

    // Back counts as saving: the settings are stored before closing, unlike Cancel in the menu.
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
      // Done saves and Cancel discards; either way the activity finishes, and the superclass still
      // receives the item.
      case R.id.Antitheft_Menu_Done:
        showPreviousActivity(true);
        break;
      case R.id.Antitheft_Menu_Cancel:
        showPreviousActivity(false);
        break;
    }
    return super.onOptionsItemSelected(aMenuItem);
  }
}
