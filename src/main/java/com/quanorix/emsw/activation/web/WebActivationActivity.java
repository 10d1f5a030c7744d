/*
 * Shows the activation menu, a list of ActivationAction entries chosen by the license state.
 * onCreate loads the layout, takes the application as the ActivationStatusProvider and refreshes
 * it, and builds the adapter and reminder. It leaves for MainActivity while the EULA flag is still
 * set. Each onStart reads getState and calls one of four builders, which set the header text and
 * refill the adapter; ActivityItemClickListener then runs the tapped entry. finishMe implements
 * Finishable by calling finish().
 */
package com.quanorix.emsw.activation.web;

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
import com.quanorix.emsw.library.Finishable;
import com.quanorix.emsw.library.PasswordManagerUninitializedException;
import com.quanorix.emsw.library.gui.AutoResizeTextView;
import com.quanorix.emsw.main.MainActivity;

import java.util.Date;

public class WebActivationActivity extends Activity implements Finishable {
    // Options
    ActivationIssueAdapter myItemAdapter;
    /**
     * Application context, used for strings and cast to EmsApplication in activated().
     */
    private Context myContext;
    /**
     * Created once in onCreate; decides whether the remind-later entry appears and is itself the
     * action of that entry.
     */
    private ActivationReminder myReminder;
    private ListView myListViewOptions;
    private TextView licenseInfo;
    // Main state
    private ActivationStatusProvider myLicenceState;

    @Override
    public void finishMe() {
	finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activation_type_layout);
	myContext = getApplicationContext();
	licenseInfo = (TextView) findViewById(R.id.activation_Date);
	// getApplication() is cast to EmsApplication here and again below, so the app's Application
	// class must be EmsApplication.
	myLicenceState = (EmsApplication) getApplication();
	if (myLicenceState != null) {
	    myLicenceState.refresh();
	}
	// Obtain list of available options.
	myListViewOptions = (ListView) findViewById(R.id.listViewItemsToFix);
	final AutoResizeTextView header = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader);
	header.setText(R.string.Activation_Menu_Header);
	myItemAdapter = new ActivationIssueAdapter(this);
	// The reminder gets the application and this activity for both of its other arguments.
	myReminder = new ActivationReminder((EmsApplication) this.getApplication(), this, this);
	// While the EULA still has to be shown, go to the main screen instead
	if (((EmsApplication) this.getApplication()).getSettings().getBoolean("MAIN_KEY_SHOW_EULA", true)) {
	    // The default is true, so with no stored value this screen always redirects; finish()
	    // closes it after MainActivity is started.
	    Intent i = new Intent(this, MainActivity.class);
	    this.startActivity(i);
	    finish();
	}
    }

    /**
     * Menu for a license never activated: the not-activated header, then five entries in the order
     * Trial, Registration, Activation, Renew, Buy. The adapter order is the order on screen, and
     * clearing first keeps repeated onStart calls from duplicating entries.
     */
    private void notActivated() {
	licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderNotAct));
	myItemAdapter.clear();
	// Trial
	myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		R.string.ActivationTypeActivity_Trial), myContext.getResources().getString(
		R.string.ActivationTypeActivity_TrialDesc), ActivateTrial.class));
	// Registration
	myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		R.string.ActivationTypeActivity_Registration), myContext.getResources().getString(
		R.string.ActivationTypeActivity_RegistrationDesc), ActivateRegistration.class));
	// Activation
	myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		R.string.ActivationTypeActivity_Activation), myContext.getResources().getString(
		R.string.ActivationTypeActivity_ActivationDesc), ActivateActivation.class));
	// Renew
	myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		R.string.ActivationTypeActivity_Renew), myContext.getResources().getString(
		R.string.ActivationTypeActivity_RenewDesc), RenewActivity.class));
	// Buy
	myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		R.string.ActivationTypeActivity_BuyNow), myContext.getResources().getString(
		R.string.ActivationTypeActivity_BuyNowDesc), BuyNowActivity.class));
	myListViewOptions.setAdapter(myItemAdapter);

    }

    /**
     * Handles the three active states from onStart. A trial license gets the trial header with its
     * expiry date, then Registration, Activation and Buy. Otherwise, if the license is active, it
     * gets the license header and Registration, Activation, Renew and Buy. In both cases a
     * remind-later entry is appended when the license will expire soon and the reminder allows it.
     * If neither check holds, the list stays empty and the header is left unchanged.
     */
    private void activated() {
	myItemAdapter.clear();
	if (myLicenceState.isTrialLicense()) {
	    try {
		// myContext must be the EmsApplication instance for this cast; if getStateObj throws
		// PasswordManagerUninitializedException, the header is left as it was but the entries
		// below are still added.
		ActivationState stateObj = ((EmsApplication) myContext).getStateObj();
		if (stateObj != null) {
		    Date correctDate = stateObj.getExpirationDate();
		    // With no expiration date the header ends in a bare newline; otherwise the date is
		    // formatted in GMT by Date.toGMTString.
		    if (correctDate != null)
			licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialLicense) + "\n"
				+ correctDate.toGMTString());
		    else
			licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialLicense) + "\n");
		} else {
		    licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialLicense) + "\n");
		}
	    } catch (PasswordManagerUninitializedException e) {
		if (LogFile.debugLogging)
		    e.printStackTrace();
	    }
	    // Registration
	    myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		    R.string.ActivationTypeActivity_Registration), myContext.getResources().getString(
		    R.string.ActivationTypeActivity_RegistrationDesc), ActivateRegistration.class));
	    // Activation
	    myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		    R.string.ActivationTypeActivity_Activation), myContext.getResources().getString(
		    R.string.ActivationTypeActivity_ActivationDesc), ActivateActivation.class));
	    // Buy
	    myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		    R.string.ActivationTypeActivity_BuyNow), myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNowDesc),
		    BuyNowActivity.class));
	    // Added last, so it sits at the bottom of the list; its action is the ActivationReminder
	    // rather than an activity class.
	    if (myLicenceState.willExpireSoon() && myReminder.shouldRemind()) {
		myItemAdapter.add(new ActivationAction(myContext.getString(R.string.ActivationExpire_RemindLater), myContext
			.getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), myReminder));
	    }
	} else if (myLicenceState.isLicenseActive()) {
	    try {
		ActivationState stateObj = ((EmsApplication) myContext).getStateObj();
		if (stateObj != null) {
		    Date correctDate = stateObj.getExpirationDate();
		    if (correctDate != null)
			licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense) + "\n"
				+ correctDate.toGMTString());
		    else
			licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense) + "\n");
		} else {
		    licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense) + "\n");
		}
	    } catch (PasswordManagerUninitializedException e) {
		if (LogFile.debugLogging)
		    e.printStackTrace();
	    }

	    // Registration
	    myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		    R.string.ActivationTypeActivity_Registration), myContext.getResources().getString(
		    R.string.ActivationTypeActivity_RegistrationDesc), ActivateRegistration.class));
	    // Activation
	    myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		    R.string.ActivationTypeActivity_Activation), myContext.getResources().getString(
		    R.string.ActivationTypeActivity_ActivationDesc), ActivateActivation.class));
	    // Renew
	    myItemAdapter.add(new ActivationAction(myContext.getResources().getString(R.string.ActivationTypeActivity_Renew),
		    myContext.getResources().getString(R.string.ActivationTypeActivity_RenewDesc), RenewActivity.class));
	    // Buy
	    myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		    R.string.ActivationTypeActivity_BuyNow), myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNowDesc),
		    BuyNowActivity.class));
	    // Same remind-later rule as for a trial license.
	    if (myLicenceState.willExpireSoon() && myReminder.shouldRemind()) {
		myItemAdapter.add(new ActivationAction(myContext.getString(R.string.ActivationExpire_RemindLater), myContext
			.getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), myReminder));
	    }
	}
	myListViewOptions.setAdapter(myItemAdapter);
    }

    /**
     * For an expired license: the expired header and four entries, Registration, Activation, Renew
     * and Buy, with no Trial.
     */
    private void expired() {
	licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicenseExpired));
	myItemAdapter.clear();
	// Registration
	myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		R.string.ActivationTypeActivity_Registration),
		myContext.getResources().getString(R.string.ActivationTypeActivity_RegistrationDesc), ActivateRegistration.class));
	// Activation
	myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		R.string.ActivationTypeActivity_Activation), myContext.getResources()
		.getString(R.string.ActivationTypeActivity_ActivationDesc), ActivateActivation.class));
	// Renew
	myItemAdapter
		.add(new ActivationAction(myContext.getResources().getString(R.string.ActivationTypeActivity_Renew), myContext
			.getResources().getString(R.string.ActivationTypeActivity_RenewDesc), RenewActivity.class));
	// Buy
	myItemAdapter.add(new ActivationAction(myContext.getResources()
		.getString(R.string.ActivationTypeActivity_BuyNow), myContext.getResources()
		.getString(R.string.ActivationTypeActivity_BuyNowDesc), BuyNowActivity.class));
	myListViewOptions.setAdapter(myItemAdapter);
    }

    /**
     * For an expired trial: three entries, Registration, Activation and Buy, with neither Trial
     * nor Renew; clearing before setting the header gives the same result as the other builders'
     * order.
     */
    private void trialExpired() {
	myItemAdapter.clear();
	licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialExpired));
	// Registration
	myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		R.string.ActivationTypeActivity_Registration),
		myContext.getResources().getString(R.string.ActivationTypeActivity_RegistrationDesc), ActivateRegistration.class));
	// Activation
	myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
		R.string.ActivationTypeActivity_Activation), myContext.getResources()
		.getString(R.string.ActivationTypeActivity_ActivationDesc), ActivateActivation.class));
	// Buy
	myItemAdapter.add(new ActivationAction(myContext.getResources()
		.getString(R.string.ActivationTypeActivity_BuyNow), myContext.getResources()
		.getString(R.string.ActivationTypeActivity_BuyNowDesc), BuyNowActivity.class));
	myListViewOptions.setAdapter(myItemAdapter);
    }

    @Override
    public void onStart() {
	super.onStart();
	// Fill the options for the current license state
	switch (myLicenceState.getState()) {
	case NotActivated:
	    notActivated();
	    break;
	case TrialWillExpire:
	case WillExpire:
	case Active:
	    activated();
	    break;
	case TrialExpired:
	    trialExpired();
	    break;
	case Expired:
	    expired();
	    break;
	default:
	    break;
	}
	// A new listener is attached on each onStart and replaces the previous one.
	myListViewOptions.setOnItemClickListener(new ActivityItemClickListener(this));
    }

}
