/*
 * Shows the license status screen and the list of actions the user can take. onCreate wires the
 * views and refreshes the application's activation status. If the MAIN_KEY_SHOW_EULA setting is
 * true or absent, onCreate starts MainActivity and finishes instead. Each onStart reads the
 * license state, writes a header from it and rebuilds the action list, so returning from a
 * sub-screen shows the current state. Taps on the list go to MarketActivationItemListener.
 */
package com.quanorix.emsw.activation.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.ActivationAction;
import com.quanorix.emsw.activation.ActivationIssueAdapter;
import com.quanorix.emsw.activation.core.ActivationReminder;
import com.quanorix.emsw.activation.core.ActivationState;
import com.quanorix.emsw.activation.core.ActivationStatusProvider;
import com.quanorix.emsw.activation.core.LicenseState;
import com.quanorix.emsw.library.Finishable;
import com.quanorix.emsw.library.PasswordManagerUninitializedException;
import com.quanorix.emsw.library.gui.AutoResizeTextView;
import com.quanorix.emsw.main.MainActivity;

import java.util.Date;

public class MarketActivationActivity extends Activity implements Finishable
{
    /**
     * Holds the ActivationAction entries. It is cleared and refilled on every onStart.
     */
    ActivationIssueAdapter myItemAdapter;
    
    private ListView myListViewOptions;
    private Context myContext;
    /**
     * This is the application object itself, set in onCreate from getApplication.
     */
    private ActivationStatusProvider myLicenceState;
    private TextView licenseInfo;
    private ActivationReminder myReminder ;
    
    
    /**
     * Turns a license state into header text. NotActivated and any state not listed below use the
     * default text. Active, TrialWillExpire and WillExpire show the trial or full license title on
     * its own line, plus the expiry date in GMT form when the application holds one. If a
     * PasswordManagerUninitializedException is thrown, the text assigned so far is returned, or
     * the empty string if none was.
     */
    private String getLicenseInfo(LicenseState state)
    {
    	String licenseInfoText = "";
    	try
    	{
    		switch (state)
	    	{
	    		case NotActivated:
	    		default:
	    			licenseInfoText = myContext.getResources().getString(R.string.ActivationHeaderNotAct);
	    			break;
	    		case Active:
	    		case TrialWillExpire:
	    		case WillExpire:			
	    			licenseInfoText = myContext.getResources().getString(myLicenceState.isTrialLicense()? R.string.ActivationHeaderTrialLicense : R.string.ActivationHeaderLicense)+"\n";
	    			// The cast works because myContext comes from getApplicationContext in
	    			// onCreate. If the application is not an EmsApplication, it throws
	    			// ClassCastException.
	    			EmsApplication app = (EmsApplication)myContext;
	    			ActivationState userInfo = app.getStateObj();
	    			if(userInfo != null)
	    			{
	    	            Date expirationDate = userInfo.getExpirationDate();
	    	            
	    	            if(expirationDate != null)
	    	                licenseInfoText += expirationDate.toGMTString(); 
	    	        }
	    			break;
	    		case TrialExpired:	
	    				licenseInfoText = myContext.getResources().getString(R.string.ActivationHeaderTrialExpired);
	    			break;
	    		case Expired:	
    				licenseInfoText = myContext.getResources().getString(R.string.ActivationHeaderLicenseExpired);
    			break;
	    	}
	    	
    	}
    	catch(PasswordManagerUninitializedException e) 
        {
            if (LogFile.debugLogging) e.printStackTrace();
        }
    	
    	return licenseInfoText;
    }

    public void finishMe()
    {
        this.finish();
    }
    
    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activation_type_layout);
        
        // The application context is kept for resource lookups and for the cast in getLicenseInfo.
        myContext = this.getApplicationContext();
        
        licenseInfo = (TextView) findViewById(R.id.activation_Date);
        
        myLicenceState = ((EmsApplication)getApplication());
		if (myLicenceState != null){
			myLicenceState.refresh();
		}
		
        //set list view
        myListViewOptions = (ListView)findViewById(R.id.listViewItemsToFix);
        //set headers
        
        AutoResizeTextView headerTextView = (AutoResizeTextView)findViewById(R.id.textViewMenuHeader);
        headerTextView.setText(R.string.Activation_Menu_Header);
        
        myItemAdapter = new ActivationIssueAdapter(this);
        myReminder = new ActivationReminder((EmsApplication)getApplication(), this, this); 
        
        // The default of true means the hand-off runs until the setting is stored as false.
        // Calling finish inside onCreate makes the system go straight to onDestroy, so onStart
        // never fills the list in that case.
        boolean m_ShowMsg = ((EmsApplication) this.getApplication()).getSettings().getBoolean("MAIN_KEY_SHOW_EULA", true);
        if (m_ShowMsg)
        {
        	Intent myIntent = new Intent(this, MainActivity.class);
            startActivity(myIntent);
            this.finish();
        }
        
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
	public void onStart()
    {
        super.onStart();
        
        LicenseState licenseState = myLicenceState.getState();
        
        licenseInfo.setText(getLicenseInfo(licenseState));
        
        // Clearing first stops entries from piling up, because onStart runs every time the screen
        // becomes visible again.
        myItemAdapter.clear();
                
        // Trial is offered only while nothing has been activated.
        if(licenseState == LicenseState.NotActivated)
        {
        	myItemAdapter.add(new ActivationAction(myContext.getResources().getString(R.string.ActivationTypeActivity_Trial), myContext.getResources().getString(R.string.ActivationTypeActivity_TrialDesc), MarketTrialActivity.class));
        }

        // Renew appears only for a non-trial license in any state other than NotActivated; every
        // other case gets Buy Now. For example, a never-activated device lists Trial, Buy Now and
        // Load, while an active trial lists Buy Now and Load.
        if(licenseState != LicenseState.NotActivated && !myLicenceState.isTrialLicense())
        {
        	myItemAdapter.add(new ActivationAction(myContext.getResources().getString(R.string.ActivationTypeActivity_Renew), myContext.getResources().getString(R.string.ActivationTypeActivity_RenewMarketDesc), MarketRenewActivity.class));
        } else {
        	myItemAdapter.add(new ActivationAction(myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNow), myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNowDesc), MarketBuyActivity.class));
        }

        // Load is always listed, after the Trial and Buy or Renew entries.
        myItemAdapter.add(new ActivationAction(myContext.getResources().getString(R.string.ActivationTypeActivity_Load), myContext.getResources().getString(R.string.ActivationTypeActivity_LoadMarketDesc), MarketLoadActivity.class));
        // The remind-later entry takes the reminder itself as its target instead of an activity
        // class. It appears only when the license will expire soon and the reminder reports it is
        // due.
        if (myLicenceState.willExpireSoon() && this.myReminder.shouldRemind()) {
            myItemAdapter.add(new ActivationAction(this.myContext.getString(R.string.ActivationExpire_RemindLater),
                    this.myContext.getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), myReminder));
        }

        // The adapter and a new item listener are attached again on each start.
        myListViewOptions.setAdapter(myItemAdapter);

        myListViewOptions.setOnItemClickListener(new MarketActivationItemListener(this));
        
    }
  
}
