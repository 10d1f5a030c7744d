/*
 * Shows and edits the trusted SIM list that AntitheftService keeps. onStart binds to the service
 * through a TrustedSimServiceConnection, and requestSimData asks for the list with replyTo set to
 * myMessenger so replies reach SimListHandler. In onDestroy, saveSimList sends the adapter's items
 * back before unbinding. All edits happen in dialogs: a long press selects a row and opens an
 * edit/delete chooser, and the add button offers either the SIM read from the device or a manual
 * entry form. Small listener classes receive this activity to change the adapter and the
 * mySimInDevice fields.
 */
package com.quanorix.emsw.antitheft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.DeviceIdentity;
import com.quanorix.emsw.antitheft.commands.SimTools;
import com.quanorix.emsw.antitheft.services.AntitheftService;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.SecurityStatusChecker;

public class TrustedSimActivity extends Activity {

	/**
	 * Appended to the log tag used when binding fails.
	 */
	private static final String LOCAL_TAG = "_TrustedSimActivity";

	/**
	 * Holds the shown SIM identities and the selected row; dialog listeners change it, and its
	 * items are what saveSimList sends to the service.
	 */
	TrustedSimAdapter myListViewItemAdapter;
	ListView mySimsList;
	
	/**
	 * Identity of the SIM in the device, read in onCreate; null means none was read, which
	 * notInListAlready treats as nothing to offer.
	 */
	DeviceIdentity mySimInDevice;
	/**
	 * True once the device SIM has been added or none was read; from then on the add button skips
	 * the option dialog and opens manual entry.
	 */
	boolean mySimInDeviceAdded = false;
	/**
	 * List position of the added device SIM, starting at -1 for no row.
	 */
	int mySimInDeviceIndex = -1;
	
	/**
	 * Messenger to the bound service, null until a connected service is stored here; onDestroy
	 * saves the list only when it is set.
	 */
	Messenger myService = null;

	/**
	 * Read from savedInstanceState in onCreate; when true, requestSimData does not ask the service
	 * for the list.
	 */
	private boolean myRestoringState;
	private final String RESTORING_STATE_KEY = "ANTITHEFT_TRUSTEDSIM_ACTIVITY_RESTORE";
	

	/**
	 * Created while the activity is constructed on the main thread, so the service's replies are
	 * handled by SimListHandler there.
	 */
	final Messenger myMessenger = new Messenger(new SimListHandler(this));
		
	@Override
	public void onCreate(Bundle savedInstanceState){

		// Any exception during setup is logged and swallowed, and the activity stays open.
		try {
			super.onCreate(savedInstanceState);

			// Window features must be requested before setContentView adds content, so this call
			// has to come first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.antitheft_trustedsim_layout);

			mySimsList = (ListView)findViewById(R.id.simListView);

			myListViewItemAdapter = new TrustedSimAdapter(this, R.layout.listview_simpair_item);
				
			// Add, remove and clear calls on the adapter then refresh the ListView without
			// explicit notifyDataSetChanged calls.
			myListViewItemAdapter.setNotifyOnChange(true);
			mySimsList.setAdapter(myListViewItemAdapter);			
			mySimsList.setEnabled(true);		

			myRestoringState = false;
			
			// On a fresh start there is no bundle, so the flag stays false and the list is fetched
			// from the service.
			if (savedInstanceState != null){
				myRestoringState = savedInstanceState.getBoolean(RESTORING_STATE_KEY);
			}
			
			mySimsList.setOnItemLongClickListener(new SimItemLongClickListener(this));
			
			// The device SIM is read synchronously here; a null result is what notInListAlready
			// later checks for.
			mySimInDevice = SimTools.createIdentity(this, null);
			
		} catch (Exception e) {			
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword,  "TrustedSimActivity.onCreate().catch+=" +e.getMessage());
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "TrustedSimActivity.onCreate().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			Log.d("EMS_GUI", String.valueOf(e.getMessage()));			
		}
	}
	
	
	@Override
	public void onStart(){
		super.onStart();
		// Each onStart binds and sets myIsBound, which doUnbindService in onDestroy checks before
		// unbinding.
		doBindService();
	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Saving needs the service Messenger; without a connection, edits made on this screen are
		// not sent.
		if (myService != null) {
			saveSimList();
		}
		// Comes after the save so the list message still goes out over the live connection.
		doUnbindService();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		
		MenuInflater menuInflator = new MenuInflater(this);
		menuInflator.inflate(R.menu.antitheft_trustedsim_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // On Back the overall security status is recomputed before the default handling finishes
	    // the activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	 SecurityStatusChecker.getInstance(((EmsApplication)this.getApplication())).computeStatus();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){

			case R.id.Antitheft_Menu_RemoveAll:
				// The delete-all confirmation appears only for a non-empty list; every menu item
				// still reaches the default handling.
				if (myListViewItemAdapter.getCount() > 0){
					showDeleteAllDialog();
				}
		}
		return super.onOptionsItemSelected(item);
	}	
	
	
	/**
	 * Bind AntitheftService
	 */
	void doBindService() {
		// BIND_AUTO_CREATE creates the service if it is not running; myIsBound is set only when
		// bindService returns without throwing.
		try{
			bindService(new Intent(this, AntitheftService.class), myConnection, Context.BIND_AUTO_CREATE);
			myIsBound = true;
		}
		catch (Exception e){
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "TrustedSimActivity.doBindService().catch+=" +e.getMessage());
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "TrustedSimActivity.doBindService().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			Log.d("EMS_ANTITHEFT"+LOCAL_TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		}

	}

	
	/**
	 * Unbind AntitheftService
	 */
	void doUnbindService() {
		// Unbinds only after a bind; clearing the flag afterwards makes a second call do nothing.
		if (myIsBound) {
			if (myService != null) {
				try {
					// unregister this client at the service
					Message msg = Message.obtain(null, 171);
					myService.send(msg);
				}
				catch (RemoteException e) {
					// A failed send, for example to a service process that has died, is only
					// logged and unbinding still goes ahead.
					if (LogFile.debugLogging) Log.e("Ems", String.valueOf(e.getMessage()));
				}
			}
			// Detach our existing connection.
			unbindService(myConnection);
			myIsBound = false;
		}
	}
	
	
	protected void requestSimData(){
		try{
			// Skipped when restoring state; any failure, including a null myService, is logged and
			// shows the communication error dialog.
			if (!myRestoringState){
				// ask the service for the trusted SIM list
				Message msg = Message.obtain(null, 716543);
				// The service is given this messenger to answer to, so its replies land in
				// SimListHandler.
				msg.replyTo = myMessenger;
				myService.send(msg);
			}
		}
		catch (Exception e){
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "TrustedSimActivity.requestSimData().catch+=" +e.getMessage());
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "TrustedSimActivity.requestSimData().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			if (LogFile.debugLogging) e.printStackTrace();
			showCommunicationErrorDialog();			
		}
	}
	
	
	private void saveSimList(){
		
		try
		{
			// hand the current trusted SIM list over to the service
			Message msg = Message.obtain(null, 720878);
			// The adapter's current items travel as the message object; no answer is expected.
			msg.obj = myListViewItemAdapter.getItems();
			msg.replyTo = null;
			myService.send(msg);
		}
		catch (Exception e){
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "TrustedSimActivity.saveSimList().catch+=" +e.getMessage());
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "TrustedSimActivity.saveSimList().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			if (LogFile.debugLogging) e.printStackTrace();
			// The same error dialog as for requestSimData is shown when handing over the list
			// fails.
			showCommunicationErrorDialog();
		}
		
	}


	/**
	 * True between the bindService call in doBindService and the unbindService call in
	 * doUnbindService.
	 */
	private boolean myIsBound;
	/**
	 * This instance initializer runs while the activity is constructed, so the connection exists
	 * before onStart first binds.
	 */
	private ServiceConnection myConnection; {
		myConnection = new TrustedSimServiceConnection(this);
	}
	
	

	
	/**
	 * When Add SIM card button is clicked, we check if the inserted SIM is in trusted SIM list.
	 * If not (and it was not added yet) - show dialog asking if user wants to add the inserted SIM
	 * or type the data. Otherwise just open up the manual SIM insert dialog.
	 */
	public void onAddSimButtonClicked(View view){

		if (notInListAlready()){

			// notInListAlready may just have set mySimInDeviceAdded, so this reads the updated
			// value; for example, with no SIM read it is now true and manual entry opens.
			if (!mySimInDeviceAdded){
				showAskOptionDialog();
			}
			else{
				showDialogAddUserInput();
			}
			
		}
		else{
			showDialogAddUserInput();
		}
		
	}

	
	public void onDeleteSimButtonClicked(View view){
		// An empty list opens no confirmation; which row gets deleted is left to the adapter's
		// selection.
		if (myListViewItemAdapter.getCount() > 0){
			showDeleteSelectedDialog();
		}
	}
	
	
	public void onEditSimButtonClicked(View view){
		// showEditSelectedDialog opens nothing when no row is selected.
		showEditSelectedDialog();
	}
	
	
	/**
	 * Returns true unless the device SIM is already in the adapter; with no SIM read it returns
	 * true and also marks the device SIM as added, steering the add button to manual entry.
	 */
	private boolean notInListAlready(){

		boolean ret = true;
		
		if (mySimInDevice == null){
			
			// No SIM, so we can just add
			mySimInDeviceAdded = true;
		}
		else{
			
			if (myListViewItemAdapter.containsSim(mySimInDevice)){
				ret = false;
			}
		}
		return ret;
	}
	

	/**
	 * Pop up a dialog asking if user wants to add current SIM.
	 */
	private void showAskOptionDialog(){
		LayoutInflater myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);		
		// Both choice dialogs reuse this action-selector layout; only button texts, title and
		// listeners differ.
		View dialogRoot = myInflater.inflate(R.layout.antivirus_actionselector_dialog, (ViewGroup)findViewById(R.id.layoutActionSelector));		

		Button button;

			button = (Button)dialogRoot.findViewById(R.id.editReceipentButton);
			button.setText(R.string.Antitheft_DialogOption_AddCurrent);

			button = (Button)dialogRoot.findViewById(R.id.deleteReceipentButton);
			button.setText(R.string.Antitheft_DialogOption_ProvideData);
			
			TextView dialogTitle = (TextView)dialogRoot.findViewById(R.id.textViewDialogTitle);
			
			// Shown first and then given the custom view, so the AlertDialog's own layout,
			// installed when it is created, does not replace dialogRoot.
			AlertDialog myDialog = new AlertDialog.Builder(this).show();
			
			myDialog.setContentView(dialogRoot);

			Window window = getWindow();

			// Dialog width is the screen width minus 40 pixels, for example 720 - 40 = 680 on a
			// 720-pixel display; title and listeners are set only in this branch.
			if(window != null){
				int windowWidth = window.getWindowManager().getDefaultDisplay().getWidth();
				myDialog.getWindow().setLayout(windowWidth - 40, ViewGroup.LayoutParams.WRAP_CONTENT);

				dialogTitle.setText(getResources().getString(R.string.Antitheft_DialogOption_Title));
				
				// Edit button - Add current SIM
				dialogRoot.findViewById(R.id.editReceipentButton).setOnClickListener(new AddFromDeviceClickListener(this, myDialog));

				// Delete button - let user type the SIM data
				dialogRoot.findViewById(R.id.deleteReceipentButton).setOnClickListener(new AddUserInputClickListener(this, myDialog));
			}

	}

	
	/**
	 * Small dialog, showing only Edit and Delete button. Edit button pops up
	 * the dialog for adding SIM card information and fills it with 
	 * currently selected item.
	 */
	final void showAskActionDialog(){

		LayoutInflater myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);		
		View dialogRoot = myInflater.inflate(R.layout.antivirus_actionselector_dialog, (ViewGroup)findViewById(R.id.layoutActionSelector));		

		Button button;

			button = (Button)dialogRoot.findViewById(R.id.editReceipentButton);
			button.setText(R.string.Antispam_Button_EditRule);

			button = (Button)dialogRoot.findViewById(R.id.deleteReceipentButton);
			button.setText(R.string.Antispam_Button_DeleteRule);
			
			TextView dialogTitle = (TextView)dialogRoot.findViewById(R.id.textViewDialogTitle);
			
			AlertDialog myDialog = new AlertDialog.Builder(this).show();
			
			myDialog.setContentView(dialogRoot);

			Window window = getWindow();

			if(window != null){
				int windowWidth = window.getWindowManager().getDefaultDisplay().getWidth();
				myDialog.getWindow().setLayout(windowWidth - 40, ViewGroup.LayoutParams.WRAP_CONTENT);

				// The title shows the selected SIM's subscriber ID; with no selection the layout's
				// own title text remains.
				if ((myListViewItemAdapter != null) && 
						(myListViewItemAdapter.getSelectedSim() != null)){
					dialogTitle.setText(myListViewItemAdapter.getSelectedSim().getSubscriberId());
				}
				
				// Edit button
				dialogRoot.findViewById(R.id.editReceipentButton).setOnClickListener(new EditSelectedClickListener(this, myDialog));

				// Delete button
				dialogRoot.findViewById(R.id.deleteReceipentButton).setOnClickListener(new DeleteSelectedClickListener2(this,myDialog));
			}
	}
	
	
	/**
	 * onDeleteSimButtonClicked calls this only for a non-empty list; the row to delete is the
	 * adapter's current selection, not a parameter.
	 */
	final void showDeleteSelectedDialog(){
		LayoutInflater myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);		
		View dialogRoot = myInflater.inflate(R.layout.defaul_dialog2_layout, (ViewGroup)findViewById(R.id.layoutDefaultDialog2));		

			Button button;

			button = (Button)dialogRoot.findViewById(R.id.buttonPositive);
			button.setText(R.string.Button_Yes);

			button = (Button)dialogRoot.findViewById(R.id.buttonNegative);
			button.setText(R.string.Button_No);

			TextView titleTV = (TextView)dialogRoot.findViewById(R.id.textViewDialogTitle);
			titleTV.setText(R.string.Antitheft_DeleteSelectedDialog_Title);

			TextView msgTV = (TextView)dialogRoot.findViewById(R.id.textViewMessage);
			msgTV.setText(R.string.Antitheft_DeleteSelectedDialog_Text);

			AlertDialog myDialog = new AlertDialog.Builder(this).show();

			myDialog.setContentView(dialogRoot);

			Window window = getWindow();

			if(window != null){
				int windowWidth = window.getWindowManager().getDefaultDisplay().getWidth();
				myDialog.getWindow().setLayout(windowWidth - 40, ViewGroup.LayoutParams.WRAP_CONTENT);

				// Yes button
				dialogRoot.findViewById(R.id.buttonPositive).setOnClickListener(new ClearSelectionClickListener(this, myDialog));

				// No button
				dialogRoot.findViewById(R.id.buttonNegative).setOnClickListener(new TrustedSimDismissDialogListener(this, myDialog));
			}		
	}

	
	private void showDeleteAllDialog(){
		// Uses the builder's standard buttons, so both listeners receive the DialogInterface, and
		// No only dismisses it.
		new AlertDialog.Builder(this)
		.setTitle(R.string.Antitheft_TrustedSimsDeleteAllDialog_Title)
		.setMessage(R.string.Antitheft_TrustedSimsDeleteAllDialog_Text)
		.setPositiveButton(R.string.Button_Yes, new ClearListClickListener(this))
		.setNegativeButton(R.string.Button_No, new TrustedSimDismissListener(this))
		.show();		
	}


	final void showEditSelectedDialog(){
		// With no selected row nothing opens; otherwise the form is prefilled with the subscriber
		// ID as alias and the device ID as IMSI.
		DeviceIdentity is = myListViewItemAdapter.getSelectedSim();

		if (is != null){
			
			final AddSimDialog simDialog = new AddSimDialog(this);
			simDialog.setAlias(is.getSubscriberId());
			simDialog.setIMSI(is.getDeviceId());
			// The confirm listener receives the selected identity object itself rather than its
			// list position.
			simDialog.setPositiveButtonListener(new EditSimConfirmListener(this, simDialog, is));
			simDialog.setNegativeButtonListener(new AddSimDialogDismissListener(this, simDialog));
			
			simDialog.show();
		}
	}
	
	
	/**
	 * Pop-up dialog to let user type the data
	 */
	protected void showDialogAddUserInput(){
		// Starts with empty fields; the OK and Cancel listeners both get this activity and the
		// dialog to close.
		final AddSimDialog simDialog = new AddSimDialog(this);
		simDialog.setPositiveButtonListener(new AddSimDialogOkListener(this, simDialog));
		simDialog.setNegativeButtonListener(new AddSimDialogCancelListener(this, simDialog));
			
		simDialog.show();
	}
	
	
	/**
	 * Pop-up dialog asking for an alias of the SIM in the device
	 */
	protected void showDialogAddFromDevice(){
		LayoutInflater myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);		
		View dialogRoot = myInflater.inflate(R.layout.edittext_default_dialog, (ViewGroup)findViewById(R.id.layoutDefaultDialog2));		

		((ImageView)dialogRoot.findViewById(R.id.imageViewDialogTitleImg)).setImageResource(R.drawable.icon_context_menu);
		
		Button button;

			button = (Button)dialogRoot.findViewById(R.id.buttonPositive);
			button.setText(R.string.Button_Add);

			button = (Button)dialogRoot.findViewById(R.id.buttonNegative);
			button.setText(R.string.Button_Cancel);

			TextView dialogTitle = (TextView)dialogRoot.findViewById(R.id.textViewDialogTitle);
			dialogTitle.setText(R.string.Antitheft_DialogAlias_Title);
			
			EditText aliasEdit = (EditText)dialogRoot.findViewById(R.id.editTextInput);

			// A plain Dialog here, shown before setContentView like the others; its decor
			// background is made transparent so only the layout's own background shows.
			Dialog myDialog = new Dialog(this);
			
			myDialog.show();

			myDialog.setContentView(dialogRoot);
			Window window = getWindow();

			if(window != null){
				int windowWidth = window.getWindowManager().getDefaultDisplay().getWidth();
				myDialog.getWindow().setLayout(windowWidth - 40, ViewGroup.LayoutParams.WRAP_CONTENT);
				myDialog.getWindow().getDecorView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
				// The confirm listener reads the alias from aliasEdit at click time, not now.
				dialogRoot.findViewById(R.id.buttonPositive).setOnClickListener(new AddSimConfirmListener(this, aliasEdit, myDialog));
				dialogRoot.findViewById(R.id.buttonNegative).setOnClickListener(new DismissDialogListener(this, myDialog));
			}

	}
	
	
	final void showErrorDialog(int titleResId, int msgResId){
		LayoutInflater myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);		
		View dialogRoot = myInflater.inflate(R.layout.defaul_dialog2_layout, (ViewGroup)findViewById(R.id.layoutDefaultDialog2));		

			Button button;

			button = (Button)dialogRoot.findViewById(R.id.buttonPositive);
			// Only one button remains: the positive one is hidden and the negative one becomes OK.
			button.setVisibility(View.GONE);

			button = (Button)dialogRoot.findViewById(R.id.buttonNegative);
			button.setText(R.string.Button_Ok);

			ViewGroup.LayoutParams params = button.getLayoutParams();
	        // LayoutParams width is in pixels, so this 60 is not scaled for screen density.
	        params.width = 60;
			button.setLayoutParams(params);
			
			TextView titleTV = (TextView)dialogRoot.findViewById(R.id.textViewDialogTitle);
			titleTV.setText(titleResId);

			TextView msgTV = (TextView)dialogRoot.findViewById(R.id.textViewMessage);
			msgTV.setText(msgResId);

			AlertDialog myDialog = new AlertDialog.Builder(this).show();

			myDialog.setContentView(dialogRoot);

			Window window = getWindow();

			if(window != null){
				int windowWidth = window.getWindowManager().getDefaultDisplay().getWidth();
				myDialog.getWindow().setLayout(windowWidth - 40, ViewGroup.LayoutParams.WRAP_CONTENT);

				// OK button
				dialogRoot.findViewById(R.id.buttonNegative).setOnClickListener(new DismissOnlyListener(this, myDialog));
			}		
	}
	
	
	private void showCommunicationErrorDialog(){
		
		// Shown by requestSimData and saveSimList when talking to the service fails; its single
		// neutral OK button is handled by UnbindAndFinishListener.
		new AlertDialog.Builder(this)
		.setMessage(getResources().getString(R.string.Antitheft_AlertDialog_ServiceError))
		.setTitle(R.string.Antitheft_AlertDialog_ServiceError_Title)
		.setNeutralButton(R.string.Button_Ok, new UnbindAndFinishListener(this))
		.show();
	}
}
