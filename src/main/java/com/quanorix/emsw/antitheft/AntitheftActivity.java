/*
 * Shows the anti-theft menu as a list of items, each opening a screen or a help page when chosen
 * through AntitheftItemClickListener. onCreate sets up the layout, the tiled background and the
 * settings, and builds the menu. onStart builds the menu again, so the optional trusted SIM item
 * reflects the device type and the settings each time the screen is shown.
 */
package com.quanorix.emsw.antitheft;

import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.ProtectionModule;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.gui.AutoResizeTextView;
import com.quanorix.emsw.library.gui.NotificationActivity;
import com.quanorix.emsw.main.HelpActivity;
import com.quanorix.emsw.main.MenuItem;
import com.quanorix.emsw.main.MenuItemAdapter;

public class AntitheftActivity extends NotificationActivity {
	/**
	 * Static, so it is shared by every instance; it is set in onCreate and read by initMenu.
	 */
	private static PreferenceStore mySettings = null;

    MenuItemAdapter myItemsAdapter;
	ListView myMenuListView;
	
	/**
	 * Builds a new adapter each time. The trusted SIM item is included only on non-CDMA devices whose
	 * settings do not force SIM matching off.
	 */
	private void initMenu() {
    	myItemsAdapter = new MenuItemAdapter(this, R.layout.listview_menu_item);

    	// When the settings aren't available yet, the SIM check depends only on the device type.
    	boolean hasNonCdma = false;
    	
    	// settings may disable SIM matching
    	boolean forceDisable = false;
    	
		if (mySettings != null)
			forceDisable = mySettings.getBoolean("ANTITHEFT_FORCE_DISABLE_SIM_MATCHING", false);
    	
    	if (Tools.isNonCdmaDevice(this) && !forceDisable) {
    		hasNonCdma = true;
    	}
    	
    	// show the trusted SIM item only when SIM matching applies
		if (hasNonCdma)
		{
	    	myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_trustedsim), 
	        		getResources().getString(R.string.Antitheft_Menu_TrustedSim), SIMCardCollectionActivity.class, ProtectionModule.None));
		}
    	
    	myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_trustedrecipients), 
        		getResources().getString(R.string.Antitheft_Menu_AlertRecipients), RecipientCollectionActivity.class, ProtectionModule.None));
    	myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_setting), 
        		getResources().getString(R.string.Antivirus_Menu_Settings), SettingsActivity.class, ProtectionModule.None));
    	myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_smscommands), 
        		getResources().getString(R.string.Antitheft_Menu_SMS_Commands), SmsCommandsActivity.class, ProtectionModule.None));
    	// The help item passes 3 in the HELP_FILE_NAME extra to select the page HelpActivity
    	// shows.
    	final Intent intent = new Intent(this, HelpActivity.class);
    	intent.putExtra("HELP_FILE_NAME", 3);
    	myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_help), 
                getResources().getString(R.string.Antivirus_Menu_Help), intent, ProtectionModule.None));

    	// Replacing the adapter discards the items from any earlier build, so running this twice
    	// does not duplicate entries.
    	myMenuListView.setAdapter(myItemsAdapter);
	}

	/**
	 * Does nothing when the layout has no header view.
	 */
	private void setMenuHeader(int resid) {
		AutoResizeTextView tv = (AutoResizeTextView)findViewById(R.id.textViewMenuHeader2);
        if(tv!=null) {
        	tv.setText(getResources().getString(resid));
        }
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	try {
            // Remove title bar
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.menu_layout_header);

            setMenuHeader(R.string.Antitheft_Menu_Header);

			// get application settings
			EmsApplication application = (EmsApplication) getApplication();
			// The settings must be set before initMenu runs, or the SIM override in them is
			// ignored.
			mySettings = application.getSettings();

            myMenuListView = (ListView)findViewById(R.id.menuListView);

            // Fails early with a clear message when the layout lacks the list; the catch below
            // logs it.
            if(myMenuListView==null) {
            	throw new NullPointerException("Layout not set");
            }
            
            RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.relativeLayoutMenu);
        	// The pattern is tiled in both directions to fill the layout however large it is.
        	BitmapDrawable background = (BitmapDrawable)this.getResources().getDrawable(R.drawable.pattern_gray);
        	background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        	mainLayout.setBackgroundDrawable(background);

            initMenu();
            
            myMenuListView.setOnItemClickListener(new AntitheftItemClickListener(this));
        } catch (Exception e) {
            LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "AntitheftActivity.onCreate().catch+=" + e.getMessage());
            LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "AntitheftActivity.onCreate().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
            Log.d("EMS_GUI", String.valueOf(e.getMessage()));
    	}
    }
    
	@Override
	public void onStart() {
		super.onStart();

        // The menu is rebuilt on every start, which after onCreate means a second build; the
        // rebuild picks up changes to the SIM override made in the settings screen.
        initMenu();
        myItemsAdapter.notifyDataSetInvalidated();
	}
}
