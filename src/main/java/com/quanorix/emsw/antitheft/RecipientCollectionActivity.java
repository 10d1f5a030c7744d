/*
 * Shows the stored anti-theft alert recipients in a list and lets the user add, edit or delete
 * them through dialogs and the add and edit screens. onCreate binds the list view, then
 * initActivity takes the shared recipient store, wraps its items in a DedupList and wires an
 * adapter and click listeners. The list is reloaded from the store each time the window regains
 * focus, so changes made in other screens appear on return. Editor screens report changes through
 * the static myChangesWereMade flag, which onPause consumes by recomputing the security status.
 */
package com.quanorix.emsw.antitheft;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.RecipientStore2;
import com.quanorix.emsw.library.DedupList;
import com.quanorix.emsw.library.ItemCollection;
import com.quanorix.emsw.library.ListSource;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.gui.NotificationActivity;

public class RecipientCollectionActivity extends NotificationActivity {
	// request code for intents
	final int PICK_CONTACT = 0xDEAD;
	
	/**
	 * Shared recipient store from RecipientStore2; both refill paths load the adapter's rows from
	 * this store's item list.
	 */
	ListSource myRecipientsHolder;
	ListView myRecipientList;
	
	RecipientAdapter myRecipientAdapter;
	
	ItemCollection myCollOperations;

	static final String RECIPIENT_LIST_KEY = "RECIPIENT_LIST";
	public static final String EDIT_RECIPIENT = "EDIT_RECIPIENT";
	public static final String RECIPIENT_INDEX = "SELECTED_RECIPIENT_INDEX";
	
	/**
	 * Static, so every instance shares it and RecipientEditActivity can set it after a successful
	 * replace; onPause reads it and clears it.
	 */
	public static boolean myChangesWereMade = false;
	
	private void fillListView(){
		// The adapter is cleared first, so if the store is missing or setReady(true) returns false
		// the list is left empty rather than showing stale rows.
		myRecipientAdapter.clear();
		if((myRecipientsHolder != null) && myRecipientsHolder.setReady(true)){
			myRecipientAdapter.setItems(myRecipientsHolder.getItems());
		}
	}
	
	final void showAskActionDialog() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.antivirus_actionselector_dialog, (ViewGroup) this.findViewById(R.id.layoutActionSelector));
		
		Button btnEditRecept = (Button) layout.findViewById(R.id.editReceipentButton);
		btnEditRecept.setText(R.string.Antispam_Button_EditRule);
		
		Button btnDeleteRecept = (Button) layout.findViewById(R.id.deleteReceipentButton);
		btnDeleteRecept.setText(R.string.Antispam_Button_DeleteRule);
		
		TextView title = (TextView) layout.findViewById(R.id.textViewDialogTitle);
		
		// The dialog is shown first and its content is then replaced by the inflated layout; the
		// shown dialog's window is what receives the width set below.
		AlertDialog alertDialog = new AlertDialog.Builder(this).show();
		alertDialog.setContentView(layout);

		Window window = this.getWindow();

		if(window != null){
			// Dialog width is the display width less 40 pixels, e.g. a 720-pixel-wide display
			// gives a 680-pixel dialog, and the height wraps the content.
			int alertWidth = window.getWindowManager().getDefaultDisplay().getWidth() - 40; // pixels
			alertDialog.getWindow().setLayout(alertWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

			// The title comes from the adapter's current selection, so a recipient must already be
			// selected when this dialog opens.
			title.setText(myRecipientAdapter.getSelectedItem().getDisplayName(this));
			
			// Both buttons get their listeners only inside this window check.
			btnEditRecept.setOnClickListener(new EditRecipientClickListener(this, alertDialog, btnEditRecept));

			//delete-handling
			btnDeleteRecept.setOnClickListener(new DeleteSelectedClickListener(this, alertDialog));
		}
	}

	private void showDeleteAllDialog(){
		// Nothing is removed until the user confirms; Yes hands the deletion to
		// DeleteAllRecipientsListener.
		AlertDialog alertPrompt = new AlertDialog.Builder(this).
			setTitle(R.string.Antitheft_RecipientDeleteAllDialog_Title).
			setMessage(R.string.Antitheft_RecipientDeleteAllDialog_Text).
			setPositiveButton(R.string.Button_Yes, new DeleteAllRecipientsListener(this)).
			setNegativeButton(R.string.Button_No, new RecipientCollectionDismissListener(this)).
			show();
	}

	final void showDeleteSelectedDialog() {
		// A position of -1 means no row is selected, in which case no dialog appears.
		if(myRecipientAdapter.getSelectedPosition() != -1){
			// The position is fixed when the dialog is built and handed to
			// DeleteRecipientListener, so Yes deletes the row that was selected when the dialog
			// opened.
			final int selectedPositionToDelete = myRecipientAdapter.getSelectedPosition();
			
			AlertDialog alertPrompt = new AlertDialog.Builder(this).
				setTitle(R.string.Antitheft_DeleteSelectedRecipientDialog_Title).
				setMessage(R.string.Antitheft_DeleteSelectedRecipientDialog_Text).
				setPositiveButton(R.string.Button_Yes, new DeleteRecipientListener(this, selectedPositionToDelete)).
				setNegativeButton(R.string.Button_No, new RecipientDeleteCancelListener(this)).
				show();
		}
	}
	
	/**
	 * Requires myRecipientList to be bound already, as onCreate does before calling it. Any
	 * exception is printed and makes it return false, possibly with some fields set and others
	 * still null; onCreate ignores the result and checks the adapter instead.
	 */
	protected boolean initActivity(){
		boolean ret = true;
		try {
			myRecipientsHolder = RecipientStore2.getInstance(this);
			
			myCollOperations = new DedupList(myRecipientsHolder.getItems(), this);

			myRecipientAdapter = new RecipientAdapter(this, R.layout.listview_recipient_item);
			
			myRecipientList.setAdapter(myRecipientAdapter);
			myRecipientList.setEnabled(true);
			myRecipientList.setOnItemClickListener(new RecipientClickListener(this));
			myRecipientList.setOnItemLongClickListener(new RecipientLongClickListener(this));
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}

	/**
	 * Launch failures are logged with the message and a formatted stack trace instead of being
	 * thrown.
	 */
	public void onAddReceipentButtonClicked(View v){
		try{
			Intent i = new Intent(this, RecipientAddActivity.class);
			startActivity(i);			
		}
		catch (Exception e) {
			LogHelper.getInstance().logEvent(4,
											LogConstants.levelErrorFlag, LogConstants.flagPassword,
											"AlertRecipientsActivity.onAddReceipentButtonClicked().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(4,
											LogConstants.levelErrorFlag, LogConstants.flagPassword,
									        "AlertRecipientsActivity.onAddReceipentButtonClicked().printStackTrace+=" +
									        LogHelper.FormatStackTrace(e.getStackTrace()));
						
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.antitheft_alertrecepients_layout);

			myRecipientList = (ListView) findViewById(R.id.recepientsListView);

			// A null adapter after the first attempt means initActivity stopped partway, so it is
			// run once more before filling; any exception from this sequence is logged by the
			// catch below.
			initActivity();
			if (myRecipientAdapter != null){
				fillListView();
			}
			else {
				initActivity();
				fillListView();
			}
		} catch (Exception e) {
			LogHelper.getInstance().logEvent(4,
											LogConstants.levelErrorFlag, LogConstants.flagPassword,
											"AlertRecipientsActivity.onCreate().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(4,
											LogConstants.levelErrorFlag, LogConstants.flagPassword,
									        "AlertRecipientsActivity.onCreate().printStackTrace+=" + 
									        LogHelper.FormatStackTrace(e.getStackTrace()));
						
			Log.d("EMS_GUI", String.valueOf(e.getMessage()));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);  
	    inflater.inflate(R.menu.antitheft_alertrecipients_menu, menu);  
	    
	    return super.onCreateOptionsMenu(menu);
	}

	public void onDeleteReceipentButtonClicked (View v){
		// An empty list skips the dialog; showDeleteSelectedDialog additionally requires a
		// selected row.
		if(myRecipientAdapter.getCount() > 0){
			showDeleteSelectedDialog();
		}
	}

	public void onEditReceipentButtonClicked(View v){
		Intent it = new Intent(this, RecipientEditActivity.class);
		
		it.setAction("EDIT_RECIPIENT");
		// The action and extra key strings must stay equal to EDIT_RECIPIENT and RECIPIENT_INDEX,
		// which RecipientEditActivity compares against. The position is -1 when nothing is
		// selected, and the editor then finishes at once because the index is out of range.
		it.putExtra("SELECTED_RECIPIENT_INDEX", myRecipientAdapter.getSelectedPosition());
		startActivity(it);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Antitheft_Menu_DeleteAll:
			showDeleteAllDialog();
			break;
		}

		// The base class still receives the item after the delete-all case is handled.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Runs only when an editor has flagged a change since the last pause.
		if(myChangesWereMade){
			boolean failed = true;
			try{
				// Store readiness only decides whether the error is logged; the status is
				// recomputed and the flag cleared whether or not the store is ready.
				if (myRecipientsHolder.isReady()){
					failed = false;
				}

				SecurityStatusChecker.getInstance((EmsApplication)getApplication()).computeStatus();
				
				myChangesWereMade = false;
			}
			catch(Exception e){
				e.printStackTrace();
				failed = true;
			}
			// Logs when the store was not ready or an exception occurred; the flag stays set only
			// after an exception, so the next pause tries again.
			if (failed){
				LogHelper.getInstance().logEvent(4,
												LogConstants.maskError, LogConstants.flagPassword,
												"RecipientsCollectionActivity.onPause() += an IO error occured while writing Recipients to file");
			}
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();

		try{
			// Only writes start and completion markers to the log; no state changes here.
			LogHelper.getInstance().logEvent(4,
											LogConstants.categoryGeneral, LogConstants.flagPassword,
											"AlertRecipientsActivity.onStart()+=Starting");
					
			LogHelper.getInstance().logEvent(4,
											LogConstants.categoryGeneral, LogConstants.flagPassword,
											"AlertRecipientsActivity.onStart()+=OK");
		}
		catch (Exception e){
			LogHelper.getInstance().logEvent(4,
											LogConstants.levelErrorFlag, LogConstants.flagPassword,
											"AlertRecipientsActivity.onStart().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(4,
											LogConstants.levelErrorFlag, LogConstants.flagPassword,
									        "AlertRecipientsActivity.onStart().printStackTrace+=" + 
									        LogHelper.FormatStackTrace(e.getStackTrace()));
						
			e.printStackTrace();
		}

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// On each regain of focus, e.g. after returning from the add or edit screen, the rows are
		// reloaded straight from the store, without the setReady check that fillListView makes.
		if(hasFocus && (myRecipientAdapter != null)){
			myRecipientAdapter.clear();
			myRecipientAdapter.setItems(myRecipientsHolder.getItems());
		}
	}

	/**
	 * Both arguments are string resource ids, one for the title and one for the message.
	 */
	protected void showErrorDialog(int dialogTitleString, int errorMsgString){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.default_dialog1_layout, (ViewGroup) this.findViewById(R.id.layoutDefaultDialog2));
		
		Button ok = (Button) layout.findViewById(R.id.buttonPositive);
		ok.setText(R.string.Button_Ok);
		
		TextView title = (TextView) layout.findViewById(R.id.textViewDialogTitle);
		title.setText(dialogTitleString);

		TextView msgText = (TextView) layout.findViewById(R.id.textViewMessage);
		msgText.setText(errorMsgString);

		try {
			// Showing can throw BadTokenException when the activity's window token is no longer
			// valid, e.g. while it is finishing; that case is logged and no dialog appears.
			AlertDialog alertDialog = new AlertDialog.Builder(RecipientCollectionActivity.this).show();
			alertDialog.setContentView(layout);

			Window window = this.getWindow();

			if(window != null){
				int alertWidth = window.getWindowManager().getDefaultDisplay().getWidth() - 40; // pixels
				alertDialog.getWindow().setLayout(alertWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The OK button dismisses through DismissDialogClickListener and, like the width,
				// is wired only when the activity window exists.
				ok.setOnClickListener(new DismissDialogClickListener(this, alertDialog));
			}
		}
		catch(WindowManager.BadTokenException e){
			LogHelper.getInstance().logEvent(4,
											LogConstants.levelErrorFlag, LogConstants.flagPassword,
											"AlertRecipientsActivity.showErrorDialog().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(4,
											LogConstants.levelErrorFlag, LogConstants.flagPassword,
									        "AlertRecipientsActivity.showErrorDialog().printStackTrace+=" + 
									        LogHelper.FormatStackTrace(e.getStackTrace()));
						
			e.printStackTrace();
		}
	}
}
