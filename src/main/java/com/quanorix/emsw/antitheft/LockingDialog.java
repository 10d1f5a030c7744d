/*
 * Lock screen dialog drawn as a system alert window, showing a lock reason, an optional user
 * message, an unlock code field and support and emergency buttons whose listeners are given this
 * dialog. Its owner calls registerHomeReceiver, show and Block, which starts a LockBlockerThread,
 * and later stopBlocking, unregisterHomeReceiver and dismiss. Key handlers send
 * ACTION_CLOSE_SYSTEM_DIALOGS and swallow navigation and hardware keys while letting typing and
 * deletion reach the code field. The static emergency fields are shared by all instances and are
 * reset whenever the dialog window regains focus.
 */
package com.quanorix.emsw.antitheft;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.receiver.HomeReceiver;
import com.quanorix.emsw.library.AbstractTaskMover;
import com.quanorix.emsw.library.ItemIndex;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.Tools;

public class LockingDialog extends Dialog{
	PreferenceStore mySettings;
	Context myContext;
	TextView messageTypeLockingDialog;
    EditText myUnlockCode;
    TextView myPassResetCode;
    Button myUnlockButton;
    Button buttonSupportRequest;
    Button buttonEmergency;
    /**
     * Volatile so the write made by stopBlocking is visible to other threads without a lock.
     */
    volatile boolean myStopLocking;
    int tryCount;
    TextView messageUser;
    ItemIndex myTaskMover;
    int taskid;
    TelephonyManager myTelephonyManager;
    String myUnlockText;
    /**
     * emergencyBool mirrors this id: setEmergencyID makes it true for an id above 0 and false
     * otherwise.
     */
    public static long emergencyID = 0;
    public static boolean emergencyBool = false;
    
    /**
	 * flag for locking - synchronization
	 */
	private boolean myIsLocked;
	
	Thread emergencyThread;
	
    /**
     * Synchronized on the dialog so a value set by one thread is seen consistently by another.
     */
    final synchronized boolean getIsLocked()
    {
    	return myIsLocked; 
    }

    final synchronized void setIsLocked(boolean aLock)
    {
    	myIsLocked = aLock;
    }
	
	private static final String LOCAL_TAG = "LockingDialog";
	
	/**
	 * HomeReceiver for home button
	 */
	HomeReceiver homeReceiver = null;
	
	private final String EMERGENCY = "com.android.phone.EmergencyDialer.DIAL";
	
	public LockingDialog(Context context){
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		try{
			myContext = context;
			setContentView (R.layout.antitheft_lockdialog_layout);
			mySettings = ((EmsApplication)getContext().getApplicationContext()).getSettings();
			buttonSupportRequest = (Button)findViewById(R.id.buttonSendRequest);
			myUnlockButton = (Button) findViewById(R.id.unlockButton);
			buttonEmergency = (Button) findViewById(R.id.ButtonEmergency);
			messageTypeLockingDialog = (TextView)findViewById(R.id.textInfo);
			messageUser = (TextView)findViewById(R.id.textUserMessage);
			// Defaults to true when unset; when false the support button is disabled and gets no
			// click listener.
			boolean comp_support_request = mySettings.getBoolean("SEND_SUPPORT_REQUEST", true);
			buttonEmergency.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.stat_sys_phone_call, 0, 0, 0);
			buttonEmergency.setOnClickListener(new EmergencyButtonListener(this));
			if (!comp_support_request)
			{
				buttonSupportRequest.setEnabled(false);
			} else
			{
				buttonSupportRequest.setOnClickListener(new SupportRequestClickListener(this));
			}
			
			myStopLocking = false;
			tryCount = 0;
			// TYPE_SYSTEM_ALERT places the dialog window above ordinary application windows.
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			myTaskMover = AbstractTaskMover.createTaskMover(context);
			myTelephonyManager = (TelephonyManager)myContext.getSystemService(Context.TELEPHONY_SERVICE);
			myUnlockText = null;
			myIsLocked = true;
			//locking view
			myPassResetCode = (TextView) findViewById(R.id.textViewResetPassText);
			myUnlockCode = (EditText) findViewById(R.id.editTextUnlockPassword);
			myUnlockCode.addTextChangedListener(new UnlockTextWatcher(this)); 
			myUnlockButton.setOnClickListener(new UnlockButtonListener(this, this));
			
			setBackground();
		}catch (Exception e) {
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "LockDialog.LockingDialog().catch+="+e.getMessage());
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "LockDialog.LockingDialog().printStackTrace+="
					+LogHelper.FormatStackTrace(e.getStackTrace()));
			if(LogFile.debugLogging)
				Log.d("EMS_ANTITHEFT"+LOCAL_TAG, String.valueOf(e.getMessage()));
		}
	}
	
	private String getMessage(int lockId){
		String result = "";
		// Ids 1 to 4 map to their message strings; any other id, including 0, yields the empty
		// string set above.
		switch(lockId){
		case 3:
			result = myContext.getString(R.string.PasswordGuard_Dialog_Message_Lock);
			break;
		case 4:
			result = myContext.getString(R.string.PasswordGuard_Dialog_Message_RmAdmin);
			break;
		case 2:
			result = myContext.getString(R.string.PasswordGuard_Dialog_Message_SimChanged);
			break;
		case 1:
			result = myContext.getString(R.string.PasswordGuard_Dialog_Message_SimUA);
			break;
		}
		return result;
	}
	
	private void setBackground(){
		RelativeLayout background = (RelativeLayout)findViewById(R.id.relativeLayoutLockActivity);
		Drawable dr = myContext.getResources().getDrawable(R.drawable.pattern_gray);
		((BitmapDrawable)dr).setTileModeXY(android.graphics.Shader.TileMode.REPEAT, android.graphics.Shader.TileMode.REPEAT);
		background.setBackgroundDrawable(dr);
	}

	public static synchronized void setEmergencyBool(boolean emergencyBool) {
		LockingDialog.emergencyBool = emergencyBool;
	}

	public static synchronized void setEmergencyID(long emergencyID) {
		LockingDialog.emergencyID = emergencyID;
		// Example: setEmergencyID(5) makes emergencyBool true, and the later setEmergencyID(0)
		// from onWindowFocusChanged makes it false again.
		if(LockingDialog.emergencyID > 0) setEmergencyBool(true);
		else setEmergencyBool(false);
	}
    
    public void Block(){
    	try{
		// Rebuilt here because the constructor's catch can leave it null.
		if(myTaskMover == null)
			myTaskMover = AbstractTaskMover.createTaskMover(myContext);
		//finding the index of task in tasks list
		taskid = myTaskMover.getIndexByName(LockActivity.class.getName());
		//start blocking
		LockBlockerThread thread = new LockBlockerThread(this, this);
		thread.setName("BlockingThread");
		thread.start();		
    	}catch(Exception e){
    		if(LogFile.debugLogging)
    			e.getMessage();
    	}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Delete bypasses the broadcast and goes straight to super so the code field can erase
		// characters.
		if(event.getKeyCode() == KeyEvent.KEYCODE_DEL)
			return super.dispatchKeyEvent(event);
		
		try{
			getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}catch(Exception e){
			if(LogFile.debugLogging)
				e.printStackTrace();
		}
		// These keys are consumed; any other key goes to super, which offers it to the focused
		// view such as the code field before onKeyDown, which consumes whatever is left.
		if(event.getKeyCode() == KeyEvent.KEYCODE_HOME 
				|| event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_CALL 
				|| event.getKeyCode() == KeyEvent.KEYCODE_ENDCALL  
				|| event.getKeyCode() == KeyEvent.KEYCODE_POWER
				|| event.getKeyCode() == KeyEvent.KEYCODE_CAMERA){
			return true;
		}
		else{
            return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
			getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}catch(Exception e){
			if(LogFile.debugLogging)
				e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {	
		try{
		    getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}catch(Exception e){
			if(LogFile.debugLogging)
				e.printStackTrace();
		}
		return true;
	}

	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		try{
			getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}catch(Exception e){
			if(LogFile.debugLogging)
				e.printStackTrace();
		}
		// Returns false so the input method still receives the key after the broadcast.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key releases are consumed without reaching the default handling.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returns false without calling super, so the Dialog's own touch handling, such as
		// cancelling on an outside touch, is skipped.
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try{
			// Regaining focus clears emergencyID and, through setEmergencyID, emergencyBool;
			// losing focus only sends the broadcast.
			if (hasFocus)
				setEmergencyID(0);
			getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}catch(Exception e){
			if(LogFile.debugLogging)
				e.printStackTrace();
		}
	}
	
	public void registerHomeReceiver(){
		// Repeat calls do nothing while a receiver is held, so the activity's two creation paths
		// cannot register twice.
		if(homeReceiver == null){
			homeReceiver = new HomeReceiver();
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			iFilter.setPriority(1000);
			try{
				myContext.registerReceiver(homeReceiver, iFilter);
			}catch(Exception e){
				if(LogFile.debugLogging)
					Log.d("Ems", "Register home receiver csrahed " + e.getMessage());
			}
		}		
	}
	
	public void setMessage(int lockId){
		messageTypeLockingDialog.setText(getMessage(lockId));
	}
	
	public void setUserMessage(){
		// A blank or missing text hides the view with GONE so it takes no space; otherwise the
		// stored text is shown.
		String userMessage = ((EmsApplication)myContext.getApplicationContext()).getSettings().getStringOr("ANTITHEFT_USER_MESSAGE", "");
		if(!Tools.isBlank(userMessage)){
			messageUser.setText(userMessage);
			messageUser.setVisibility(TextView.VISIBLE);
		}else{
			messageUser.setVisibility(TextView.GONE);
		}
	}
	
	public void stopBlocking(){
		// Only raises the flag; the dialog stays shown until dismiss is called, as both
		// LockActivity paths do right after.
		myStopLocking = true;
	}
	
	public void unregisterHomeReceiver(){
		try{
			if(homeReceiver != null){
				myContext.unregisterReceiver(homeReceiver);
				// Cleared after unregistering so a later call does nothing and
				// registerHomeReceiver can register a new receiver.
				homeReceiver = null;
			}
		}catch(Exception e){
			if(LogFile.debugLogging) 
				Log.d("Ems", "Home receiver crashed.");
		}
	}
}
