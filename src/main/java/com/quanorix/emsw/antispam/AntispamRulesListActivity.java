/*
 * Lists the antispam rules held by the shared AntispamRulesListManager instance and routes the
 * user to add, edit or delete them. onCreate builds the list view and adapter, registers item tap
 * and long-tap listeners, and loads the items. Adding opens AntispamRuleAddActivity, editing opens
 * AntispamRuleEditActivity with the selected index, and deletion goes through confirmation dialogs
 * whose button listeners receive this activity and the dialog. The adapter is reloaded from the
 * manager whenever the window regains focus, and onPause reads the public static ChangesWereMade
 * flag to decide whether to check the manager and send an update broadcast.
 */
package com.quanorix.emsw.antispam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.DedupList;
import com.quanorix.emsw.library.ItemCollection;
import com.quanorix.emsw.library.ListSource;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.gui.AutoResizeTextView;

public class AntispamRulesListActivity extends Activity {

	ListSource myCollectionHolder;
	ItemCollection myCollectionOperations;
	
	static final String RULES_LIST_KEY = "RULES_LIST";
	//constants
	final int PICK_CONTACT = 2989;

	ListView myRulesListView;
	RulesListAdapter myRulesListAdapter;
	
	/**
	 * Static so that other classes can mark a change; onPause resets it after the broadcast goes
	 * out without an exception.
	 */
	public static boolean ChangesWereMade = false;
	
    /**
     * Setup runs in order, and initActivity throws when the list view is missing, which skips
     * setCallbacks and fillListView. That exception is only logged when debug logging is on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.antispam_ruleslist_layout);
			initActivity();			
			setCallbacks();
			fillListView();
		}catch(Exception e) {
			if (LogFile.debugLogging)
			{				
				Log.e("Ems", "-AntispamRulesListActivity onCreate catch");
			}
		}		
	}
    
    @Override
    public void onStart() {
		super.onStart();
	}
	
	/**
	 * Does nothing unless ChangesWereMade is set. The broadcast is sent even when isReady reports
	 * false. The flag is only cleared when no exception occurs, so after an exception the next
	 * pause tries again, and either failure path writes one error event through LogHelper.
	 */
	@Override
	public void onPause(){
		super.onPause();
		if (ChangesWereMade)
		{
			boolean saveFailed = false;
			try
			{
				saveFailed = !myCollectionHolder.isReady();
				sendBroadcast(new Intent("BROADCAST_ANTISPAM_UPDATE_RULES_LIST"));
				ChangesWereMade = false;
			}
			catch (Exception e) 
			{ 
				if (LogFile.debugLogging) e.printStackTrace();
				saveFailed = true;
			}			
			if (saveFailed)
			{
				LogHelper.getInstance().logEvent(2, LogConstants.maskError, LogConstants.flagAntispam,"AntispamRulesListActivity.onPause += an IO error occured while writing AntispamRules...");
			}
		}
	}
	
	/**
	 * Throws when the layout lacks the rules ListView, so onCreate stops before wiring callbacks
	 * to a null view.
	 */
	private void initActivity() throws Exception
	{
		setMenuHeader(R.string.Antispam_Ruleslist_Header);
		//Antispam List
		myRulesListView = (ListView)findViewById(R.id.ListViewRulesList);
		if (myRulesListView == null) 
		{
			//error should not occur
			throw new Exception("Invalid or wrong layout, cant find the Whitelist ListView");
		}
		myRulesListAdapter = new RulesListAdapter (this, R.layout.listview_ruleslist_item);
		myRulesListView.setAdapter(myRulesListAdapter);
		myRulesListView.setEnabled(true);
		
		myCollectionHolder = AntispamRulesListManager.getInstance(this);
		myCollectionOperations = new DedupList(myCollectionHolder.getItems(), this);
	}
	
	private void setCallbacks()
	{
		myRulesListView.setOnItemClickListener(new RuleItemClickListener(this));
		myRulesListView.setOnItemLongClickListener(new RuleItemLongClickListener(this));
	}
	
	/**
	 * The adapter is cleared first and only refilled when setReady(true) on the manager returns
	 * true; a false result leaves the list empty.
	 */
	private void fillListView()
	{
		myRulesListAdapter.clear();
	
		if (myCollectionHolder != null) 
		{
			if (myCollectionHolder.setReady(true))
			{
				myRulesListAdapter.setItems(myCollectionHolder.getItems());
			}
		}
	}
	
	/**
	 * builder.show() creates the dialog, then its content is replaced with the inflated
	 * edit/delete view. The width is the activity display width minus 40, so 480 gives 440. The
	 * title and both button listeners are only set when getWindow() is non-null.
	 */
	final void showAskActionDialog(int ruleIndex, String busineCardDisplayName){
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	View promptsView = inflater.inflate(R.layout.antivirus_actionselector_dialog, (ViewGroup) findViewById(R.id.layoutActionSelector));
        Button buttonEdit = (Button) promptsView.findViewById(R.id.editReceipentButton);
        buttonEdit.setText(R.string.Antispam_Button_EditRule);
        Button buttonDelete = (Button) promptsView.findViewById(R.id.deleteReceipentButton);
        buttonDelete.setText(R.string.Antispam_Button_DeleteRule);
        TextView textViewTitle = (TextView) promptsView.findViewById(R.id.textViewDialogTitle);        
        
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        AlertDialog alert = bld.show();
        alert.setContentView(promptsView);
        
        Window Wnd = getWindow();
           
        if (Wnd != null){
        	alert.getWindow().setLayout(Wnd.getWindowManager().getDefaultDisplay().getWidth()-40, 
        			LayoutParams.WRAP_CONTENT);
        	
        	textViewTitle.setText(busineCardDisplayName);
            buttonEdit.setOnClickListener(new EditDialogClickListener(this, alert));
            buttonDelete.setOnClickListener(new DeleteSelectedListener(this,alert));
        }   
	}
	
	/**
	 * Does nothing when the list is empty; otherwise shows a Yes/No dialog whose Yes listener is
	 * ClearAllRulesListener.
	 */
	private void showDeleteAllDialog(){
		if (myRulesListAdapter.getCount() != 0) {			

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View promptsView = inflater.inflate(R.layout.defaul_dialog2_layout, (ViewGroup) findViewById(R.id.layoutDefaultDialog2));
			Button buttonPositive = (Button) promptsView.findViewById(R.id.buttonPositive);
			buttonPositive.setText(R.string.Button_Yes);
			Button buttonNegative = (Button) promptsView.findViewById(R.id.buttonNegative);
			buttonNegative.setText(R.string.Button_No);
			TextView textViewMessage1 = (TextView) promptsView.findViewById(R.id.textViewDialogTitle);
			textViewMessage1.setText(R.string.Antivirus_Quarantine_DlgTitle);
			TextView textViewMessage = (TextView) promptsView.findViewById(R.id.textViewMessage);
			textViewMessage.setText(R.string.Antispam_DeleteAllRulesDialog_Text);

			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			AlertDialog alert = bld.show();
			alert.setContentView(promptsView);

			Window Wnd = getWindow();

			if (Wnd != null){
				alert.getWindow().setLayout(Wnd.getWindowManager().getDefaultDisplay().getWidth()-40, 
						LayoutParams.WRAP_CONTENT);
				buttonPositive.setOnClickListener(new ClearAllRulesListener(this,alert));
				buttonNegative.setOnClickListener(new DismissDialogListener(this, alert));
			} 
		}
	}
	
	/**
	 * Shows nothing when the adapter's selected position is -1. Otherwise it shows a Yes/No dialog
	 * built like the delete-all one, with ConfirmChangesListener on Yes.
	 */
	final void showDeleteSelectedDialog(){			
		int ruleIndex = myRulesListAdapter.getSelectedPosition();
		if (ruleIndex != -1){						
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View promptsView = inflater.inflate(R.layout.defaul_dialog2_layout, (ViewGroup) findViewById(R.id.layoutDefaultDialog2));
			Button buttonPositive = (Button) promptsView.findViewById(R.id.buttonPositive);
			buttonPositive.setText(R.string.Button_Yes);
			Button buttonNegative = (Button) promptsView.findViewById(R.id.buttonNegative);
			buttonNegative.setText(R.string.Button_No);
			TextView textViewMessage1 = (TextView) promptsView.findViewById(R.id.textViewDialogTitle);
			textViewMessage1.setText(R.string.Antivirus_Quarantine_DlgTitle);
			TextView textViewMessage = (TextView) promptsView.findViewById(R.id.textViewMessage);
			textViewMessage.setText(R.string.Antispam_DeleteSelectedRuleDialog_Text);

			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			AlertDialog alert = bld.show();
			alert.setContentView(promptsView);

			Window Wnd = getWindow();

			if (Wnd != null){
				alert.getWindow().setLayout(Wnd.getWindowManager().getDefaultDisplay().getWidth()-40, 
						LayoutParams.WRAP_CONTENT);
				buttonPositive.setOnClickListener(new ConfirmChangesListener(this, alert));
				buttonNegative.setOnClickListener(new CancelDialogListener(this, alert));
			}        			
		}
	}
	
	/**
	 * Passes the adapter's selected position as the RULE_INDEX extra with the EDIT_ANTISPAM_RULE
	 * action; at position -1 no activity is started.
	 */
	final void showEditSelectedDialog(){		
		int ruleIndex = myRulesListAdapter.getSelectedPosition();
		if (ruleIndex != -1){						
			Intent editIntent = new  Intent(this, AntispamRuleEditActivity.class); 						
			editIntent.setAction(AntispamRuleEditorBase.EDIT_ANTISPAM_RULE);
			editIntent.putExtra(AntispamRuleEditorBase.RULE_INDEX, ruleIndex);
			startActivity(editIntent);
		}
	}
	
    /**
     * Opens the add screen with the NEW_ANTISPAM_RULE action and no rule index.
     */
    public void onAddNewButtonClicked(View v) {
		Intent addNewRuleIntent = new Intent(this, AntispamRuleAddActivity.class); 
		
		addNewRuleIntent.setAction(AntispamRuleEditorBase.NEW_ANTISPAM_RULE);
		startActivity(addNewRuleIntent);		
    }	
	
	/*~~~~~~~~~Options Menu Stuff Begin~~~~~~~~~*/
	@Override
	public boolean onCreateOptionsMenu(Menu Menu)
	{
		MenuInflater MenuInflater = new MenuInflater(this);
		MenuInflater.inflate(R.menu.antispam_ruleslist_menu, Menu);
		return super.onCreateOptionsMenu(Menu); 
	}

	/**
	 * Only the delete-all item has its own handling; every item, handled or not, still reaches the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem MenuItem)
	{
		switch (MenuItem.getItemId())
		{			
			case R.id.Antispam_Menu_Ruleslist_DeleteAll:
			{
				showDeleteAllDialog();
				break;
			}				
		}
		return super.onOptionsItemSelected(MenuItem);
	}
	
	/**
	 * Inflation and text setup happen outside the try, so only the showing and sizing step is
	 * protected. BadTokenException, which Android throws when a dialog's window can no longer be
	 * added, is caught and printed.
	 */
	protected void showErrorDialog(int title, int message){	
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View promptsView = inflater.inflate(R.layout.default_dialog1_layout, (ViewGroup) findViewById(R.id.layoutDefaultDialog2));
		Button buttonPositive = (Button) promptsView.findViewById(R.id.buttonPositive);
		buttonPositive.setText(R.string.Button_Ok);	
		TextView textViewMessage1 = (TextView) promptsView.findViewById(R.id.textViewDialogTitle);
		textViewMessage1.setText(title);
		TextView textViewMessage = (TextView) promptsView.findViewById(R.id.textViewMessage);
		textViewMessage.setText(message);
		
		try
		{
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			AlertDialog alert = bld.show();
			alert.setContentView(promptsView);			
			Window Wnd = getWindow();
			if (Wnd != null){
				alert.getWindow().setLayout(Wnd.getWindowManager().getDefaultDisplay().getWidth()-40, 
						LayoutParams.WRAP_CONTENT);
				buttonPositive.setOnClickListener(new DismissIfShowingListener(this, alert));
			}
		}
		catch (WindowManager.BadTokenException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The header view is optional; without it the title text is skipped.
	 */
	private void setMenuHeader(int headerTextID){
		AutoResizeTextView menuHeader = (AutoResizeTextView)findViewById(R.id.textViewMenuHeader);		
		if (menuHeader != null){
			menuHeader.setText(getResources().getString(headerTextID));
		}
	}

	/**
	 * Reloads on every focus gain, not just the first, so rules added, edited or removed while
	 * another screen was on top appear on return.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		if (hasFocus)
		{
			if (myRulesListAdapter != null)
			{
				myRulesListAdapter.clear();
				myRulesListAdapter.setItems(myCollectionHolder.getItems());
			}
		}
	}
}
