/*
 * Screen for setting the app password, its reminder phrase and which protection modules require
 * it, split into a main tab and an options tab. onStart loads the current state from
 * PasswordManager into the widgets, and the small listener classes call back into this activity
 * through its package-visible fields. Apply, the Done menu item and the Back key all go through
 * storeSettings, which validates the fields, writes password, phrase and module flags to
 * PasswordManager and then lets the screen close; Cancel closes without saving. On SDK 8 and
 * newer, checking uninstall protection can hand over to the device admin activity.
 */
package com.quanorix.emsw.password;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.AddDeviceAdminActivity;
import com.quanorix.emsw.antitheft.receiver.AdminReceiver;
import com.quanorix.emsw.library.PasswordManagerUninitializedException;
import com.quanorix.emsw.library.ProtectionModule;
import com.quanorix.emsw.library.gui.RightCheckBox;
import com.quanorix.emsw.library.PasswordManager;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.PreferenceStore;

public class PasswordTabActivity extends TabActivity {


	private static final String LOCAL_TAG = "PasswordTabActivity";
	EditText editTextPasswordCheck;
	EditText editTextPassword;
	EditText editTextReminderPhrase;
	Button myButtonApply;
	Button myButtonNext;
	RightCheckBox checkBoxAntivirus;
	RightCheckBox checkBoxAntispam;
	RightCheckBox checkBoxAntitheft;
	RightCheckBox checkBoxSecurityAudit;
	RightCheckBox checkBoxDevAdmin;
	PreferenceStore mySettings;
	/**
	 * Both flags are reset to false at the end of onStart; storeSettings writes the phrase or the
	 * password only while the matching flag is true.
	 */
	boolean myReminderPhraseChanged;
	boolean myPasswordChanged;
	View lastSeparator;
	/**
	 * Assigned only on SDK 8 or newer and otherwise stays null; storeSettings reads it only under
	 * the same SDK check.
	 */
	private DevicePolicyManager myDevicePolicyMgr;
	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; the module check boxes
	 * use literal keys instead.
	 */
	private static String PASSWORD_KEY = "FIRST_PASSWORD_ISSET";
	private static String PASSWORD_RETYPE_KEY = "SECOND_PASSWORD_ISSET";
	private static String REMINDERPHRASE_KEY = "REMINDER_PHRASE_ISSET";
	private static String ACTUAL_SELECTED_TAB_KEY = "ACTUAL_SELECTED_TAB";
	/**
	 * Placeholder put in the password field when a password already exists, so the stored password
	 * itself is never shown in the field.
	 */
	private static String FAKE_PASSWORD = "AAAAAAAA";
	/**
	 * Cleared by PasswordFieldClickListener on the first click into the password field, which
	 * empties the placeholder once.
	 */
	boolean myIsFirstTime = true;

	/**
	 * Package-visible so NextTabListener can switch tabs; index 0 is the main tab and 1 the
	 * options tab, in the order onCreate adds them.
	 */
	TabHost myTabHost;

	/**
	 * Builds a tab tagged "tab" plus the label resource id, with a custom indicator showing the
	 * label and a layout already inside the content view as its page. Any exception is logged and
	 * that tab is skipped, which would shift the indexes of later tabs.
	 */
	private void addTab(int labelId, int tabContentId) {
		try {
			TabHost.TabSpec tabSpec = myTabHost.newTabSpec("tab" + labelId);
			LayoutInflater inflater = LayoutInflater.from(this);
			// Passing the tab widget as parent with attach false gives the indicator its layout
			// parameters without adding it; the tab host attaches it when the tab is added.
			View tab = inflater.inflate(R.layout.tab_indicator,
					getTabWidget(), false);
			TextView title = (TextView) tab.findViewById(R.id.title);
			title.setText(labelId);
			tabSpec.setIndicator(tab);
			tabSpec.setContent(tabContentId);

			myTabHost.addTab(tabSpec);
		} catch (Exception ex) {

			Log.e("----PASSWORD TAB ACTIVITY----", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
		}

	}

	/**
	 * Shows an alert whose single OK button only dismisses it, so the user stays on this screen.
	 */
	private void showPasswordDialog(int titleId, int messageId) {
		 new AlertDialog.Builder(this)
         .setMessage(messageId)
         .setTitle(titleId)
         .setNeutralButton(R.string.Button_Ok, new DismissDialogListener(this))
         .show();
	}

	

	/**
	 * With saveData false the screen closes unconditionally; with true it closes only when
	 * storeSettings returns true, so a failed check leaves it open behind the error dialog.
	 */
	final void showPreviousActivity(boolean saveData) {
		if (!saveData || storeSettings()) {
			finish();
		}
	}

	/**
	 * Validates the form and writes it to PasswordManager, returning true when the screen may
	 * close and false after showing an error dialog. A PasswordManagerUninitializedException
	 * outside the password step is rethrown as a RuntimeException.
	 */
	private boolean storeSettings() {
		try {
			// A blank password after trimming is refused while any of the five module boxes is
			// checked; with all boxes unchecked it falls through and may clear the password below.
			if ((editTextPassword.getText().toString().trim().length() < 1)
					&& (checkBoxAntivirus.isChecked() || checkBoxAntispam
							.isChecked() || checkBoxAntitheft.isChecked()
							|| checkBoxSecurityAudit.isChecked() || checkBoxDevAdmin
							.isChecked())) {
				showPasswordDialog(R.string.Password_EmptyPassword_Dialog_Title,
										 R.string.Password_EmptyPassword_Dialog_Text);
				return false;
			} else {
				// Only an edited password is compared with the retype field, both trimmed, so "abc
				// " and "abc" match. An unchanged field still holds the placeholder and is never
				// compared or stored.
				if (myPasswordChanged) {
					if (!editTextPassword.getText().toString().trim().equals(
							editTextPasswordCheck.getText().toString()
									.trim())) {
						showPasswordDialog(
								R.string.Password_NotMatchPassword_Dialog_Title,
								R.string.Password_NotMatchPassword_Dialog_Text);
						return false;
					}
				}

				// The phrase is written before the password step, so it is already stored even if
				// setting the password then fails and false is returned.
				if (myReminderPhraseChanged) {
					PasswordManager.getInstance(this).setReminderPhrase(
							editTextReminderPhrase.getText().toString());
				}

				try {

					if (myPasswordChanged) {
						// Both fields blank removes the password; otherwise the trimmed password
						// is set. Any exception here shows the wrong-password dialog and returns
						// false before the module flags are written.
						if (editTextPassword.getText().toString().trim()
								.length() == 0
								&& editTextPasswordCheck.getText().toString()
										.trim().length() == 0) {
							PasswordManager.getInstance(this).clearPassword();
						} else {
							PasswordManager.getInstance(this).setPassword(
									editTextPassword.getText().toString()
											.trim());
						}

					}
				} catch (Exception ex) {
					showPasswordDialog(
							R.string.Password_WrongPassword_Dialog_Title,
							R.string.Password_WrongPassword_Dialog_Text);

					Log.d("EMS_PASSWORD" + LOCAL_TAG, String.valueOf(ex.getMessage()));
					return false;
				}

				// Each module flag mirrors its check box and save() persists them together.
				PasswordManager.getInstance(this).setProtected(
						ProtectionModule.Antispam,
						checkBoxAntispam.isChecked());
				PasswordManager.getInstance(this).setProtected(
						ProtectionModule.Antitheft,
						checkBoxAntitheft.isChecked());
				PasswordManager.getInstance(this).setProtected(
						ProtectionModule.Antivirus,
						checkBoxAntivirus.isChecked());
				PasswordManager.getInstance(this).setProtected(
						ProtectionModule.SecurityAudit,
						checkBoxSecurityAudit.isChecked());
				PasswordManager.getInstance(this).setProtected(
						ProtectionModule.UninstallProtection,
						checkBoxDevAdmin.isChecked());
				PasswordManager.getInstance(this).save();
				// Device admin handling needs SDK 8, the same condition that set myDevicePolicyMgr
				// in onCreate.
				if (Tools.isSdkAtLeast8()) {
					boolean isAdminActive = myDevicePolicyMgr
							.isAdminActive(new ComponentName(this,
									AdminReceiver.class));
					// Uninstall protection checked but this app not yet an active admin: a flag is
					// stored in the app settings, the admin activity is started and this screen
					// finishes, and the method still returns true.
					if (checkBoxDevAdmin.isChecked() && !isAdminActive) {
						mySettings.putBoolean("DEVICEADMIN_DOLOCK",
								true);
						Intent intentOptimise = new Intent(
								getApplicationContext(),
								AddDeviceAdminActivity.class);
						startActivity(intentOptimise);
						finish();
					} else if (checkBoxDevAdmin.isChecked() && isAdminActive) {
						try {
							PasswordManager.getInstance(this).setProtected(
									ProtectionModule.UninstallProtection, true);
						} catch (PasswordManagerUninitializedException e) {
							e.printStackTrace();
						}
					} else if (!checkBoxDevAdmin.isChecked()) {
						try {
							PasswordManager.getInstance(this).setProtected(
									ProtectionModule.UninstallProtection, false);
						} catch (PasswordManagerUninitializedException e) {
							e.printStackTrace();
						}
					}
				}
				// Reached only after every check passed: the antitheft service is started and the
				// security status is recomputed before reporting success.
				Tools.startAntitheftService(this);

				SecurityStatusChecker.getInstance(
						(EmsApplication) this.getApplication()).computeStatus();
				return true;
			}
		} catch (PasswordManagerUninitializedException e) {
			Log.d("EMS_ANTITHEFT" + LOCAL_TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
			throw new RuntimeException(
					"Cannot continue running application without a proper PasswordManager");
		}

	}

	/**
	 * requestWindowFeature must run before setContentView, as Android requires. Any exception
	 * during setup is only logged, which can leave later widget fields null for the other methods.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.password_layout);
			mySettings = ((EmsApplication) this.getApplication())
					.getSettings();
			myTabHost = getTabHost();
			// The order of these two calls fixes tab indexes 0 and 1, which NextTabListener and
			// the saved tab index rely on.
			addTab(R.string.Password_MainTab_Name,
					R.id.passwordSettingsLayout);
			addTab(R.string.Password_OptionsTab_Name,
					R.id.passwordOptionsSettingsLayout);
			if (Tools.isSdkAtLeast8()) {
				myDevicePolicyMgr = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			}
			myTabHost.setCurrentTab(0);
			myPasswordChanged = false;
			myReminderPhraseChanged = false;

			checkBoxAntivirus = (RightCheckBox) findViewById(R.id.checkBoxPasswAntivirus);
			checkBoxAntispam = (RightCheckBox) findViewById(R.id.checkBoxPasswAntispam);
			checkBoxAntitheft = (RightCheckBox) findViewById(R.id.checkBoxPasswAntitheft);
			checkBoxSecurityAudit = (RightCheckBox) findViewById(R.id.checkBoxPasswSecurityAudit);
			checkBoxDevAdmin = (RightCheckBox) findViewById(R.id.checkBoxShowNotification);
			editTextReminderPhrase = (EditText) findViewById(R.id.edittextReminderPhrase);
			editTextPasswordCheck = (EditText) findViewById(R.id.edittextPasswordRetype);
			editTextPassword = (EditText) findViewById(R.id.edittextPassword);

			myButtonApply = (Button) findViewById(R.id.buttonApply);
			myButtonNext = (Button) findViewById(R.id.buttonNext);

			// All four focus directions from the password field lead to the retype field.
			editTextPassword.setNextFocusDownId(R.id.edittextPasswordRetype);
			editTextPassword.setNextFocusLeftId(R.id.edittextPasswordRetype);
			editTextPassword.setNextFocusRightId(R.id.edittextPasswordRetype);
			editTextPassword.setNextFocusUpId(R.id.edittextPasswordRetype);
			lastSeparator = findViewById(R.id.lastSeparator);
			myButtonNext.setOnClickListener(new NextTabListener(this));

			myButtonApply.setOnClickListener(new ApplyListener(this));

			editTextPassword.addTextChangedListener(new PasswordTextWatcher(
					this));
			editTextPassword.setOnClickListener(new PasswordFieldClickListener(
					this));
			editTextReminderPhrase
					.addTextChangedListener(new ReminderPhraseWatcher(this));

			// On SDK 8 and newer the uninstall box and its separator are shown and Antispam is
			// pre-checked, though onStart then sets every box from PasswordManager.
			if (Tools.isSdkAtLeast8()) {
				checkBoxDevAdmin.setVisibility(View.VISIBLE);
				checkBoxAntispam.setChecked(true);
				lastSeparator.setVisibility(View.VISIBLE);

			} else {
				checkBoxDevAdmin.setVisibility(View.GONE);
				lastSeparator.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.d("EMS_GUI", String.valueOf(e.getMessage()));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the Done and Cancel items handled in onOptionsItemSelected.
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.password_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Back always consumes the key by returning true, closing the screen only when storeSettings
	 * succeeds, so a failed check keeps the user here. Other keys are reported unhandled without
	 * calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (storeSettings()) {
				finish();
			}

			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Done saves and then closes, Cancel closes without saving; other items go only to super.
		switch (item.getItemId()) {
		case R.id.Password_Menu_Done:
			showPreviousActivity(true);
			break;
		case R.id.Password_Menu_Cancel:
			showPreviousActivity(false);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Android calls this after onStart, so the saved box states, texts and tab replace what
	 * onStart loaded from PasswordManager. Absent keys make getBoolean and getInt return false and
	 * 0.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		try {
			super.onRestoreInstanceState(savedInstanceState);
			if (savedInstanceState != null) {
				checkBoxAntivirus.setChecked(savedInstanceState
						.getBoolean("PASSWORD_ANTIVIRUS_ISSET"));
				checkBoxAntispam.setChecked(savedInstanceState
						.getBoolean("PASSWORD_ANTISPAM_ISSET"));
				checkBoxAntitheft.setChecked(savedInstanceState
						.getBoolean("PASSWORD_ANTITHEFT_ISSET"));
				checkBoxSecurityAudit.setChecked(savedInstanceState
						.getBoolean("PASSWORD_SECURITYAUTI_ISSET"));
				checkBoxDevAdmin.setChecked(savedInstanceState
						.getBoolean("UNINSTALL_PASSWORD"));
				editTextPassword.setText(savedInstanceState
						.getString(PASSWORD_KEY));
				editTextPasswordCheck.setText(savedInstanceState
						.getString(PASSWORD_RETYPE_KEY));
				editTextReminderPhrase.setText(savedInstanceState
						.getString(REMINDERPHRASE_KEY));
				myTabHost.setCurrentTab(savedInstanceState
						.getInt(ACTUAL_SELECTED_TAB_KEY));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores each box, the three field texts and the current tab under the keys read back in
	 * onRestoreInstanceState, then lets super save view state; errors are only printed.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			outState.putBoolean("PASSWORD_ANTIVIRUS_ISSET", checkBoxAntivirus
					.isChecked());
			outState.putBoolean("PASSWORD_ANTISPAM_ISSET", checkBoxAntispam
					.isChecked());
			outState.putBoolean("PASSWORD_ANTITHEFT_ISSET", checkBoxAntitheft
					.isChecked());
			outState.putBoolean("PASSWORD_SECURITYAUTI_ISSET",
					checkBoxSecurityAudit.isChecked());
			outState.putBoolean("UNINSTALL_PASSWORD",
					checkBoxDevAdmin.isChecked());

			outState.putString(PASSWORD_KEY, editTextPassword.getText()
					.toString());
			outState.putString(PASSWORD_RETYPE_KEY, editTextPasswordCheck
					.getText().toString());
			outState.putString(REMINDERPHRASE_KEY, editTextReminderPhrase
					.getText().toString());
			outState.putInt(ACTUAL_SELECTED_TAB_KEY, myTabHost
					.getCurrentTab());

			super.onSaveInstanceState(outState);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on every start, including a return from another activity, and reloads all boxes and the
	 * phrase from PasswordManager, overwriting unsaved box states.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {

			checkBoxAntivirus.setChecked(PasswordManager.getInstance(this)
					.isProtected(ProtectionModule.Antivirus));
			checkBoxAntispam.setChecked(PasswordManager.getInstance(this)
					.isProtected(ProtectionModule.Antispam));
			checkBoxAntitheft.setChecked(PasswordManager.getInstance(this)
					.isProtected(ProtectionModule.Antitheft));
			checkBoxSecurityAudit.setChecked(PasswordManager.getInstance(
					this).isProtected(ProtectionModule.SecurityAudit));
			checkBoxDevAdmin.setChecked(PasswordManager.getInstance(this)
					.isProtected(ProtectionModule.UninstallProtection));
			if (PasswordManager.getInstance(this).getReminderPhrase() != null) {
				editTextReminderPhrase.setText(PasswordManager.getInstance(
						this).getReminderPhrase());
			}
			// With a password already set the field shows the placeholder and the Apply and Next
			// buttons are hidden, leaving the menu and the Back key to save.
			if (PasswordManager.getInstance(this).hasPassword()) {
				editTextPassword.setText(FAKE_PASSWORD);
				myButtonApply.setVisibility(View.GONE);
				myButtonNext.setVisibility(View.GONE);
			}
			// The setText calls above notify the text watchers added in onCreate, so both flags
			// are cleared after the fields are filled and loaded values count as unchanged.
			myPasswordChanged = false;
			myReminderPhraseChanged = false;

		} catch (PasswordManagerUninitializedException e) {
			Log.d("EMS_ANTITHEFT" + LOCAL_TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
			throw new RuntimeException(
					"Cannot continue running application without a proper PasswordManager");
		}
	}
}
