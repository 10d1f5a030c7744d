/*
 * Screen that edits one boolean preference, NOTIFICATION_SHOW_ICON, through a single checkbox.
 * onCreate binds the checkbox and the application's PreferenceStore. onStart loads the stored
 * value into the checkbox and shows it checked when nothing is saved yet. The value is written
 * back, and the ongoing notification refreshed, only on the Done menu item or the back key. Cancel
 * finishes without saving.
 */
package com.quanorix.emsw.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationStatusProvider;
import com.quanorix.emsw.library.OngoingNotification;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.gui.RightCheckBox;

public class NotifiSettings extends Activity {

    PreferenceStore mySettings;
    ActivationStatusProvider myLicenceState;
    RightCheckBox myCheckbox;

    /**
     * Saves the checkbox state and refreshes the ongoing notification to match. Despite the name
     * it does not navigate, so callers must finish the screen or let the back key do so.
     */
    private void showPreviousActivity() {
        mySettings.putBoolean("NOTIFICATION_SHOW_ICON", myCheckbox.isChecked());
        OngoingNotification.getInstance().refreshNotification(this, myCheckbox.isChecked());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showPreviousActivity();
        }
        // The default handling still runs after saving, so back closes the screen as usual.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.Update_Menu_Settings_Done:
                showPreviousActivity();
                finish();
                break;
            case R.id.Update_Menu_Settings_Cancel:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.update_settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notifi_settings_layout);

        myCheckbox = (RightCheckBox) findViewById(R.id.checkBoxNotifiEnabled);

        mySettings = ((EmsApplication) getApplication()).getSettings();
        myLicenceState = (EmsApplication) getApplication();
    }

    @Override
    public void onStart() {
        super.onStart();

        // If the settings store or the checkbox could not be obtained, the checkbox keeps its
        // layout default.
        if (mySettings != null) {
            if (myCheckbox != null) {
            	myCheckbox.setChecked(mySettings.getBoolean("NOTIFICATION_SHOW_ICON", true));
            }
        }
    }
}
