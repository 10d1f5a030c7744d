/*
 * Builds a license request from device info and runs a synchronous activation through
 * ActivationRunner, choosing the activation mode from which feature flag is active and from
 * syncMode. With syncMode 1 it first loads stored credentials, re-encodes and encrypts them, and
 * attaches them to the request. The runner's result becomes errorCode, which getResult returns.
 * Unless the result counts as another error, it also clears the DEXTER_LICENSE_RESYNC preference.
 */
package com.quanorix.emsw.library.command.task;

import android.app.Application;
import android.util.Base64;
import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.activation.core.ActivationException;
import com.quanorix.emsw.activation.core.ActivationRunner;
import com.quanorix.emsw.activation.core.ActivationState;
import com.quanorix.emsw.activation.core.DeviceInfo;
import com.quanorix.emsw.activation.core.LicenseRequest;
import com.quanorix.emsw.library.FeatureChecker;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PasswordManagerUninitializedException;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.command.Command;
import com.quanorix.emsw.library.command.CommandError;

import java.io.UnsupportedEncodingException;

public class ActivationResyncCommand implements Command {
	Application application;
	PreferenceStore settings;
	/**
	 * Holds the initial value until execute assigns it, so getResult called before execute returns
	 * that value rather than an activation result.
	 */
	int errorCode;
	/**
	 * Never assigned in this class, so getError always returns null and failures show only through
	 * errorCode.
	 */
	CommandError error;
	/**
	 * A value of 1 selects the credential-bearing path; any other value selects the plain sync
	 * mode for the active feature.
	 */
	int syncMode;
	
	public ActivationResyncCommand(Application application, int syncMode) {
		this.application = application;
		// Assumes the Application is an EmsApplication; any other type throws ClassCastException
		// at construction.
		settings = ((EmsApplication)application).getSettings();
		errorCode = -57005;
		error = null;
		this.syncMode = syncMode;
	}
	
	@Override
	public int getType() {
		return 8;
	}

	@Override
	public void setArgument(Object argument) {
		return;
	}

	@Override
	public Object getResult() {
		return errorCode;
	}

	@Override
	public void execute() {
		if (LogFile.debugLogging) Log.i("Ems", "-------------------------Starting to execute a command : " + this.toString());
		
		LicenseRequest request = DeviceInfo.buildRequest(application.getApplicationContext());
		
    	int result = 0;
    	final ActivationRunner runner = new ActivationRunner(null, application);
    	
		// If neither feature 1 nor feature 2 is active, no activation runs, result stays 0, and
		// the code below sets errorCode to 0 and clears the resync flag.
		if (FeatureChecker.isFeatureActive(1)) {
	    	if (syncMode == 1) {
				try {
					// Under feature 1, credentials come from the application's state object; the
					// feature 2 branch reads them from a new ActivationState instead.
					final String user = ((EmsApplication)application).getStateObj().getUserName();
					final String pass = ((EmsApplication)application).getStateObj().getPassword();					
					 // Without a stored license or with a blank user or password, the request is
					 // skipped and counted as result 0.
					 if (!ActivationState.licenseExists(application.getApplicationContext()) 
					   || Tools.isBlank(user)
					   || Tools.isBlank(pass)) {
						 result = 0;
					} else {
						// Java's "UTF-16" encoder writes a 2-byte byte order mark first, and the
						// copies below drop it. For example, "ab" encodes to 6 bytes and trims to
						// 4. Because blank values are rejected above, each array holds at least
						// the mark plus one character.
						final byte[] userBa = user.getBytes("UTF-16");
						final byte[] passwdBa = pass.getBytes("UTF-16");
						byte[] userBaTrimmed = new byte[userBa.length - 2];
						byte[] passwordBaTrimmed = new byte[passwdBa.length - 2];

						System.arraycopy(userBa, 2, userBaTrimmed, 0, userBaTrimmed.length);
						System.arraycopy(passwdBa, 2, passwordBaTrimmed, 0, passwordBaTrimmed.length);
						Native.ScanIceEncrypt(userBaTrimmed, 0, userBaTrimmed.length);
						Native.ScanIceEncrypt(passwordBaTrimmed, 0, passwordBaTrimmed.length);
						// Base64 flag 2 is NO_WRAP, so the encoded credentials contain no line
						// breaks.
						request.setLicenseUsername(Base64.encodeToString(userBaTrimmed, 2));
						request.setLicensePassword(Base64.encodeToString(passwordBaTrimmed, 2));
						result = runner.activateSync(2, request);
					}
				} catch (UnsupportedEncodingException e) {
					// An encoding or password-manager failure is treated as result 0, so it also
					// clears the resync flag below.
					if (LogFile.debugLogging) e.printStackTrace();
					result = 0;
				} catch (PasswordManagerUninitializedException e) {
					if (LogFile.debugLogging) e.printStackTrace();
					result = 0;
				}
	    	} else {
				result = runner.activateSync(5, request);	    		
	    	}
	    	
		} else if (FeatureChecker.isFeatureActive(2)){
			if (syncMode == 1) {
			ActivationState state = new ActivationState();
			try {
				final String user = state.getUserName();
				final String pass = state.getPassword();
				 if (!ActivationState.licenseExists(application.getApplicationContext()) 
				   || Tools.isBlank(user)
				   || Tools.isBlank(pass)) {
					 result = 0;
				} else {
					final byte[] userBa = user.getBytes("UTF-16");
					final byte[] passwdBa = pass.getBytes("UTF-16");
					byte[] userBaTrimmed = new byte[userBa.length - 2];
					byte[] passwordBaTrimmed = new byte[passwdBa.length - 2];

					System.arraycopy(userBa, 2, userBaTrimmed, 0, userBaTrimmed.length);
					System.arraycopy(passwdBa, 2, passwordBaTrimmed, 0, passwordBaTrimmed.length);
					Native.ScanIceEncrypt(userBaTrimmed, 0, userBaTrimmed.length);
					Native.ScanIceEncrypt(passwordBaTrimmed, 0, passwordBaTrimmed.length);
					request.setLicenseUsername(Base64.encodeToString(userBaTrimmed, 2));
					request.setLicensePassword(Base64.encodeToString(passwordBaTrimmed, 2));
					result = runner.activateSync(2, request);
				}
			} catch (UnsupportedEncodingException e) {
				if (LogFile.debugLogging) e.printStackTrace();
				result = 0;
			} catch (PasswordManagerUninitializedException e) {
				if (LogFile.debugLogging) e.printStackTrace();
				result = 0;
			}
	    	} else {
				result = runner.activateSync(7, request);	    		
	    	}
		}

		
		// Only "other" errors leave the resync flag set. Success and every other nonzero result
		// clear it, and errorCode then equals result either way.
		if (ActivationException.isOtherError(result)) {
			errorCode = -1;

		} else {
			settings.putBoolean("DEXTER_LICENSE_RESYNC", false);
			if (result == 0){
				errorCode = 0;
			} else {
				errorCode = result;
			}
			
		}
		
		LogHelper.getInstance().logEvent(32, LogConstants.levelDefault,
				LogConstants.flagDefault, 
				"MainActivity.onResume().Thread.run() == myStateResult.getErrorCode() = " + result);
	}

	@Override
	public CommandError getError() {
		
		return error;
	}

	@Override
	public void setPriority(int priority) {
		return;
	}

}
