/*
 * Shows the antispam main menu. onCreate builds a screen with no title bar, a header, a tiled gray
 * background and a list of four entries (rules list, settings, logs, help), then gives a click
 * listener this activity. The four show methods each log the step and start one screen: the help
 * viewer with an integer extra, or the logs, rules list or settings activity. Any failure while
 * building the screen is caught, and is logged only when debug logging is on.
 */
package com.quanorix.emsw.antispam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanorix.emsw.R;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.gui.AutoResizeTextView;
import com.quanorix.emsw.main.HelpActivity;
import com.quanorix.emsw.main.MenuItem;
import com.quanorix.emsw.main.MenuItemAdapter;

public class AntispamActivity extends Activity
{
	/**
	 * Both are set in onCreate. initMenu needs myMenuListView to be found already, because it
	 * attaches the adapter to it.
	 */
	ListView myMenuListView;
	MenuItemAdapter myItemsAdapter;

	private void initMenu()
	{
		
		MenuItem item;
		
		// Items are added in a fixed order: rules list, settings, logs, help. Only the first entry
		// carries a description string.
		myItemsAdapter = new MenuItemAdapter(this, R.layout.listview_menu_item);
		
		item = new MenuItem(getResources().getDrawable(R.drawable.icon_rulelist), getResources().getString(R.string.Antispam_Menu_Ruleslist), getResources().getString(R.string.Antispam_Menu_Ruleslist_Description));
		myItemsAdapter.addItem(item);
		item = new MenuItem(getResources().getDrawable(R.drawable.icon_setting), getResources().getString(R.string.Antispam_Menu_Settings));
		myItemsAdapter.addItem(item);
		item = new MenuItem(getResources().getDrawable(R.drawable.icon_logs), getResources().getString(R.string.Antispam_Menu_Logs));
		myItemsAdapter.addItem(item);
		item = new MenuItem(getResources().getDrawable(R.drawable.icon_help), getResources().getString(R.string.Antispam_Menu_Help));
		myItemsAdapter.addItem(item);

		myMenuListView.setAdapter(myItemsAdapter);
	}
	
	private void setMenuHeader(int resID)
	{
		// The header view is optional. If the layout lacks it, the text is simply not set and no
		// error is raised.
		AutoResizeTextView tv = ( AutoResizeTextView ) findViewById(R.id.textViewMenuHeader2);
		if ( tv != null )
		{
			tv.setText(getResources().getString(resID));
		}		
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		 
		try
		{		// no title bar
			// Window features must be requested before setContentView, which is why this call
			// comes first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			setContentView(R.layout.menu_layout_header);
			setMenuHeader(R.string.Antispam_Menu_Header);
			myMenuListView = (ListView) findViewById(R.id.menuListView);
			// Without the list there is nothing to show. The throw skips the rest of setup and
			// lands in the catch below.
			if (myMenuListView == null)
			{
				throw new NullPointerException( "Layout not set" );
			}
			// set background
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeLayoutMenu);
			// The bitmap is set to repeat on both axes, so the small pattern tiles over the whole
			// layout instead of being stretched.
			BitmapDrawable bmp = (BitmapDrawable) getResources().getDrawable(R.drawable.pattern_gray);
			bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			layout.setBackgroundDrawable(bmp);
			
			initMenu();
			
			// The listener is given this activity as its context.
			myMenuListView.setOnItemClickListener(new AntispamMenuClickListener(this) );

		}
		catch ( Exception ex)
		{
			// A failure leaves whatever part of the screen was already built. Nothing is shown to
			// the user, and the line is written only when LogFile.debugLogging is on.
			if (LogFile.debugLogging)
			{
				Log.e("Ems", "-AntispamActivity catch");
			}
		}

	}
	protected void showHelp()
	{
		LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamActivity.showHelp() += Starting Help activity" );
		
		Intent helpActivityIntent;
		helpActivityIntent = new Intent( this, HelpActivity.class );
		helpActivityIntent.putExtra("HELP_FILE_NAME", 2);
		this.startActivity( helpActivityIntent );
	}
	protected void showLogsActivity()
	{
		LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamActivity.showLogsActivity() += Starting Logs activity" );
		Intent logListActivityIntent = new Intent( this, AntispamLogsActivity.class );
		this.startActivity( logListActivityIntent );
	}
	
	protected void showRuleslistActivity()
	{
		LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamActivity.showRuleslistActivity() += Starting Rule list activity" );
		Intent rulesListActivityIntent = new Intent(this,AntispamRulesListActivity.class);
		this.startActivity( rulesListActivityIntent );
	}
	protected void showSettingsActivity()
	{
		LogHelper.getInstance().logEvent( 2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamActivity.showSettingsActivity() += Starting Settings activity" );
		Intent settings = new Intent(this,AntispamSettingsActivity.class);
		this.startActivity( settings );
	}
}
