package com.quanorix.emsw.update;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.gui.RightSpinner;

public class SettingsActivity extends Activity {
	
	RightSpinner myUpdatePeriod;
	PreferenceStore mySettings;
	boolean myPasswordChanged;
	
	/**
	 * Converts the position of the item chosen in the spinner to the autoupdate period in milliseconds.
	 * @param updatePeriod position of the chosen item
	 * @return autoupdate period, -999 for position 5, -1 for an unknown position
	 */
	private long setValue (int updatePeriod)
	{
		long value;
		switch (updatePeriod)
		{
		case 0:
			value = AlarmManager.INTERVAL_DAY;
			break;
		case 1:
			// Every period is a multiple of INTERVAL_DAY, a long. For example, position 4 gives 30
			// × 86,400,000 = 2,592,000,000 ms, which is too large for an int.
			value = AlarmManager.INTERVAL_DAY * 3;
			break;
		case 2:
			value = AlarmManager.INTERVAL_DAY * 7;
			break;
		case 3:
			value = AlarmManager.INTERVAL_DAY * 14;
			break;
		case 4:
			value = AlarmManager.INTERVAL_DAY * 30;
			break;
		case 5:
			value = -999;
			break;
		default:
			value = -1;
		}
		
		return value;
	}
	
	private void showPreviousActivity(boolean saveSettings)
	{
			if (saveSettings)
			{
				// The position is stored so onStart can restore the spinner. The derived interval
				// is stored beside it.
				mySettings.putInt("EMS_AUTOUPDATE_PERIOD", myUpdatePeriod.getSelectedItemPosition());
				mySettings.putLong("EMS_AUTOUPDATE_PERIOD_VALUE", setValue(myUpdatePeriod.getSelectedItemPosition()));
				EmsApplication app = (EmsApplication) getApplication();
				// Called after both puts, so the status is computed with the new period already
				// stored.
				SecurityStatusChecker.getInstance(app).computeStatus();
			}
			// Cancel reaches here without writing anything.
			finish();
	}
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// The window feature must be requested before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);    
			setContentView(R.layout.update_settings_layout);
			myUpdatePeriod = (RightSpinner) findViewById(R.id.spinnerUpdatePeriod);
			EmsApplication app = (EmsApplication) getApplication();
			mySettings = app.getSettings();
		}
		catch (Exception e)
		{
			// Any failure here can leave myUpdatePeriod or mySettings null. onStart checks both
			// before using them.
			if (LogFile.debugLogging) Log.d("Ems", String.valueOf(e.getMessage()));
		}
	}

/* (non-Javadoc)
 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inf = new MenuInflater(this);
		inf.inflate(R.menu.update_settings_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}

/**
	 * onKeyDown 
	 * Catch the back hard key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
		  // Back saves the selection the same way Done does.
		  showPreviousActivity(true);
		  return true;
	  } else {
	    return false;// we did not consume the event
	  }
	}
	/**
	 * onOptionsItemSelected
	 * Callback metod from Options menu, when one of the menu item is selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.Update_Menu_Settings_Done:
			showPreviousActivity(true);
			break;
		case R.id.Update_Menu_Settings_Cancel:
			showPreviousActivity(false);
			break;
		}
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Restores the selection of the update period spinner
	 * @param savedInstanceState Bundle containing the activity's previous state.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		try{
			super.onRestoreInstanceState(savedInstanceState);
			if (savedInstanceState != null)
			{
				// Android calls this after onStart, so the unsaved selection kept across a restart
				// replaces the stored one.
				myUpdatePeriod.setSelection(savedInstanceState.getInt("EMS_AUTOUPDATE_PERIOD"));
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * Saves the selection of the update period spinner
	 * @param outState Bundle in which to place the saved state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try{
			outState.putInt("EMS_AUTOUPDATE_PERIOD",myUpdatePeriod.getSelectedItemPosition());
			super.onSaveInstanceState(outState);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void onStart() {
		super.onStart();
		try
		{
			// Both are null if onCreate failed.
			if (mySettings != null && myUpdatePeriod != null) 
			{
				// A missing preference selects position 0, one day.
				int updatePeriod = mySettings.getInt("EMS_AUTOUPDATE_PERIOD",0);
				myUpdatePeriod.setSelection(updatePeriod);			
			}
		} catch (Exception e) 
		{
			Log.e("Update", String.valueOf(e.getMessage()));
		}
	}
}
