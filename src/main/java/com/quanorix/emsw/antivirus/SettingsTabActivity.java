/*
 * Tabbed settings screen for on-demand and on-access scanning. onCreate reads stored values into
 * fields via LoadSettings, then sets each check box and spinner from them, falling back to
 * defaults when a stored spinner position is out of range. Done and the Back key call
 * saveAndGetBack, which copies widget state into the fields, writes it through SaveSettings to the
 * PreferenceStore and to Native, recomputes the security status and finishes. Cancel calls getBack
 * instead. Spinner values are kept as 0-based positions, and file-type choices as a 4-bit mask.
 */
package com.quanorix.emsw.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.gui.NotificationTabActivity;
import com.quanorix.emsw.library.gui.RightCheckBox;
import com.quanorix.emsw.library.gui.RightSpinner;

public class SettingsTabActivity extends NotificationTabActivity {
	PreferenceStore mySettings;
	RightCheckBox chboxOdShowAlertDialog;
	RightCheckBox chboxOdScanAppz;
	RightCheckBox chboxOdHeuristics;
	RightCheckBox chboxOaShowAlertDialog;
	RightCheckBox chboxOaEnableRealTime;
	RightCheckBox	chboxOaScanSDCardOnMount;
	RightCheckBox chboxOaHeuristics;
	RightCheckBox chboxOaArchiveDeletion;
	RightCheckBox chboxOdArchiveDeletion;
	RightSpinner spOdArchiveNesting;
	RightSpinner spOdStoredLogs;
	RightSpinner spOdDefaultAction;
	RightSpinner spOaArchiveNesting;
	RightSpinner spOaDefaultAction;


	public boolean bOdShowAlertDialog;
	public boolean bOdScanAppz;
	public boolean bOdHeuristics;
	/**
	 * Spinner positions, not counts: SaveSettings sends archive nesting to Native as position plus
	 * one, and turns the stored-logs position into a log limit.
	 */
	int iOdArchiveNesting;
	int iOdStoredLogs;
	int iOdDefaultAction;
	/**
	 * Bit mask of file types: 0x01 myExtensionDex, 0x02 myExtensionSO, 0x04 myExtensionArchive,
	 * 0x08 myExtensionOthers; the default 7 sets the first three.
	 */
	int iOdExtensions;

	public boolean bOaEnableRealTime;
	public boolean bOaShowAlertDialog;
	public boolean bOaScanSDCardOnMount;
	public boolean bOaHeuristics;
	int iOaArchiveNesting;
	int iOaDefaultAction;

	TabHost myTabHost;

	RightCheckBox myExtensionsEnable;
	RightCheckBox myExtensionDex;
	RightCheckBox myExtensionSO;
	RightCheckBox myExtensionArchive;
	RightCheckBox myExtensionOthers;
	/**
	 * Mirrors myExtensionsEnable; when false, SaveSettings passes 0 to Native instead of the mask,
	 * but the mask is still stored.
	 */
	public boolean bExtensionsSensitive;

	/**
	 * Every key has a default used when it is absent; the ints are spinner positions or the
	 * extensions mask, and positions are range-checked only later, in onCreate.
	 */
	private void LoadSettings() {
		bOdShowAlertDialog	= mySettings.getBoolean("AntivirusOdShowAlertDialog",true);
		bOdScanAppz	= mySettings.getBoolean("AntivirusOdApplicationScan", true);
		bOdHeuristics	= mySettings.getBoolean("AntivirusOdHeuristics",		true);
		iOdArchiveNesting = mySettings.getInt("AntivirusOdArchiveNesting",		3);
		iOdStoredLogs		= mySettings.getInt("AntivirusOdStoredLogs",		1);
		iOdDefaultAction	= mySettings.getInt("AntivirusOdDefaultAction",		2);
		bExtensionsSensitive = mySettings.getBoolean("AntivirusOdExtensionsSensitive", true);
		iOdExtensions	= mySettings.getInt("AntivirusOdExtensions",		7);

		bOaEnableRealTime = mySettings.getBoolean("AntivirusOaEnable", true);
		bOaShowAlertDialog	= mySettings.getBoolean("AntivirusOaShowAlertDialog",true);
		bOaScanSDCardOnMount	= mySettings.getBoolean("AntivirusOaSDCardScan", false);
		bOaHeuristics	= mySettings.getBoolean("AntivirusOaHeuristics",		true);
		iOaArchiveNesting = mySettings.getInt("AntivirusOaArchiveNesting",		3);
		iOaDefaultAction	= mySettings.getInt("AntivirusOaDefaultAction",		2);
	}

	private void SaveSettings() {
		mySettings.putBoolean("AntivirusOdShowAlertDialog",bOdShowAlertDialog);
		mySettings.putBoolean("AntivirusOdApplicationScan",	bOdScanAppz);
		mySettings.putBoolean("AntivirusOdHeuristics",		bOdHeuristics);
		mySettings.putInt("AntivirusOdArchiveNesting",		iOdArchiveNesting);
		mySettings.putInt("AntivirusOdStoredLogs",			iOdStoredLogs);
		mySettings.putInt("AntivirusOdDefaultAction",		iOdDefaultAction);

		Native.ODSettings odSettings = new Native.ODSettings();
		odSettings.iHeuristics = bOdHeuristics ? 1 : 0;
		// Spinner positions are 0-based, so native nesting is one higher: the default position 3
		// sends 4.
		odSettings.iArchiveNesting = iOdArchiveNesting + 1;
		Native.ScanSetOd(odSettings);
		// Building the mask also refreshes bExtensionsSensitive from the master check box, which
		// the next line tests.
		iOdExtensions = setExtensionsValue();
		if (bExtensionsSensitive) {
			Native.ScanSetExtensions(iOdExtensions);
		}
		else {
			Native.ScanSetExtensions(0);
		}
		mySettings.putBoolean("AntivirusOdExtensionsSensitive", bExtensionsSensitive);
		mySettings.putInt("AntivirusOdExtensions",		iOdExtensions);

		mySettings.putBoolean("AntivirusOaEnable", bOaEnableRealTime);
		mySettings.putBoolean("AntivirusOaShowAlertDialog",	bOaShowAlertDialog);
		// This key is written from the check box directly rather than from bOaScanSDCardOnMount;
		// after saveAndGetBack both hold the same value.
		mySettings.putBoolean("AntivirusOaSDCardScan",		chboxOaScanSDCardOnMount.isChecked());
		mySettings.putBoolean("AntivirusOaHeuristics",		bOaHeuristics);
		mySettings.putInt("AntivirusOaArchiveNesting",		iOaArchiveNesting);
		mySettings.putInt("AntivirusOaDefaultAction",		iOaDefaultAction);

		Native.OASettings oaSettings = new Native.OASettings();
		oaSettings.iHeuristics = bOaHeuristics ? 1 : 0;
		oaSettings.iArchiveNesting = iOaArchiveNesting + 1;
		Native.ScanSetOa(oaSettings);

		// The limit is read back from the store just written: position 0 gives 10, position 1
		// gives 20, position n gives n*10+10.
		Native.LogSetStoredLogsCnt(LogConstants.logCategoryFile, (mySettings.getInt("AntivirusOdStoredLogs", 1) * 10) + 10);
	}

	private void getBack()
	{
		// Cancel reloads the fields from the store, discarding unsaved changes, and opens
		// AntivirusActivity. This activity is finished here.
		LoadSettings();
		SecurityStatusChecker.getInstance((EmsApplication)getApplication()).computeStatus();
		Intent activity = new Intent(SettingsTabActivity.this, AntivirusActivity.class);
		startActivity(activity);
		finish();
	}

	/**
	 * Sets the master box to pIndex and, when pIndex is false, disables the four type boxes. Type
	 * boxes are only checked here, never unchecked, so a clear bit leaves a box as the layout set
	 * it; with the default mask 7, myExtensionOthers keeps its layout state.
	 */
	private void readExtensionValue(int pExtensions, boolean pIndex) {
		if (pIndex==false) {
			myExtensionDex.setEnabled(false);
			myExtensionSO.setEnabled(false);
			myExtensionArchive.setEnabled(false);
			myExtensionOthers.setEnabled(false);
		}
		myExtensionsEnable.setChecked(pIndex);
		if ((pExtensions&0x01)==0x01) myExtensionDex.setChecked(true);
		if ((pExtensions&0x02)==0x02) myExtensionSO.setChecked(true);
		if ((pExtensions&0x04)==0x04) myExtensionArchive.setChecked(true);
		if ((pExtensions&0x08)==0x08) myExtensionOthers.setChecked(true);

	}

	/**
	 * Unlike readExtensionValue, sets every type box both ways so the boxes match the mask
	 * exactly: 0x05 checks myExtensionDex and myExtensionArchive and unchecks the other two.
	 */
	final void readExtensions(int pExtensions) {
		if ((pExtensions&0x01)==0x01) {
			myExtensionDex.setChecked(true);
		}
		else {
			myExtensionDex.setChecked(false);
		}
		if ((pExtensions&0x02)==0x02) {
			myExtensionSO.setChecked(true);
		}
		else {
			myExtensionSO.setChecked(false);
		}
		if ((pExtensions&0x04)==0x04) {
			myExtensionArchive.setChecked(true);
		}
		else {
			myExtensionArchive.setChecked(false);
		}
		if ((pExtensions&0x08)==0x08) {
			myExtensionOthers.setChecked(true);
		}
		else {
			myExtensionOthers.setChecked(false);
		}
	}

	private void saveAndGetBack() {

		// Widgets are copied into the fields first because SaveSettings writes from the fields,
		// apart from the SD-card box and the extension boxes, which it reads directly.
		bOdShowAlertDialog  = chboxOdShowAlertDialog.isChecked();
		bOdScanAppz			= chboxOdScanAppz.isChecked();
		bOdHeuristics		= chboxOdHeuristics.isChecked();
		iOdArchiveNesting	= spOdArchiveNesting.getSelectedItemPosition();
		iOdStoredLogs		= spOdStoredLogs.getSelectedItemPosition();
		iOdDefaultAction	= spOdDefaultAction.getSelectedItemPosition();

		bOaEnableRealTime	= chboxOaEnableRealTime.isChecked();
		// The checker gets the new real-time state before the settings are saved and before
		// computeStatus runs.
		SecurityStatusChecker.getInstance((EmsApplication) getApplication())
			.setAntivirusOaEnabled(bOaEnableRealTime);
		
		bOaShowAlertDialog  			= chboxOaShowAlertDialog.isChecked();
		bOaScanSDCardOnMount	= chboxOaScanSDCardOnMount.isChecked();
		bOaHeuristics		    = chboxOaHeuristics.isChecked();
		iOaArchiveNesting	    = spOaArchiveNesting.getSelectedItemPosition();
		iOaDefaultAction	    = spOaDefaultAction.getSelectedItemPosition();
		
		SaveSettings();
		SecurityStatusChecker.getInstance((EmsApplication)getApplication()).computeStatus();
		// Unlike getBack, no activity is started here; finish alone ends the screen.
		finish();

	}

	/**
	 * Builds the mask from the four type boxes without touching bExtensionsSensitive. The else
	 * branches clear bits that start at 0, so the result equals what setExtensionsValue computes:
	 * myExtensionDex and myExtensionOthers checked give 0x09.
	 */
	final int setExtensions() {
		int iExtValue = 0;
		if(myExtensionDex.isChecked()==true) iExtValue |= 0x01;
			else iExtValue=iExtValue & (~0x01);
		if(myExtensionSO.isChecked()==true) iExtValue |= 0x02;
			else iExtValue=iExtValue & (~0x02);
		if(myExtensionArchive.isChecked()==true) iExtValue |= 0x04;
			else iExtValue=iExtValue & (~0x04);
		if(myExtensionOthers.isChecked()==true) iExtValue |= 0x08;
			else iExtValue=iExtValue & (~0x08);
		return iExtValue;
	}

	/**
	 * Also stores the master box state in bExtensionsSensitive, which SaveSettings tests right
	 * after calling this.
	 */
	private int setExtensionsValue() {
		int iExtValue = 0;
		bExtensionsSensitive = myExtensionsEnable.isChecked();
		if (myExtensionDex.isChecked()==true) iExtValue |= 0x01;
		if (myExtensionSO.isChecked()==true) iExtValue |= 0x02;
		if (myExtensionArchive.isChecked()==true) iExtValue |= 0x04;
		if (myExtensionOthers.isChecked()==true) iExtValue |= 0x08;
		return iExtValue;
	}

	private void addTab(int nameId, int contentId) {
		TabHost.TabSpec tsa = myTabHost.newTabSpec("tab"+nameId);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(nameId);

		tsa.setIndicator(tabIndicator);
		tsa.setContent(contentId);
		myTabHost.addTab(tsa);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.antivirus_settings_layout);

		mySettings = ((EmsApplication) getApplication()).getSettings();
		LoadSettings();

		myTabHost = getTabHost();
		addTab(R.string.Antivirus_SettingsTab_Main,		R.id.mainSettingsLayout);
		addTab(R.string.Antivirus_SettingsTab_Extensions, R.id.extensionsSettingsLayout);
		addTab(R.string.Antivirus_SettingsTab_OnAccess,	R.id.onAccessSettingsLayout);
		// TAB_INDEX picks the first tab shown, counted in the order added (0 main, 1 extensions, 2
		// on-access); without the extra, tab 0 is shown.
		int tabIndex = getIntent().getIntExtra("TAB_INDEX", 0);
		myTabHost.setCurrentTab(tabIndex);
		chboxOdShowAlertDialog =
			(RightCheckBox)findViewById(R.id.checkBoxOdShowAlertDialog);
		chboxOdShowAlertDialog.setChecked(bOdShowAlertDialog);
		chboxOdScanAppz =
			(RightCheckBox)findViewById(R.id.checkBoxOdApplicationScan);
		chboxOdScanAppz.setChecked(bOdScanAppz);
		chboxOdHeuristics =
			(RightCheckBox)findViewById(R.id.checkBoxOdHeuristics);
		chboxOdHeuristics.setChecked(bOdHeuristics);

		chboxOaEnableRealTime =
			(RightCheckBox)findViewById(R.id.checkBoxEnableOnAccess);
		chboxOaEnableRealTime.	setChecked(bOaEnableRealTime);
		chboxOaShowAlertDialog =
			(RightCheckBox)findViewById(R.id.checkBoxOnAccessShowAlertDialog);
		chboxOaShowAlertDialog.setChecked(bOaShowAlertDialog);
		chboxOaScanSDCardOnMount =
			(RightCheckBox)findViewById(R.id.checkBoxOnAccessSDCardScan);
		chboxOaScanSDCardOnMount.setChecked(bOaScanSDCardOnMount);
		chboxOaHeuristics =
			(RightCheckBox)findViewById(R.id.checkBoxOnAccessHeuristics);
		chboxOaHeuristics.setChecked(bOaHeuristics);
		myExtensionsEnable = (RightCheckBox)findViewById(R.id.checkBoxExtensionsEnable);
		myExtensionDex = (RightCheckBox)findViewById(R.id.checkBoxExtensionDex);
		myExtensionSO = (RightCheckBox)findViewById(R.id.checkBoxExtensionSO);
		myExtensionArchive = (RightCheckBox)findViewById(R.id.checkBoxExtensionArchives);
		myExtensionOthers = (RightCheckBox)findViewById(R.id.checkBoxExtensionOthers);

		spOdArchiveNesting =
			(RightSpinner)findViewById(R.id.spinnerArchiveNesting);
		// A stored position is used only if it lies within the spinner's item count; otherwise the
		// default is selected and written back to the field so a later save stores a valid value.
		// A stored 7 with five items selects 3.
		if ((spOdArchiveNesting.getCount()>iOdArchiveNesting)&&
			(iOdArchiveNesting>=0)) {
			spOdArchiveNesting.setSelection(iOdArchiveNesting);
		}
		else {
			spOdArchiveNesting.setSelection(3);
			iOdArchiveNesting=3;
		}
		spOdStoredLogs =
			(RightSpinner)findViewById(R.id.spinnerStoredLogs);
		if ((spOdStoredLogs.getCount()>iOdStoredLogs)&&
			(iOdStoredLogs>=0)) {
			spOdStoredLogs.setSelection(iOdStoredLogs);
		}
		else {
			spOdStoredLogs.setSelection(1);
			iOdStoredLogs=1;
		}
		spOdDefaultAction =
			(RightSpinner)findViewById(R.id.spinnerDefaultAction);
		if ((spOdDefaultAction.getCount()>iOdDefaultAction)&&
			(iOdDefaultAction>=0)) {
			spOdDefaultAction.setSelection(iOdDefaultAction);
		}
		else {
			spOdDefaultAction.setSelection(2);
			iOdDefaultAction=2;
		}

		spOaArchiveNesting =
			(RightSpinner)findViewById(R.id.spinnerOnAccessArchiveNesting);
		if ((spOaArchiveNesting.getCount()>iOaArchiveNesting)&&
			(iOaArchiveNesting>=0)) {
			spOaArchiveNesting.setSelection(iOaArchiveNesting);
		}
		else {
			spOaArchiveNesting.setSelection(3);
			iOaArchiveNesting=3;
		}
		spOaDefaultAction =
			(RightSpinner)findViewById(R.id.spinnerOnAccessDefaultAction);
		if ((spOaDefaultAction.getCount()>iOaDefaultAction)&&
			(iOaDefaultAction>=0)) {
			spOaDefaultAction.setSelection(iOaDefaultAction);
		}
		else {
			spOaDefaultAction.setSelection(2);
			iOaDefaultAction=2;
		}

		myExtensionsEnable.setListener(new ExtensionsEnableClickListener(this));
		// Runs last, after all five extension boxes have been found, since it touches each of
		// them.
		readExtensionValue(iOdExtensions, bExtensionsSensitive);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=new MenuInflater(this);
		inflater.inflate(R.menu.antivirus_settings_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		// Done saves and finishes; Cancel reloads the stored values and opens AntivirusActivity;
		// any other id only reaches the superclass.
		case R.id.Antivirus_Menu_Settings_Done:
			saveAndGetBack();
			break;
		case R.id.Antivirus_Menu_Settings_Cancel:
			getBack();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back saves rather than discards, like Done; false is returned for every key, and the
	    // superclass is not called.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	saveAndGetBack();
	    }
	    return false;
	}
	
}
