/*
 * Full-screen translucent dialog that gates starting an activity behind the password of a
 * ProtectionModule. show() opens it only when PasswordManager reports the module as protected;
 * otherwise it starts the stored Intent at once. verifyPassword() is the check routine, and it
 * ends in one of three ways: it starts the Intent, it resets the password when the text passes
 * Tools.isValidCheckCode, or it counts a failed try. From the third failed try it shows the
 * reminder phrase, and from the fourth it also shows reset instructions and the support-request
 * button. The try counter and these hints go back to their hidden state on certain hardware keys
 * while the input method is not active, and on state restore.
 */
package com.quanorix.emsw.library.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.PasswordManager;
import com.quanorix.emsw.library.PasswordManagerUninitializedException;
import com.quanorix.emsw.library.ProtectionModule;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.main.MainActivity;
import com.quanorix.emsw.main.UninstallWizard;

public class PasswordGuardDialog extends Dialog {
	
	final Context myContext;	
	ProtectionModule myModule;
	EditText myPasswordText;
	Class myActivityToStart;	
	/**
	 * Number of failed attempts in a row while this dialog is open. It goes back to 0 on success,
	 * on the listed hardware keys while the keyboard is not active, and in onRestoreInstanceState.
	 */
	int myTryCounter;
	Button myOkButton;
	Button buttonSupportRequest;
	/**
	 * Intent that is started after a successful unlock, or by show() directly when the module is
	 * not protected. The first constructor builds it from a class; the second takes it as given.
	 */
	Intent myActivity;
	
	/**
	 * The support button gets a listener only when the SEND_SUPPORT_REQUEST setting is true, which
	 * is the default. When the setting is false, the button is disabled instead.
	 */
	public PasswordGuardDialog(Context context, Class cls, ProtectionModule module) {						
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.setContentView(R.layout.password_guard_layout);			
		this.myContext = context;	
		myModule = module;	
		myActivityToStart = cls;
		myPasswordText = (EditText) this.findViewById(R.id.editTextPassword);	
		buttonSupportRequest = (Button) this.findViewById(R.id.buttonSendRequest);
		if (((EmsApplication) myContext.getApplicationContext()).getSettings().getBoolean("SEND_SUPPORT_REQUEST",true))
			buttonSupportRequest.setOnClickListener(new PasswordGuardSupportClickListener(this));
		else
			buttonSupportRequest.setEnabled(false);
		
		myPasswordText.addTextChangedListener(new PasswordTextWatcher(this));
		myOkButton = (Button) this.findViewById(R.id.unlockButton);
		myTryCounter = 0;
		myActivity = new Intent(getContext(),myActivityToStart);
		
        this.setBackground();
	}
	
	/**
	 * Sets up the same views as the class-based constructor, with three differences: it blurs the
	 * window behind, it hides and empties the request-result text, and it wires a different
	 * listener to the support button.
	 */
	public PasswordGuardDialog(Context context, Intent cls, ProtectionModule module ) {						
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.setContentView(R.layout.password_guard_layout);
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_BLUR_BEHIND );
	    this.myContext = context;	
		myModule = module;	
		myPasswordText = (EditText) this.findViewById(R.id.editTextPassword);	
		buttonSupportRequest = (Button) this.findViewById(R.id.buttonSendRequest);
		
		if (((EmsApplication) myContext.getApplicationContext()).getSettings().getBoolean("SEND_SUPPORT_REQUEST",true))
		{
			TextView requestResultView = (TextView) this.findViewById(R.id.textViewRequestResult); 
			requestResultView.setVisibility(8);
			requestResultView.setText("");
			buttonSupportRequest.setOnClickListener(new PasswordGuardRequestClickListener(this));	
		}
		else
			buttonSupportRequest.setEnabled(false);
		
		myPasswordText.addTextChangedListener(new PasswordTextWatcher(this));
		this.setBackground();		
		myOkButton = (Button) this.findViewById(R.id.unlockButton);
		myTryCounter = 0;
		myActivity = cls;
		
	}
	/**
	 * 
	 * Sets background image
	 */
	private void setBackground()
    {    	
        RelativeLayout lay = (RelativeLayout) this.findViewById(R.id.relativeLayoutLockActivity);          
        // The gray pattern is tiled in both directions across the root layout rather than
        // stretched.
        BitmapDrawable backgrimg= (BitmapDrawable)myContext.getResources().getDrawable(R.drawable.pattern_gray);  
        backgrimg.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);        
        lay.setBackgroundDrawable(backgrimg);        
    }
	
	/*
	 * 
	 * Password check routine 
	 * */
	final void verifyPassword()
	{			
		try 
		{
			// dismiss() does not return from this method, so the field is still read and checked
			// afterward.
			if(!PasswordManager.initialize(myContext).hasPassword())
				dismiss();
			
	        // Trimming first means input of only spaces counts as empty: it is ignored and is not
	        // counted as a try. The field is cleared before the check, so every attempt leaves it
	        // empty.
	        String text = myPasswordText.getText().toString().trim();
	        myPasswordText.getText().clear();
	        if(text!=null && text.length() > 0)
	        {	     
	        	// On a correct password, the support-request setting is switched back on and the
	        	// counter is reset. The dialog is then dismissed before the stored Intent starts.
	        	if(PasswordManager.initialize(myContext).checkPassword(myModule, text))
	        	{	  
	        		((EmsApplication) myContext.getApplicationContext()).getSettings().setBoolean("SEND_SUPPORT_REQUEST", true);
	                    myTryCounter = 0;                     
	                    
	                    // If the target is UninstallWizard, matched by class name ignoring case,
	                    // two things happen before it starts: the UNINSTALL_PASSWORD setting is
	                    // turned off and the wizard's static REMOVE_FROM_WIZARD flag is set.
	                    if(myActivity.getComponent().getClassName().equalsIgnoreCase("com.quanorix.emsw.main.UninstallWizard"))
	                    {
	                    	((EmsApplication) myContext.getApplicationContext()).getSettings().setBoolean("UNINSTALL_PASSWORD", false);
	                    	UninstallWizard.REMOVE_FROM_WIZARD = true;	                    	
	                    }
	                    this.dismiss();	                    
	                    this.getContext().startActivity(myActivity);
	          
	        	}
	        	else if(Tools.isValidCheckCode(myContext, text))
	        	{
	        		// This runs for text that is not the password but passes the check-code test.
	        		// It resets the stored password and starts MainActivity with the
	        		// RECHECK_ACTIVATION action. If the reset returns false, nothing happens and
	        		// no try is counted.
	        		if(PasswordManager.initialize(myContext).resetPassword())
	        		{
	        			((EmsApplication) myContext.getApplicationContext()).getSettings().setBoolean("SEND_SUPPORT_REQUEST", true);
	        			Intent i = new Intent(myContext, MainActivity.class);
	        			i.setAction("RECHECK_ACTIVATION");	        			
	        			myContext.startActivity(i);
	        			this.dismiss();
	        		}
	        	}
	        	else 
	        	{	
	        		// Any other text is a failed try. Tries 1 and 2 change nothing on screen, and
	        		// try 3 shows a non-blank reminder phrase. Try 4 additionally hides the
	        		// keyboard and shows the reset instructions and support button. Later tries
	        		// refresh those views but do not touch the keyboard again.
	        		myTryCounter++;
	        		if (myTryCounter >= 3)
	        		{	        			
	        			String ReminderPhrase = PasswordManager.initialize(myContext).getReminderPhrase();
	        			if (ReminderPhrase != null && ReminderPhrase.trim().length() > 0)
	        			{
	        				TextView remForgetPassText = (TextView) this.findViewById(R.id.textViewReminderPhrase);
	        	            remForgetPassText.setVisibility(0);	        			
	        	            remForgetPassText.setText(PasswordManager.initialize(myContext).getReminderPhrase());
	        			}
	        			if (myTryCounter > 3)
	        			{	        				
	        	            if (myTryCounter == 4 )	        	            	
	        	            	((InputMethodManager) myContext.getSystemService("input_method")).hideSoftInputFromWindow(myPasswordText.getWindowToken(), 0);
	        	            
	        	            TextView restorePasswordText = (TextView) this.findViewById(R.id.textViewResetPassText);
	        	            // The instruction is built from string resources in this order: the
	        	            // first message part, the SMS command prefix, a space, the reset
	        	            // command, then the second message part.
	        	            String restorePasswordCommand = myContext.getResources().getString(R.string.WrongPassword_Dialog_RestorePassPartOne)
	        	            							+ myContext.getResources().getString(R.string.Antitheft_SMS_CMD_prefix) + " "
	        	            							+ myContext.getResources().getString(R.string.Antitheft_SMS_CMD_ResetPsswd)
	        	            							+ myContext.getResources().getString(R.string.WrongPassword_Dialog_RestorePassPartTwo);
	        	            restorePasswordText.setText(restorePasswordCommand);
	        	            restorePasswordText.setVisibility(0);
	        	            buttonSupportRequest.setVisibility(0);
	        	           
	        	            // When the support button is disabled, the FeedBack_Success text is
	        	            // shown in the request-result view.
	        	            if (!buttonSupportRequest.isEnabled())
	        	            {
	        	            	TextView requestResultView = (TextView) this.findViewById(R.id.textViewRequestResult);  
	        	            	requestResultView.setVisibility(0);
	        	            	requestResultView.setText(myContext.getResources().getString(R.string.FeedBack_Success));
	        	            }	        	            
	        			}		        			
	        		}	        		
	        	}        	
	        }  
		}
		catch (PasswordManagerUninitializedException e) 
		{
			// An uninitialized PasswordManager is logged only when debug logging is on, then
			// rethrown as an unchecked RuntimeException.
			if(LogFile.debugLogging)
			{
				Log.e("Ems",String.valueOf(e.getMessage()));
			}
			e.printStackTrace();
			throw new RuntimeException();
		}     			
	}	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){		
		
		// Only these keys trigger the reset, and only while the input method manager reports
		// itself inactive. The event always goes on to the default handling afterward.
		if(event.getKeyCode() == android.view.KeyEvent.KEYCODE_HOME 
		   || event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK
		   || event.getKeyCode() == android.view.KeyEvent.KEYCODE_CALL
		   || event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENDCALL
		   || event.getKeyCode() == android.view.KeyEvent.KEYCODE_POWER
		   || event.getKeyCode() == android.view.KeyEvent.KEYCODE_CAMERA)
		{
			InputMethodManager imm = (InputMethodManager)myContext.getSystemService("input_method");
			if(!imm.isActive())
			{
				// reset
				myTryCounter = 0;
				TextView txt = (TextView) this.findViewById(R.id.textViewResetPassText);
				txt.setText("");
				txt.setVisibility(8);
				Button btn = (Button)findViewById(R.id.buttonSendRequest);
				btn.setVisibility(8);
				TextView remForgetPassText = (TextView) this.findViewById(R.id.textViewReminderPhrase);
				remForgetPassText.setVisibility(8);
				remForgetPassText.setText("");
				TextView reqResult = (TextView)findViewById(R.id.textViewRequestResult);
				reqResult.setVisibility(8);
			}						
		}
	
	  return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Returns the counter and every hint view to the same hidden starting state that
	 * dispatchKeyEvent restores.
	 */
	@Override
	public void onRestoreInstanceState(Bundle inState){
		super.onRestoreInstanceState(inState);
		// reset main state
		myTryCounter = 0;
		
		TextView txt = (TextView) this.findViewById(R.id.textViewResetPassText);
		txt.setText("");
		txt.setVisibility(8);
		Button btn = (Button)findViewById(R.id.buttonSendRequest);
		btn.setVisibility(8);
		
		TextView remForgetPassText = (TextView) this.findViewById(R.id.textViewReminderPhrase);
		remForgetPassText.setVisibility(8);
		remForgetPassText.setText("");
		TextView reqResult = (TextView)findViewById(R.id.textViewRequestResult);
		reqResult.setVisibility(8);	
	}
	
	/*(non-Javadoc)
	 * @see android.app.Dialog#onStart()
	 */
	@Override
	public void onStart()
	{
		// Listeners are attached here, so each start of the dialog installs fresh instances on the
		// OK button and the password field.
		myOkButton.setOnClickListener(new PasswordGuardVerifyListener(this));
		myPasswordText.setOnEditorActionListener(new PasswordEditorActionListener(this));
	}
	/*(non-Javadoc)
	 * @see android.app.Dialog#show()
	 */
	@Override
	public void show()  
	{
		try 
		{
			// Protection is checked when the dialog is shown, not when it is built. A module that
			// is no longer protected therefore skips the dialog and launches the Intent.
			if(PasswordManager.initialize(myContext).isProtected(myModule))
			{
				super.show();
			}
			else
			{				
				this.getContext().startActivity(myActivity);
			}
		}
		catch (PasswordManagerUninitializedException e) 
		{
			if(LogFile.debugLogging)
			{
				Log.d("Ems",String.valueOf(e.getMessage()));
			}
			e.printStackTrace();
			throw new RuntimeException();
		}	
	}
}
