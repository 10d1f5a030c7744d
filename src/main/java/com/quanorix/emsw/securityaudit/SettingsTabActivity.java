/*
 * Edits the security-audit settings on two tabs: general options and the list of audit items.
 * onCreate finds the controls and fills the item adapter from a new Auditor. Each onStart loads
 * the stored values into the controls. Choices are written back to the PreferenceStore only when
 * leaving through Back or the Done menu item; Cancel closes without saving. The period is saved
 * both as a spinner index and as a millisecond value, and the enabled items are folded into one
 * bitmask.
 */
package com.quanorix.emsw.securityaudit;

import android.app.TabActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.gui.RightCheckBox;
import com.quanorix.emsw.library.gui.RightSpinner;
import com.quanorix.emsw.securityaudit.audit.AuditItem;
import com.quanorix.emsw.securityaudit.audit.Auditor;

/**
 * Settings
 */
@SuppressWarnings("deprecation")
public class SettingsTabActivity extends TabActivity {
	Bundle myBundle;
	TabHost myTabHost;
	ListView myAuditOptionsListview;
	RightCheckBox myDoPeriodicaly;
    RightCheckBox myFixAutomatically;
    RightSpinner myPeriodInterval;
    RightSpinner myMaxStoredLogs;
	RightSpinner myDiskpaceTreshold;
	RightSpinner myBatteryTreshold;
	AuditItemAdapter myAuditItemAdapter;
	PreferenceStore mySettings;
	Auditor myAuditor;

	private void addTab(int labelId, int tabContentId) {

		// The tag is built from the label resource id, so each tab added with a different label
		// gets a different tag.
		TabHost.TabSpec spec = myTabHost.newTabSpec("tab" + labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);

		spec.setIndicator(tabIndicator);
		spec.setContent(tabContentId);
		myTabHost.addTab(spec);
	}
	
	/**
	 * calculates time period for the performing of periodical audit
	 * @param arraySelectedIndex
	 * @return calculated period
	 */
	private long calculatePeriodValue(final int arraySelectedIndex){
		// Maps the spinner index to milliseconds: index 2 gives 86,400,000 (one day) and index 4
		// gives 2,592,000,000 (30 days), which exceeds the int range and so needs the long
		// literal. An index outside 0 to 4 leaves -1. When periodic auditing is unchecked, the
		// result is -999 whatever the index.
		long period=-1;
		switch(arraySelectedIndex){
			case 0: //6 hours = 21600 sec, in ms
				period=21600000;
				break;
			case 1: //12 hours = 43200 sec, in ms
				period=43200000;
				break;
			case 2: //daily -> 1 day = 86400 sec, in ms
				period=86400000;
				break;
			case 3: //weekly
				period=604800000;
				break;
			case 4: //monthly
				period=2592000000L;
				break;
			default: 	
		}
		if (!myDoPeriodicaly.isChecked()){
			period=-999;
		}
		return period;
	}
	
	/**
	 * saves the settings if requested
	 */
	private boolean showPreviousActivity(boolean saveSetting) {
		// With saveSetting false nothing is written. It always returns true, so the Back handler
		// always finishes.
		if (saveSetting) {
			// The stored-log limit is position*10+10, so position 0 gives 10 and the default
			// position 1 gives 20.
			Native.LogSetStoredLogsCnt(LogConstants.logCategoryScan, myMaxStoredLogs.getSelectedItemPosition()*10+10);
			int auditMask = 0;
			// Masks of every enabled item are ORed together. For example, items with masks 0x1 and
			// 0x4 enabled give 0x5, and with none enabled the stored mask is 0.
			for (int i = 0; i < myAuditItemAdapter.getCount(); i++) {
				if (((AuditItem) myAuditItemAdapter.getItem(i)).isEnabled())
					auditMask |= ((AuditItem) myAuditItemAdapter.getItem(i)).getMask();
			}
			mySettings.putInt("SECAUDIT_MASK", auditMask);			
			mySettings.putBoolean("SECAUDIT_PERIODICAL_CHECK", myDoPeriodicaly.isChecked());
			mySettings.putBoolean("SECAUDIT_AUTOFIX", myFixAutomatically.isChecked());
			// The period is stored twice: as the index that onStart puts back into the spinner,
			// and as the derived millisecond value.
			mySettings.putInt("SECAUDIT_PERIOD_ARRAY_INDEX", this.myPeriodInterval.getSelectedItemPosition());
			mySettings.putLong("SECAUDIT_PERIOD_VALUE", this.calculatePeriodValue(myPeriodInterval.getSelectedItemPosition()));
			mySettings.putInt("SECAUDIT_DISKAPCE_TRESHOLD_INDEX", this.myDiskpaceTreshold.getSelectedItemPosition());
			mySettings.putInt("SECAUDIT_BATTERY_TRESHOLD_INDEX", this.myBatteryTreshold.getSelectedItemPosition());
			mySettings.putInt("SECAUDIT_MAX_STOREDLOGS_INDEX", this.myMaxStoredLogs.getSelectedItemPosition());
		}

		return true;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.securityaudit_settings_layout);	
			
			mySettings = ((EmsApplication) this.getApplication()).getSettings();			
			
			myAuditOptionsListview = (ListView) findViewById(R.id.listViewAuditOptions);
			myDoPeriodicaly = (RightCheckBox)this.findViewById(R.id.checkBoxDoAuditPeriodically);
			myFixAutomatically = (RightCheckBox)this.findViewById(R.id.checkBoxAutoFix);
			myPeriodInterval= (RightSpinner) this.findViewById(R.id.spinnerAuditPeriod);
			myDiskpaceTreshold = (RightSpinner) this.findViewById(R.id.spinnerDiskSpaceThreshold);
			myBatteryTreshold = (RightSpinner) this.findViewById(R.id.spinnerBatteryThreshold);
			myMaxStoredLogs = (RightSpinner) this.findViewById(R.id.spinnerMaxLogs);
			myAuditor = new Auditor((EmsApplication) getApplication());
			// The item adapter is built on every creation, also after recreation, since Done reads it.
			{
				myAuditor.initItems(mySettings, this.getApplication());
				myAuditItemAdapter = new AuditItemAdapter(this, R.layout.listview_audit_item);
				myAuditOptionsListview.setAdapter(myAuditItemAdapter);
				myAuditItemAdapter.addItems(myAuditor.getItems());
			}
			
			myAuditOptionsListview.setOnItemClickListener(new SettingsItemClickListener(this));
			
		    myTabHost = getTabHost();
		    addTab(R.string.SecurityAudit_SettingsTab_Main, R.id.mainSettingsLayout);
		    addTab(R.string.SecurityAudit_SettingsTab_AuditItems, R.id.itemsToAuditSettingsLayout);
		    myTabHost.setCurrentTab(0);
			
		} catch (Exception e) {
			Log.d("EMS_GUI", String.valueOf(e.getMessage()));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.securityaudit_settings_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showPreviousActivity(true))
				this.finish();

			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem maenuItem) {
		switch (maenuItem.getItemId()) {
		case R.id.SecurityAudit_Menu_Settings_Done:
			showPreviousActivity(true);
			this.finish();

			break;
		case R.id.SecurityAudit_Menu_Settings_Cancel:
			showPreviousActivity(false);
			this.finish();
			break;
		}

		return super.onOptionsItemSelected(maenuItem);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the view state into a private bundle on every pause so that onResume can put it
		// back.
		myBundle = new Bundle();
		this.onSaveInstanceState(myBundle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The bundle is restored once and then cleared. When onStart has reloaded stored values
		// first, this restore puts unsaved edits back on top of them.
		if (myBundle != null) {
			this.onRestoreInstanceState(myBundle);
			myBundle = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Defaults apply when a key was never saved: periodic on, autofix off, period index 2
		// (daily), both thresholds index 3, and max-logs index 1.
		myDoPeriodicaly.setChecked(mySettings.getBoolean("SECAUDIT_PERIODICAL_CHECK", true));
		myFixAutomatically.setChecked(mySettings.getBoolean("SECAUDIT_AUTOFIX", false));
		myPeriodInterval.setSelection(mySettings.getInt("SECAUDIT_PERIOD_ARRAY_INDEX", 2));
		myDiskpaceTreshold.setSelection(mySettings.getInt("SECAUDIT_DISKAPCE_TRESHOLD_INDEX", 3));
		myBatteryTreshold.setSelection(mySettings.getInt("SECAUDIT_BATTERY_TRESHOLD_INDEX", 3));
		myMaxStoredLogs.setSelection(mySettings.getInt("SECAUDIT_MAX_STOREDLOGS_INDEX", 1));
			
		if (myAuditItemAdapter!=null){
			// With no stored mask, 0x1FF sets the nine low bits. Items whose mask ANDed with it
			// gives zero or less are disabled. Other items keep their current state; they are not
			// enabled here.
			int auditMask= mySettings.getInt("SECAUDIT_MASK", 0x1FF);		
			for (int j = 0; j < myAuditItemAdapter.getCount(); j++) {			
				if ((((AuditItem)myAuditItemAdapter.getItem(j)).getMask() & auditMask) <=0 )
					((AuditItem)myAuditItemAdapter.getItem(j)).setEnabled(false);		
			}
			myAuditItemAdapter.notifyDataSetChanged();
		}
	}
}
