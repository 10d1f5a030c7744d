/*
 * Activation hub screen listing the actions that fit the current license state. onCreate inflates
 * the layout, refreshes the license status held by the EmsApplication, and creates the shared list
 * adapter and the reminder. If the EULA still needs showing, it hands over to MainActivity and
 * finishes. On each start, onStart picks one of four builders by LicenseState; each clears the
 * adapter, sets the header, adds ActivationAction rows and reattaches the adapter.
 * JapanOptionClickListener then handles taps.
 */
package com.quanorix.emsw.activation.japan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.ActivationAction;
import com.quanorix.emsw.activation.ActivationIssueAdapter;
import com.quanorix.emsw.activation.core.ActivationReminder;
import com.quanorix.emsw.activation.core.ActivationState;
import com.quanorix.emsw.activation.core.ActivationStatusProvider;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.Finishable;
import com.quanorix.emsw.library.PasswordManagerUninitializedException;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.gui.AutoResizeTextView;
import com.quanorix.emsw.main.MainActivity;

import java.util.Date;

public class JapanActivationActivity extends Activity implements Finishable {

  /**
   * The adapter is reused across onStart calls; each builder clears it first, so returning to the
   * screen does not duplicate rows.
   */
  ActivationIssueAdapter myItemAdapter;
  private ActivationStatusProvider myLicenceState;
  private TextView licenseInfo;
  private ListView myListViewOptions;
  /**
   * Application context; the casts to EmsApplication rely on it being the application object.
   */
  private Context myContext;
  private ActivationReminder myReminder;

  /**
   * Active, WillExpire and TrialWillExpire all reach here. Trial licenses are checked before
   * active ones, and the two branches differ only in the header string. If neither holds, the list
   * is emptied and the header keeps its previous text.
   */
  private void activated() {
    myItemAdapter.clear();

    if (myLicenceState.isTrialLicense()) {
      try {

        // The header becomes the label, a newline and the expiry date in GMT form, or just the
        // label and newline when there is no state or date. If the password manager is
        // uninitialized, the header is left unchanged.
        ActivationState state = ((EmsApplication) myContext).getStateObj();
        if (state != null) {
          Date date = state.getExpirationDate();
          if (date != null) {
            licenseInfo.setText(myContext.getResources().
                getString(R.string.ActivationHeaderTrialLicense) + "\n" +
                date.toGMTString());

          } else {
            licenseInfo.setText(myContext.getResources().
                getString(R.string.ActivationHeaderTrialLicense) + "\n");
          }
        } else {
          licenseInfo.setText(myContext.getResources().
              getString(R.string.ActivationHeaderTrialLicense) + "\n");
        }
      } catch (PasswordManagerUninitializedException e) {
        if (LogFile.debugLogging) {
          e.printStackTrace();
        }
      }

      myItemAdapter
          .add(new ActivationAction(
              myContext.getResources().getString(
                  R.string.ActivationTypeActivity_Activation), myContext
              .getResources().getString(
                  R.string.ActivationTypeActivity_ActivationDesc),
              ActivateActivation.class));

      myItemAdapter.add(new ActivationAction(myContext.getResources()
          .getString(R.string.ActivationTypeActivity_BuyNow), myContext
          .getResources().getString(R.string.ActivationTypeActivity_BuyNowDesc),
          BuyNowActivity.class));

      // The remind-later row appears only when the license will expire soon and the reminder's
      // saved period allows it. It carries the reminder object instead of an activity class.
      if (myLicenceState.willExpireSoon()) {
        if (myReminder.shouldRemind()) {
          myItemAdapter.add(new ActivationAction(myContext
              .getString(R.string.ActivationExpire_RemindLater),
              myContext.getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix),
              myReminder));
        }
      }

    } else if (myLicenceState.isLicenseActive()) {
      // activated
      try {
        ActivationState state = ((EmsApplication) myContext).getStateObj();
        if (state != null) {
          Date date = state.getExpirationDate();
          if (date != null) {
            licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense)
                + "\n" + date.toGMTString());
          } else {
            licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense)
                + "\n");
          }
        } else {
          licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense)
              + "\n");
        }
      } catch (PasswordManagerUninitializedException e) {
        if (LogFile.debugLogging) {
          e.printStackTrace();
        }
      }

      myItemAdapter
          .add(new ActivationAction(
              myContext.getResources().getString(
                  R.string.ActivationTypeActivity_Activation), myContext
              .getResources().getString(
                  R.string.ActivationTypeActivity_ActivationDesc),
              ActivateActivation.class));

      myItemAdapter.add(new ActivationAction(myContext.getResources()
          .getString(R.string.ActivationTypeActivity_BuyNow), myContext
          .getResources().getString(R.string.ActivationTypeActivity_BuyNowDesc),
          BuyNowActivity.class));

      if (myLicenceState.willExpireSoon()) {
        if (myReminder.shouldRemind()) {
          myItemAdapter.add(new ActivationAction(myContext.
              getString(R.string.ActivationExpire_RemindLater),
              myContext.getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix),
              myReminder));
        }
      }
    }
    myListViewOptions.setAdapter(myItemAdapter);
  }

  /**
   * Expired paid license: the header plus activation and purchase rows, with no reminder row.
   */
  private void expired() {
    licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicenseExpired));
    myItemAdapter.clear();
    myItemAdapter
        .add(new ActivationAction(
            myContext.getResources().getString(
                R.string.ActivationTypeActivity_Activation), myContext
            .getResources().getString(
                R.string.ActivationTypeActivity_ActivationDesc),
            ActivateActivation.class));

    myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
        R.string.ActivationTypeActivity_BuyNow), myContext.getResources()
        .getString(R.string.ActivationTypeActivity_BuyNowDesc),
        BuyNowActivity.class));
    myListViewOptions.setAdapter(myItemAdapter);

  }

  /**
   * This activity is passed as the Finishable to the reminder's dialog listener.
   */
  @Override
  public void finishMe() {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activation_type_layout);
    myContext = this.getApplicationContext();

    licenseInfo = (TextView) findViewById(R.id.activation_Date);

    // The application doubles as the ActivationStatusProvider; refresh runs here before onStart
    // reads getState.
    myLicenceState = ((EmsApplication) getApplication());
    if (myLicenceState != null) {
      myLicenceState.refresh();
    }
    myListViewOptions = (ListView) findViewById(R.id.listViewItemsToFix);

    AutoResizeTextView navLabel = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader);
    navLabel.setText(R.string.Activation_Menu_Header);
    myItemAdapter = new ActivationIssueAdapter(this);
    // The activity itself serves as both the dialog context and the Finishable. The reminder reads
    // REMINDER_PERIOD once per creation, while shouldRemind rereads it.
    myReminder = new ActivationReminder((EmsApplication) getApplication(), this, this);

    PreferenceStore settings = ((EmsApplication) getApplication()).getSettings();
    // A missing key counts as true. Finishing inside onCreate makes Android skip onStart and go
    // straight to onDestroy, so no list is built.
    boolean showEULA = settings.getBoolean("MAIN_KEY_SHOW_EULA", true);

    if (showEULA) {
      Intent launchIntent = new Intent(this, MainActivity.class);
      startActivity(launchIntent);
      finish();
    }

  }

  @Override
  public void onStart() {
    super.onStart();

    // Each of the six LicenseState constants has a case, so the adapter is always refilled; three
    // states share activated().
    switch (myLicenceState.getState()) {
      case Active:
      case TrialWillExpire:
      case WillExpire:
        activated();
        break;

      case Expired:
        expired();
        break;

      case NotActivated:
        notActivated();
        break;

      case TrialExpired:
        trialExpired();
        break;
    }

    // The listener is attached after the adapter is filled, and a new one is created on each
    // start.
    myListViewOptions.setOnItemClickListener(new JapanOptionClickListener(this));
  }

  /**
   * The only state that offers the trial row, listed ahead of the activation and purchase rows.
   */
  private void notActivated() {

    licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderNotAct));

    myItemAdapter.clear();

    myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
        R.string.ActivationTypeActivity_Trial), myContext.getResources()
        .getString(R.string.ActivationTypeActivity_TrialDesc),
        ActivateTrial.class));

    myItemAdapter
        .add(new ActivationAction(
            myContext.getResources().getString(
                R.string.ActivationTypeActivity_Activation), myContext
            .getResources().getString(
                R.string.ActivationTypeActivity_ActivationDesc),
            ActivateActivation.class));

    myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
        R.string.ActivationTypeActivity_BuyNow), myContext.getResources()
        .getString(R.string.ActivationTypeActivity_BuyNowDesc),
        BuyNowActivity.class));
    myListViewOptions.setAdapter(myItemAdapter);

  }

  /**
   * Same rows as expired(); only the trial-expired header differs.
   */
  private void trialExpired() {
    myItemAdapter.clear();

    licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialExpired));

    myItemAdapter
        .add(new ActivationAction(
            myContext.getResources().getString(
                R.string.ActivationTypeActivity_Activation), myContext
            .getResources().getString(
                R.string.ActivationTypeActivity_ActivationDesc),
            ActivateActivation.class));

    myItemAdapter.add(new ActivationAction(myContext.getResources().getString(
        R.string.ActivationTypeActivity_BuyNow), myContext.getResources()
        .getString(R.string.ActivationTypeActivity_BuyNowDesc),
        BuyNowActivity.class));

    myListViewOptions.setAdapter(myItemAdapter);
  }

}
