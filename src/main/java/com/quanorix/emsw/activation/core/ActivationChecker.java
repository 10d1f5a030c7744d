/*
 * Caches one ActivationState, loaded lazily from the license file and initialised with the device
 * key, and turns it into a LicenseState. getState walks a fixed decision tree over the cached
 * state, while refreshState forces a reload and pushes the result to a listener. The reminder
 * object only decides whether an almost-expired license is reported as expiring.
 */
package com.quanorix.emsw.activation.core;

import android.content.Context;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.Tools;

/**
 * Common facility for expiry detection. Returns license state based on logic
 * implemented in ActivationState class.
 */

public class ActivationChecker {

	/**
	 * Null until the first getState, isTrialLicense or refreshState call, and also when the
	 * license file cannot be loaded.
	 */
	protected ActivationState activationState = null;
	protected ActivationReminder renewalChecker = null;
	private final Context context;

	public ActivationChecker(EmsApplication context) {
		renewalChecker = new ActivationReminder(context);
		this.context = context;
	}

	/**
	 * Returns current application license state.
	 */
	public LicenseState getState() {
		// Starting value; it is also what comes back when a check below throws, unless a later
		// branch already set another state.
		LicenseState _state = LicenseState.NotActivated;
		LogHelper.getInstance().logEvent(32,
				LogConstants.levelDebug, LogConstants.flagDefault,
				"ActivationChecker.getState() += entering method ...");
		try {
			// Loads only once; a failed load leaves the field null, so the next call tries the
			// file again.
			if (activationState == null) {
				activationState = ActivationState.loadFromFile(context);
			}
			if (activationState != null && !activationState.isInited())
				activationState.init(Tools.getHwKey(context,false));

			if (activationState == null) {
				_state = LicenseState.NotActivated;
				LogHelper.getInstance().logEvent(32,
						LogConstants.levelDefault, LogConstants.flagDefault,
						"ActivationChecker.getState() == _state = " + _state.name());
			} else if (activationState.isActive()) {
				// Expiry within the limit only counts when the reminder agrees; otherwise an
				// active license is reported as plain Active.
				if (activationState.willExpireSoon()
						&& renewalChecker.shouldRemind()) {
					if (activationState.isTrialLicense()) {
						_state = LicenseState.TrialWillExpire;
						LogHelper.getInstance().logEvent(32,
								LogConstants.levelDefault,
								LogConstants.flagDefault,
								"ActivationChecker.getState() == _state = " + _state.name());

					} else {
						_state = LicenseState.WillExpire;
						LogHelper.getInstance().logEvent(32,
								LogConstants.levelDefault,
								LogConstants.flagDefault,
								"ActivationChecker.getState() == _state = " + _state.name());
					}
				} else {
					_state = LicenseState.Active;
					LogHelper.getInstance().logEvent(32,
							LogConstants.levelDefault,
							LogConstants.flagDefault,
							"ActivationChecker.getState() == _state = " + _state.name());
				}
			} else if (activationState.isTrialLicense()) {
				// An inactive trial is TrialExpired whether or not the native library is ready.
				_state = LicenseState.TrialExpired;
				LogHelper.getInstance().logEvent(32,
						LogConstants.levelDefault,
						LogConstants.flagDefault,
						"ActivationChecker.getState() == _state = " + _state.name());
			} else {
				// An inactive full license reads as NotActivated when the native library is not
				// initialised, since isActive cannot check the code then, and as Expired
				// otherwise.
				if (!Native.isInitialized) {
					_state = LicenseState.NotActivated;
					LogHelper.getInstance().logEvent(32,
							LogConstants.levelDefault,
							LogConstants.flagDefault,
							"ActivationChecker.getState() == _state = " + _state.name());
				} else {
					_state = LicenseState.Expired;
					LogHelper.getInstance().logEvent(32,
							LogConstants.levelDefault,
							LogConstants.flagDefault,
							"ActivationChecker.getState() == _state = " + _state.name());
				}
			}
		}catch(Exception e){
			LogHelper.getInstance().logEvent(32,
					LogConstants.levelDebug, LogConstants.flagDefault,
					"ActivationChecker.getState() -= leaving method ...");
			return _state;
		}
		LogHelper.getInstance().logEvent(32,
				LogConstants.levelDebug, LogConstants.flagDefault,
				"ActivationChecker.getState() -= leaving method ...");
		return _state;
	}
	

	/**
	 * Assigns new value to the internal ActivationState object from file.
	 * Notifies listener if specified.
	 */
	public void refreshState(ActivationStateListener listener) {
		// Always replaces the cached state, even with null when the file is missing or unreadable.
		activationState = ActivationState.loadFromFile(context);
		if (activationState != null)
			activationState.init(Tools.getHwKey(context,false));
		if (listener != null)
			listener.update(getState());
	}

	public boolean isTrialLicense() {
		if (activationState == null)
			activationState = ActivationState.loadFromFile(context);
		if (activationState != null && !activationState.isInited())
			activationState.init(Tools.getHwKey(context,false));
		// Exceptions from the trial check, such as an uninitialised state, are reported as not a
		// trial.
		try {
			return activationState != null
					&& activationState.isTrialLicense();
		} catch (Exception e) {
			if (LogFile.debugLogging) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Returns the cached object without loading it, so it may be null.
	 */
	public ActivationState getActivationState() {
		return activationState;
	}

}
