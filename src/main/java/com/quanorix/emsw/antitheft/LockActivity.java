/*
 * Full-screen activity that hosts a LockingDialog and drives it from intent actions: the start
 * action creates, shows and blocks the dialog and sets its text from the stored lock id, while
 * either close action stops blocking, dismisses the dialog, clears the stored lock flags and
 * finishes. onCreate builds the dialog itself and then passes its launch intent through
 * onNewIntent, so a start launch reuses that dialog rather than building a second one. Key and
 * touch handlers ask the system to close its dialogs on each event and consume most input, and
 * onDestroy releases the dialog and its home receiver.
 */
package com.quanorix.emsw.antitheft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.PhoneLocker;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Tools;

/**
 * Displays phone locking dialog
 */
public class LockActivity extends Activity{
    /**
     * Action strings compared against the incoming intent's action in onNewIntent; any other
     * action is ignored.
     */
    public static final String START_LOCKING_ACTION = "LOCKING_START";
    public static final String CLOSE_LOCKING_ACTION = "LOCKING_CLOSE";
    public static final String CLOSE_LOCKING_ACTION_WITHOUT_MESSAGE = "LOCKING_CLOSE_WITHOUT_MESSAGE";
    public static String LOCK_MESSAGE = "LOCK_MESSAGE";
    private static final boolean bLocDbgMsg = false;
	/**
	 * Set in onCreate or onNewIntent and reset to null only in onDestroy; onNewIntent checks it so
	 * a start action never builds a second dialog.
	 */
	LockingDialog myDialog = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {	
		try{
			// The broadcast is sent for every key event, and the event still goes to super so
			// onKeyDown below sees it and consumes it.
			sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}catch(Exception e){
			if(LogFile.debugLogging)
				e.printStackTrace();
		}
		return super.dispatchKeyEvent(event);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {	
		try{
			sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}catch(Exception e){
			if(LogFile.debugLogging)
				e.printStackTrace();
		}
		// Returns true without calling super, so no touch ever reaches the activity's own views.
		return true;	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);	
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Tools.applyLanguageSetting(this);
			setContentView (R.layout.antitheft_lock_layout);
			Window w = this.getWindow();
			if (null != w)
				w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
			//creating dialog form to be displayed and blocking
			myDialog = new LockingDialog(this);
			myDialog.registerHomeReceiver();
			myDialog.show();
			myDialog.Block();
			
			// Because myDialog is already set at this point, a launch with the start action only
			// updates the dialog's message and user text.
			onNewIntent(getIntent());			
		}catch (Exception e) {
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "LockActivity.onCreate().catch+="+e.getMessage());
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "LockActivity.onCreate().printStackTrace+="
					+LogHelper.FormatStackTrace(e.getStackTrace()));
			if(LogFile.debugLogging)
				e.printStackTrace();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(myDialog != null){
			// Also runs after finish() from either close branch, which do not unregister the home
			// receiver themselves, so it is released here.
			myDialog.stopBlocking();
			myDialog.unregisterHomeReceiver();
			myDialog.dismiss();
			myDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
			sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}catch(Exception e){
			if(LogFile.debugLogging)
				e.printStackTrace();
		}
		// Every key press is consumed after the broadcast, whatever its code.
		return true;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {	
		try{
		    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}catch(Exception e){
			if(LogFile.debugLogging)
				e.printStackTrace();
		}
		return true;
	}
	
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		if(intent != null){
			if(START_LOCKING_ACTION.equals(intent.getAction())){
				if(myDialog == null){
					//creating dialog form to be displayed and blocking
					myDialog = new LockingDialog(this);
					myDialog.registerHomeReceiver();
					myDialog.show();
					myDialog.Block();
			    }	
				// The stored id picks the dialog text: ids 1 to 4 give a message, any other id,
				// including the default 0, leaves it empty; only id 3 also shows the user-entered
				// message.
				int lockId = ((EmsApplication)getApplicationContext()).getSettings().getInt("SETTINGS_KEY_ANTITHEFT_LOCKED_MESSAGE", 0);
				myDialog.setMessage(lockId);
				if(3 == lockId){
					myDialog.setUserMessage();
				}
				// With id 0 the activity finishes; onDestroy dismisses the dialog and unregisters
				// its home receiver.
				if(0 == lockId || myDialog == null){
					finish();
				}
			}else{
                if(CLOSE_LOCKING_ACTION.equals(intent.getAction())){
					if(myDialog != null){
						myDialog.stopBlocking();
						myDialog.dismiss();
						// Unlocking clears the in-memory lock flag and the stored
						// ANTITHEFT_ISLOCKED value, and stores SEND_SUPPORT_REQUEST as true, which
						// the next dialog's constructor reads; with no dialog the intent changes
						// nothing.
						PhoneLocker.setLocked(false);
						((EmsApplication)getApplicationContext()).getSettings().putInt("ANTITHEFT_ISLOCKED", 0);
                        ((EmsApplication)getApplicationContext()).getSettings().putBoolean("SEND_SUPPORT_REQUEST", true);
						finish();
					}
				}else{
                    if(CLOSE_LOCKING_ACTION_WITHOUT_MESSAGE.equals(intent.getAction())){
                        if(myDialog != null){
                            // Same unlock steps as the CLOSE_LOCKING_ACTION branch.
                            myDialog.stopBlocking();
                            myDialog.dismiss();
                            PhoneLocker.setLocked(false);
                            ((EmsApplication)getApplicationContext()).getSettings().putInt("ANTITHEFT_ISLOCKED", 0);
                            ((EmsApplication)getApplicationContext()).getSettings().putBoolean("SEND_SUPPORT_REQUEST", true);
                            finish();
                        }
                    }
                }
			}
		}
	}
}
