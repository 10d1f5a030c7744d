/*
 * Shows the about screen: software and database versions, the time of the last update, the
 * activation status and the product type. onCreate binds the text views, takes the application as
 * the activation status source and tiles a gray pattern as the background. onStart fills the texts
 * each time the screen becomes visible, so the values are current after the user returns to it.
 */
package com.quanorix.emsw.main;

import android.app.Activity;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationState;
import com.quanorix.emsw.activation.core.ActivationStatusProvider;
import com.quanorix.emsw.library.FeatureChecker;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PasswordManagerUninitializedException;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.update.download.UpdateTimestamp;

import java.util.Date;

public class AboutActivity extends Activity {
	private TextView myTextViewLastUpdate;
	private TextView myTextViewVersionInfo;
	private TextView myTextViewLicense;
	private TextView myTextViewLicenseType;

	ActivationStatusProvider myLicenceState;

	/**
	 * Builds the license text: the not-possible text when there is no status source; the
	 * activation header when the state is not activated or the state object or expiration date is
	 * missing; the expiration date in GMT for an active license; and the expired text otherwise.
	 */
	private String getActivation() {
		String strActivation = getResources().getString(
				R.string.Main_About_Dialog_NotPossible);

		if (myLicenceState != null) {
			ActivationState stateObj;
			try {
				stateObj = myLicenceState.getStateObj();
				strActivation = getResources().getString(
						R.string.ActivationTypeActivity_Heaader);
				switch (myLicenceState.getState()) {
					case NotActivated:
						break;
					default:
						if (myLicenceState.isLicenseActive()) {
							if (stateObj != null) {
								Date date = stateObj.getExpirationDate();
								if (date == null) {
									break;
								}
								strActivation = date.toGMTString();
							} else {
								break;
							}
						} else {
							strActivation = getResources().getString(
									R.string.GlobalStatus_Expired);
						}
				}
			} catch (PasswordManagerUninitializedException e) {
				// The failure goes to the event log and the Android log, and the text keeps
				// whatever was assigned before the exception, at first the not-possible text.
				LogHelper.getInstance().logEvent(
						256,
						LogConstants.levelErrorFlag, LogConstants.flagDefault,
						"AboutActivity.getActivation().catch+=" + e.getMessage());
				LogHelper.getInstance().logEvent(
						256,
						LogConstants.levelErrorFlag, LogConstants.flagDefault,
						"AboutActivity.getActivation().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
				Log.e("Ems", " getActivation UninitializedException", e);
			}
		}
		return strActivation;
	}

	/**
	 * Reads the stored last update time and formats it in the device locale; when none is stored,
	 * the not-possible text is shown.
	 */
	private String getLastUpdateInfo() {
		String strLastUpd = getString(R.string.Main_About_Dialog_NotPossible);
		UpdateTimestamp updTimestamp = new UpdateTimestamp((EmsApplication) getApplication());
		Date lastUpd = updTimestamp.getLastUpdate();
		if (lastUpd != null)
			strLastUpd = lastUpd.toLocaleString();
		return strLastUpd;
	}

	/**
	 * Joins the software version, the database label and the database version. The native call
	 * fills the two-element array, and its values are shown only when it returns 1; for example,
	 * {12, 3} gives 12.3.
	 */
	private String getVersionInfo() {
		String strVersions;
		int softwareVersion[] = new int[2];
		strVersions = Tools.getSoftwareVersion(getApplicationContext()) + " ";
		strVersions += getResources().getString(R.string.Main_About_Dialog_DB)
				+ " ";
		if (Native.ScanIsDbOpened(softwareVersion) == 1)
			strVersions += softwareVersion[0] + "." + softwareVersion[1];
		else
			strVersions += getResources().getString(
					R.string.Main_About_Dialog_NotPossible);
		return strVersions;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_about_dialog);
		myTextViewLastUpdate = (TextView) findViewById(R.id.textViewLastUpdate);
		myTextViewVersionInfo = (TextView) findViewById(R.id.textViewVersions);
		myTextViewLicense = (TextView) findViewById(R.id.textViewLicense);
		myTextViewLicenseType = (TextView) findViewById(R.id.textViewLicenseType);

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.relativeLayoutBackground);

		myLicenceState = (EmsApplication) getApplication();

		Drawable patternBackgroundDrawable = null;
		BitmapDrawable bitmap = null;
		// The cast requires the pattern resource to be a bitmap; repeating it along both axes
		// makes it fill the whole layout.
		patternBackgroundDrawable = getResources().getDrawable(R.drawable.pattern_gray);
		bitmap = (BitmapDrawable) patternBackgroundDrawable;
		bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mainLayout.setBackgroundDrawable(bitmap);
	}

	@Override
	public void onStart() {
		super.onStart();
		myTextViewVersionInfo.setText(getVersionInfo());
		myTextViewLastUpdate.setText(getLastUpdateInfo());
		myTextViewLicense.setText(getActivation());

		// Feature 1 takes precedence over feature 2; with neither active, the license type view
		// keeps its layout text.
		if (FeatureChecker.isFeatureActive(1)) {
			myTextViewLicenseType.setText(R.string.ProductType_Market);
		} else if (FeatureChecker.isFeatureActive(2)) {
			myTextViewLicenseType.setText(R.string.ProductType_Web);
		}
	}
}
