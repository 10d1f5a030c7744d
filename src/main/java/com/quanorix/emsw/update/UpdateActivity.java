/*
 * Shows the update menu and runs a manual update. A tap on the first item makes startManualUpdate
 * build an Updater once, point it at myProgressHandler, show a spinning progress dialog and send
 * the request with the licence's credentials. Results come back through UpdateMessageHandler,
 * which closes that dialog and then either shows a toast or calls showErrorDialog. onCreate must
 * have run first, because it builds the list, the progress dialog and the licence reference that
 * the menu actions use.
 */
package com.quanorix.emsw.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationStatusProvider;
import com.quanorix.emsw.library.PasswordManagerUninitializedException;
import com.quanorix.emsw.library.gui.AutoResizeTextView;
import com.quanorix.emsw.main.HelpActivity;
import com.quanorix.emsw.main.MenuItem;
import com.quanorix.emsw.main.MenuItemAdapter;
import com.quanorix.emsw.update.download.RequestListener;
import com.quanorix.emsw.update.download.Updater;

public class UpdateActivity extends Activity{

	/**
	 * Created lazily by the first manual update and reused for later ones.
	 */
	RequestListener myUpdater;
	ActivationStatusProvider myLicenceState;
	MenuItemAdapter myItemsAdapter;
	ListView myMenuListView;
	Activity myActivity;
	/**
	 * Built once in onCreate and shared with UpdateMessageHandler, which dismisses it when a
	 * result arrives.
	 */
	ProgressDialog myProgressDlg;
	/**
	 * Fills the menu list with the update items
	 */
	@SuppressWarnings("unchecked")
	private void initMenu() {
		// Items are added in the order that MenuItemClickListener maps to positions 0, 1 and 2.
		myItemsAdapter = new MenuItemAdapter(UpdateActivity.this,
				R.layout.listview_menu_item);
		// 1. Update with manual selection
		myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(
				R.drawable.icon_update), getResources().getString(
				R.string.Update_Menu_UpdateNow)));
		// 2.Settings
		myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(
				R.drawable.icon_setting), getResources().getString(
				R.string.Update_Menu_Settings)));
		// 3.Help
		myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(
				R.drawable.icon_help), getResources().getString(
				R.string.Update_Menu_Help)));

		myMenuListView.setAdapter(myItemsAdapter);
	}
	
	
	/**
	 * setMenuHeader
	 * 
	 * @param menuTitle string resource id of the header text
	 */
	private void setMenuHeader(int menuTitle) {
		AutoResizeTextView tv = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader2);
		if (tv != null)
		{
			tv.setText(getResources().getString(menuTitle));
		}
	}
	
	
	/**
	 * Created while the activity is constructed on the main thread, so messages sent to it are
	 * handled there, where the dialogs can be touched.
	 */
	private final Handler myProgressHandler = new UpdateMessageHandler(this);
	
	private void showProgressDialogBox()
	{
		myProgressDlg.setMessage(getResources().getString(R.string.Update_Upgrading_DialogProgress_Message));
		myProgressDlg.setButton(getResources().getString(R.string.Button_Cancel),
				new ProgressCancelListener(this));
		myProgressDlg.show();
	}
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			// This call must come before setContentView, or the window feature request throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.menu_layout_header);
			setMenuHeader(R.string.Update_Menu_Header);
			
			
			myActivity = this;
			
			myMenuListView = (ListView) findViewById(R.id.menuListView);
			// Nothing else can be wired without the list, so this jumps to the catch and leaves
			// the rest of onCreate undone.
			if (myMenuListView == null)
				throw new NullPointerException("Layout not set");
			EmsApplication app = (EmsApplication) getApplication(); 
			myLicenceState = app;  
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativeLayoutMenu);
			BitmapDrawable bmp = (BitmapDrawable)getResources().getDrawable(R.drawable.pattern_gray);
			bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			layout.setBackgroundDrawable(bmp);
			initMenu();	
			myProgressDlg = new ProgressDialog(this);
			// No progress amount is known, so the dialog only spins.
			myProgressDlg.setIndeterminate(true);  
			myMenuListView.setOnItemClickListener(new MenuItemClickListener(this));
			
		} catch (Exception e) {
			Log.d("EMS_GUI", String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void onStart() {
		super.onStart();


	}
	
	
	public void showErrorDialog(Activity parent, String dialogTitle, String dialogMessage)
	{
    	LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.default_dialog1_layout,
                                       (ViewGroup)parent.findViewById(R.id.layoutDefaultDialog2));
        Button btnPositive = (Button)layout.findViewById(R.id.buttonPositive);
        btnPositive.setText(R.string.Button_Ok);
        TextView tv = (TextView)layout.findViewById(R.id.textViewDialogTitle);
        tv.setText(dialogTitle);
        TextView messageView = (TextView)layout.findViewById(R.id.textViewMessage);
        messageView.setText(dialogMessage);
        
        try
        {
	        // show() creates and displays the dialog before its content is replaced with the
	        // custom layout. It throws BadTokenException when the parent's window is no longer
	        // valid.
	        final AlertDialog dialog = new AlertDialog.Builder(parent).show();
	        dialog.setContentView(layout);
	        // The screen size comes from this activity's window even when a different parent is
	        // passed.
	        Window window = getWindow();
	        if (window != null)
	        {
		        Display display = window.getWindowManager().getDefaultDisplay(); 
		        // The dialog width is the screen width minus 40 pixels (480 gives 440), and its
		        // height wraps the content.
		        dialog.getWindow().setLayout(display.getWidth()-40, ViewGroup.LayoutParams.WRAP_CONTENT);
		        // The OK button gets a DialogDismissListener, so closing the dialog also runs the
		        // version check.
		        btnPositive.setOnClickListener(new DialogDismissListener(this, dialog));
	        }
        }catch (WindowManager.BadTokenException e) {
			if (LogFile.debugLogging) Log.d("Ems", String.valueOf(e.getMessage()));			
		}
	}
	/**
	 * Opens the help page of the update section
	 */
	protected void showHelp() {
		Intent i = new Intent(this, HelpActivity.class);
		i.putExtra("HELP_FILE_NAME", 5);
		startActivity(i);
	}
	
	/**
	 * Opens the update settings
	 */
	protected void showSettingsActivity() {
		Intent i = new Intent(this, SettingsActivity.class);
		startActivity(i);
	}
	
	/**
	 * startManualUpdate
	 */
	protected void startManualUpdate() {
		String serverUrl;
		String user;
		String pass;
		// Built only once, using the application's settings store. Later calls reuse it along with
		// its handler.
		if (myUpdater == null)
			myUpdater = new Updater(getApplicationContext(), 
									((EmsApplication)getApplication()).getSettings());
		// The server comes from settings and falls back to a fixed default host when it is unset.
		String defaultServer = ((EmsApplication)getApplicationContext()).getSettings().getStringOr("EMS_UPDATE_SERVER", "update-server.example");
		// With no active licence the method does nothing: no dialog and no request.
		if (myLicenceState.isLicenseActive())
		try {
			serverUrl = defaultServer;
			user = myLicenceState.getStateObj().getUserName();
			pass = myLicenceState.getStateObj().getPassword();
			((Updater)myUpdater).setHandler(myProgressHandler);
			// The progress dialog opens before the request, and UpdateMessageHandler closes it on
			// any result.
			showProgressDialogBox();
			myUpdater.onRequest(serverUrl, user, pass);
		} catch (PasswordManagerUninitializedException e) {
			e.printStackTrace();
			// Closes the progress dialog if it is showing, before the error dialog replaces it.
			if (myProgressDlg != null && myProgressDlg.isShowing())
				myProgressDlg.dismiss();
			showErrorDialog(this, getString(R.string.Update_Message_Dialog_Title), getString(R.string.Update_Message_UNKNOWN_Error));
		}
	}
}
