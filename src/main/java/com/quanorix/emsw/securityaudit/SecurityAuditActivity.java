/*
 * Shows the security-audit main menu as a list of five icon-and-label entries over a tiled
 * background, and opens another screen when an entry is picked. onCreate sets the layout and
 * header, builds the entries in initMenu, and attaches a click listener that is given this
 * activity. Each protected show method starts one activity through an explicit Intent. If the list
 * view is missing, the thrown exception skips the background, menu and listener setup and is only
 * logged, so the activity stays open but empty.
 */
package com.quanorix.emsw.securityaudit;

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
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.gui.AutoResizeTextView;
import com.quanorix.emsw.main.HelpActivity;
import com.quanorix.emsw.main.MenuItem;
import com.quanorix.emsw.main.MenuItemAdapter;

/**
 * Showing AuditActivity --> menu alike
 */
public class SecurityAuditActivity extends Activity {
	MenuItemAdapter myItemsAdapter;
	ListView myMenuListView;

	private void initMenu() {
		// Entries are added in a fixed order: audit, settings, logs, task manager, help. Each
		// entry's list position comes from this order, so reordering the calls moves it.
		myItemsAdapter = new MenuItemAdapter(this, R.layout.listview_menu_item);
		myItemsAdapter.addItem(new MenuItem(getResources()
				.getDrawable(R.drawable.icon_doaudit), getResources()
				.getString(R.string.SecurityAudit_Menu_DoAudit)));
		myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(
		        R.drawable.icon_setting), getResources().getString(
		        R.string.SecurityAudit_Menu_Settings)));
		myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(
		        R.drawable.icon_logs), getResources().getString(
		        R.string.SecurityAudit_Menu_AuditLogs)));
		myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(
		        R.drawable.icon_taskmgr), getResources().getString(
		        R.string.SecurityAudit_Menu_TaskMgr)));
		myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(
		        R.drawable.icon_help), getResources().getString(
		        R.string.Antivirus_Menu_Help)));		
		this.myMenuListView.setAdapter(myItemsAdapter);
	}

    private void setMenuHeader(int headerText){
	    AutoResizeTextView menuHeader = (AutoResizeTextView) this.findViewById(R.id.textViewMenuHeader2);
	    // A layout without this header view is tolerated; the text is simply not set.
	    if (menuHeader!=null) menuHeader.setText(getResources().getString(headerText));
    }
	    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.menu_layout_header);
			setMenuHeader(R.string.SecurityAudit_Menu_Header);
	        LogHelper.getInstance().logEvent( 8,
	                                LogConstants.categoryGeneral,
	                                LogConstants.flagSecurity,
	                                "DoSecurityAuditActivity.onStart()+=showLogAudit starting" );
			myMenuListView = (ListView) findViewById(R.id.menuListView);
			if (myMenuListView == null)
				throw new NullPointerException("Layout not set");
			
			RelativeLayout rl=(RelativeLayout) this.findViewById(R.id.relativeLayoutMenu);
			// The drawable is tiled in both directions so the pattern fills the whole menu area at
			// any size.
			BitmapDrawable d = (BitmapDrawable)getResources().getDrawable(R.drawable.pattern_gray);
			d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			rl.setBackgroundDrawable(d);

			initMenu();
			myMenuListView.setOnItemClickListener(new MainMenuItemClickListener(this));
		} catch (Exception e) {
			Log.d("EMS_GUI", String.valueOf(e.getMessage()));
		}
	}

	protected void showAuditLogsActivity() {
		// Each show method starts its target without calling finish, so this menu stays on the
		// back stack underneath.
		Intent intent = new Intent(this, AuditLogsActivity.class);
		startActivity(intent);
	}

	protected void showDoSecurityAuditActivity() {
		Intent intent = new Intent(this, DoSecurityAuditActivity.class);
		startActivity(intent);
	}

	protected void showHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		// The help screen receives the HELP_FILE_NAME extra as the int 4.
		intent.putExtra("HELP_FILE_NAME", 4);
		startActivity(intent);
	}

	protected void showSettingsActivity() {
		Intent intent = new Intent(this, SettingsTabActivity.class);
		startActivity(intent);
	}

	protected void showTaskManagerActivity() {
		Intent intent = new Intent(this, TaskManagerTabActivity.class);
		startActivity(intent);
	}
}
