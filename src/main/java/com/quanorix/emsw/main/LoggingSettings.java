/*
 * Lets the user pick which event categories get logged, through eight checkboxes bound in onCreate
 * and the application's PreferenceStore. onStart reloads each box from its stored boolean whenever
 * the screen becomes visible. Saving rebuilds the LogHelper mask from the checked boxes, then
 * stores both the per-category booleans and the combined mask. The Done and Cancel menu items both
 * copy event.log to external storage and finish, while the back key saves without copying.
 */
package com.quanorix.emsw.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.gui.RightCheckBox;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This activity shows settings activity where user can change logging settings
 */
public class LoggingSettings extends Activity {

	/**
	 * Set in onCreate and null before that, which is why onStart checks each one.
	 */
	RightCheckBox myCheckboxAntivirus;
	RightCheckBox myCheckboxAntispam;
	RightCheckBox myCheckboxAntitheft;
	RightCheckBox myCheckboxActivation;
	RightCheckBox myCheckboxSecurityAudit;
	RightCheckBox myCheckboxUpdate;
	RightCheckBox myCheckboxPassword;
	RightCheckBox myCheckboxUninstall;

	/**
	 * Comes from EmsApplication.getSettings() in onCreate; onStart skips restoring while it is
	 * null.
	 */
	PreferenceStore mySettings;
	
	/**
	 * Save logging settings
	 */
	private void saveSettings() {
		LogHelper logHelper = LogHelper.getInstance();
		// Reset comes first so the mask reflects only the boxes checked now. Each value is a
		// distinct power of two, so each category owns one bit: with Antivirus and Update checked
		// the bits are 1 and 16, together 17.
		logHelper.reset();
		if(myCheckboxAntivirus.isChecked()) logHelper.addMask(1);
		if(myCheckboxAntispam.isChecked()) logHelper.addMask(2);
		if(myCheckboxAntitheft.isChecked()) logHelper.addMask(4);
		if(myCheckboxActivation.isChecked()) logHelper.addMask(32);
		if(myCheckboxSecurityAudit.isChecked()) logHelper.addMask(8);
		if(myCheckboxUpdate.isChecked()) logHelper.addMask(16);
		if(myCheckboxPassword.isChecked()) logHelper.addMask(64);
		if(myCheckboxUninstall.isChecked()) logHelper.addMask(128);
		
		// These booleans are what onStart reads back to restore the boxes; the mask alone is not
		// used for that.
		mySettings.putBoolean("Logging_Antivirus", myCheckboxAntivirus.isChecked());
		mySettings.putBoolean("Logging_Antispam", myCheckboxAntispam.isChecked());
		mySettings.putBoolean("Logging_Antitheft", myCheckboxAntitheft.isChecked());
		mySettings.putBoolean("Logging_Activation", myCheckboxActivation.isChecked());
		mySettings.putBoolean("Logging_SecurityAudit", myCheckboxSecurityAudit.isChecked());
		mySettings.putBoolean("Logging_Update", myCheckboxUpdate.isChecked());
		mySettings.putBoolean("Logging_Password", myCheckboxPassword.isChecked());
		mySettings.putBoolean("Logging_Uninstall", myCheckboxUninstall.isChecked());
		
		// Read back from LogHelper after all addMask calls, so the stored number matches the
		// helper's current state.
		mySettings.putInt("Logging_BITMASK", logHelper.getMask());
		
	}

	/**
	 * Finish this activity
	 * @param iSaveSettings true Settings will be saved, else no
	 */
	private void showPreviousActivity(boolean iSaveSettings) {
		if (iSaveSettings) {
			saveSettings();
		}
		// Runs for both Done and Cancel, and after any save.
		copyFile();
		LoggingSettings.this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or the request
		// fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.log_settings_layout);
		myCheckboxAntivirus = (RightCheckBox) findViewById(R.id.checkBoxAntivirus);
		myCheckboxAntispam = (RightCheckBox) findViewById(R.id.checkBoxAntispam);
		myCheckboxAntitheft = (RightCheckBox) findViewById(R.id.checkBoxAntitheft);
        myCheckboxActivation = (RightCheckBox) findViewById(R.id.checkBoxActivation);
        myCheckboxSecurityAudit = (RightCheckBox) findViewById(R.id.checkBoxSecurityAudit);
        myCheckboxUpdate = (RightCheckBox) findViewById(R.id.checkBoxUpdate);
        myCheckboxPassword = (RightCheckBox) findViewById(R.id.checkBoxPassword);
        myCheckboxUninstall = (RightCheckBox) findViewById(R.id.checkBoxUninstall);
        // Assumes the application object is an EmsApplication; any other class makes this cast
        // throw.
        mySettings = ((EmsApplication)getApplication()).getSettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater showMenu = new MenuInflater(this);
		// Reuses the update settings menu; only its Done and Cancel items are handled in
		// onOptionsItemSelected.
		showMenu.inflate(R.menu.update_settings_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves before the default back handling closes the screen, but skips copyFile.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Tlacitko zpet na zarizeni -> ulozim a zavru nastaveni
			saveSettings();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Update_Menu_Settings_Done:
			showPreviousActivity(true);
			break;

		case R.id.Update_Menu_Settings_Cancel:
			showPreviousActivity(false);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Keys never saved default to unchecked. Because this runs on every start, unsaved changes
		// are replaced by stored values after the activity is stopped and restarted.
		if (mySettings != null) {
			if (myCheckboxAntivirus != null) {
				myCheckboxAntivirus.setChecked(mySettings.getBoolean("Logging_Antivirus", false));
			}
			if (myCheckboxAntispam != null) {
				myCheckboxAntispam.setChecked(mySettings.getBoolean("Logging_Antispam", false));
			}
			if (myCheckboxAntitheft != null) {
				myCheckboxAntitheft.setChecked(mySettings.getBoolean("Logging_Antitheft", false));
			}
			if (myCheckboxActivation != null) {
				myCheckboxActivation.setChecked(mySettings.getBoolean("Logging_Activation", false));
			}
			if (myCheckboxSecurityAudit != null) {
				myCheckboxSecurityAudit.setChecked(mySettings.getBoolean("Logging_SecurityAudit", false));
			}
			if (myCheckboxUpdate != null) {
				myCheckboxUpdate.setChecked(mySettings.getBoolean("Logging_Update", false));
			}
			if (myCheckboxPassword != null) {
				myCheckboxPassword.setChecked(mySettings.getBoolean("Logging_Password", false));
			}
			if (myCheckboxUninstall != null) {
				myCheckboxUninstall.setChecked(mySettings.getBoolean("Logging_Uninstall", false));
			}
		}
	}
	
	/**
	 * Copy event file to sdcard
	 */
	private void copyFile () {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream (getFilesDir() + "/event.log");
            byte[] buf = new byte[1024];
            int len;
            // Append is false, so an existing Event.log is overwritten rather than extended.
            out = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/Event.log", false);
            // read returns -1 at end of stream, which ends the loop; a 3000-byte file is written
            // as chunks of 1024, 1024 and 952.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
		}
		catch (FileNotFoundException e) {
            if(LogFile.debugLogging) e.printStackTrace();
        }
        catch (IOException e) {
            if(LogFile.debugLogging) e.printStackTrace();
        }
        finally {
        	// Each stream is closed separately so a failure closing one still lets the other
        	// close.
        	if (in != null) {
        		try {
                    in.close();
                }
                catch (IOException e) {
                    if(LogFile.debugLogging) e.printStackTrace();
                }
        	}
        	if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    if(LogFile.debugLogging) e.printStackTrace();
                }
        	}
        }
	}
}
