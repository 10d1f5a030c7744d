/*
 * Base screen for activation forms, holding the username, password and email rows, a country
 * spinner, an activate button and a progress dialog. onCreate inflates activation_layout, binds
 * every view, takes the settings and command runner from the application, and builds an
 * ActivationRunner with a handler created on the UI thread. Subclasses use the protected helpers
 * to hide rows, set the header and button listener, and install an ActivationResultHandler. That
 * handler calls back into hideProgressDialog, showErrorDialog, refreshMainActivity and
 * myCommandRunner.
 */
package com.quanorix.emsw.activation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationRunner;
import com.quanorix.emsw.library.FeatureChecker;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.command.CommandScheduler;
import com.quanorix.emsw.library.gui.RightSpinner;
import com.quanorix.emsw.main.MainActivity;

public abstract class ActivationActivity extends Activity
{

	protected EditText myUserName;
	public EditText myEmail;
	protected EditText myPassword;
	protected TextView myUserNameText;
	protected TextView myPasswordText;
	protected TextView myEmailText;
	protected TextView myActInfo;
	protected TextView myActProduct;
	protected TextView myTextHeader;
	LinearLayout myUserNameLayout;
	LinearLayout myPasswordLayout;
	LinearLayout myEmailLayout;
	View mySeparator01;
	View mySeparator02;
	View mySeparator03;
	public RightSpinner countryspinner;
	/**
	 * Created in onCreate on the UI thread, so messages posted through it are handled on that
	 * thread.
	 */
	public Handler myResultHandler;
	public Button myActivateButton;
	/**
	 * setActivityHandler later replaces its handler with an ActivationResultHandler that carries a
	 * toast message id.
	 */
	public ActivationRunner myActivator;
	ProgressDialog myProgressDlg;
	Dialog dialog;
	String[] errorMessages;
	PreferenceStore mySettings;
	/**
	 * ActivationResultHandler posts command 3 to this after a successful activation.
	 */
	CommandScheduler myCommandRunner;
	
		
	private void switchPassToKey()
	{
		// Sets the input type to the capital-characters flag alone, replacing the type the layout
		// gave the field.
		myPassword.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	}	
	
	
	public boolean checkDataMail()
	{
		return Tools.isValidEmail(myEmail.getText().toString());
	}
	
	public boolean checkDataPass()
	{
		// Any text of length one or more passes, whitespace included; the username check works the
		// same way.
		return ((myPassword.getText().toString().length() >= 1) ? true : false);
	}
	
	public boolean checkDataUsername()
	{
		return ((myUserName.getText().toString().length() >= 1) ? true : false);
	}	
	
	public String getEmail()
	{
		return myEmail.getText().toString(); 
	}
	
	public String getKeyPass()
	{
		return myPassword.getText().toString(); 
	}
	
	public String getUsername()
	{
		return myUserName.getText().toString(); 
	}

	/**
	 * Unlike the other hide methods, this also hides the edit field itself and uses the third
	 * separator.
	 */
	protected void hideEmail()
	{
		myEmailLayout.setVisibility(View.GONE);
		myEmail.setVisibility(View.GONE);
		mySeparator03.setVisibility(View.GONE);
	}

	protected void hideKeyPass()
	{
		myPasswordLayout.setVisibility(View.GONE);
		mySeparator02.setVisibility(View.GONE);
	}
	
	public void hideProgressDialog()
	{
		// Also called from onDestroy, so the dialog is dismissed when the screen is destroyed.
		if(myProgressDlg != null)
			myProgressDlg.dismiss();
	}	
	
	protected void hideUsername()
	{
		myUserNameLayout.setVisibility(View.GONE);
		mySeparator01.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		      super.onCreate(savedInstanceState);
			  // Must come before setContentView, because Android rejects window feature requests
			  // made after content is set.
			  this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		      setContentView(R.layout.activation_layout);
			  mySettings  = ((EmsApplication)getApplication()).getSettings();
			  myCommandRunner = ((EmsApplication)getApplication()).getCommandRunner();
		   
		      //edittext
		      myUserName = (EditText) findViewById(R.id.edittextUserName);
		      myEmail = (EditText) findViewById(R.id.edittextEmail);
		      myPassword = (EditText) findViewById(R.id.edittextPassword);
		      //text
		      myUserNameText = (TextView) findViewById(R.id.textViewUserName);
		      myPasswordText = (TextView) findViewById(R.id.textViewActivationPassTitle);
		      myEmailText = (TextView) findViewById(R.id.textViewEmail);
		      myActInfo = (TextView) findViewById(R.id.activation_Info);
		      myActProduct = (TextView) findViewById(R.id.activation_product);
		      myTextHeader = (TextView) findViewById(R.id.textViewHeader);
		      //layouts
		      myUserNameLayout = (LinearLayout) findViewById(R.id.linearLayoutUsername);
		      myPasswordLayout = (LinearLayout) findViewById(R.id.linearLayoutPassword);
		      myEmailLayout = (LinearLayout) findViewById(R.id.linearLayoutEmail);
		      //separators
		      mySeparator01 = (View)findViewById(R.id.viewSeparator01);
		      mySeparator02 = (View)findViewById(R.id.viewSeparator02);
		      mySeparator03 = (View)findViewById(R.id.viewSeparator03);
		      //spinner
			  countryspinner = (RightSpinner) findViewById(R.id.spinnerCountry);
		      //button
		      myActivateButton = (Button)findViewById(R.id.buttonActivateNow);
		      myResultHandler = new Handler();
		      // The runner starts with the plain handler; setActivityHandler replaces it with a
		      // result handler.
		      myActivator = new ActivationRunner(myResultHandler, this);
		      
		      myProgressDlg = new ProgressDialog(this);
		      myProgressDlg.setIndeterminate(true);
		      // getButton can return null before the dialog has been created, so each button is
		      // hidden only if it exists.
		      if( myProgressDlg.getButton(ProgressDialog.BUTTON_POSITIVE) != null )
		    	  myProgressDlg.getButton(ProgressDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
		      if( myProgressDlg.getButton(ProgressDialog.BUTTON_NEGATIVE) != null )
		    	  myProgressDlg.getButton(ProgressDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
		      // When feature 1 is active and no account name is found, the field shows a
		      // placeholder string; otherwise it shows the account name as returned.
		      String savedEmail = Tools.getGoogleAccountName(getApplicationContext());
		      if (Tools.isBlank(savedEmail) && FeatureChecker.isFeatureActive(1))
		    	  myEmail.setText(R.string.Activation_Empty_Email);
		      else
		    	  myEmail.setText(savedEmail);
		      // Under the same feature the field is read-only, so getEmail returns either the
		      // account name or the placeholder text.
		      if (FeatureChecker.isFeatureActive(1))
		    	  myEmail.setEnabled(false);
	}    
	
	

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Dismisses the progress dialog so it is not left showing after the activity is destroyed.
		hideProgressDialog();
	}



	@Override
	public void onResume() 
	{
		super.onResume();
	}

	public void refreshMainActivity()
	{
		Intent myIntent = new Intent( this, MainActivity.class );
		// Starts MainActivity with the RECHECK_ACTIVATION action; this activity is not finished
		// here, and ActivationResultHandler finishes it afterwards.
		myIntent.setAction("RECHECK_ACTIVATION");
		startActivity(myIntent);

	}

	
	protected void setActivateButtonClickListener(View.OnClickListener listener)
	{
		myActivateButton.setOnClickListener(listener);
	}

	protected void setActivityHandler(int code)
	{
		// code is the string resource id that the handler shows as a toast on success.
		this.myActivator.setHandler(new ActivationResultHandler(this,code));
	}
	
	protected void setHeader(int title)
	{
		TextView textView = (TextView)findViewById(R.id.textViewMenuHeader);
		textView.setText(title);
	}



	protected void setKeyPassToRegKey()
	{
		// Turns the password row into a key row: its title becomes the HTML-formatted
		// Activation_Key string and the field's input type changes.
		TextView forgotKey = (TextView) findViewById(R.id.textViewActivationPassTitle);
	    forgotKey.setText(Html.fromHtml(getString(R.string.Activation_Key)));
	    switchPassToKey();
	}


	protected void setVisibilitySpinner(boolean showCountry)
	{
		// The third separator is shown only while the spinner is hidden, so exactly one of the two
		// is visible.
		if (showCountry)
		{
			countryspinner.setVisibility(View.VISIBLE);
			mySeparator03.setVisibility(View.GONE);
		}
		else
		{
			countryspinner.setVisibility(View.GONE);
			mySeparator03.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The three overloads differ only in whether the title and message are resource ids or
	 * strings, and each one calls Tools.showCustomDialog.
	 */
	public void showErrorDialog(int title, int message)
	{
		Tools.showCustomDialog(this, getString(title), getString(message));
	}

	
	protected void showErrorDialog(int title, String message)
	{
		Tools.showCustomDialog(this, getString(title), message);
	}

	public void showErrorDialog(String title, String message)
	{
		Tools.showCustomDialog(this, title, message);
	}
	
	public void showProgressDialog(int resourceId)
	{
		// Needs onCreate to have run first, since the single progress dialog is created there and
		// reused for every message.
		myProgressDlg.setMessage(getResources().getString(resourceId));
		myProgressDlg.show();
	}
	
	protected void showProgressDialog(String message)
	{
		myProgressDlg.setMessage(message);
		myProgressDlg.show();
	}
	
}
