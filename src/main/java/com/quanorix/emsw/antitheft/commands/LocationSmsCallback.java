/*
 * Turns a location result into an SMS reply to the requesting number, using the unknown-location
 * text when there is no position.
 */
package com.quanorix.emsw.antitheft.commands;

import android.location.Location;
import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

class LocationSmsCallback extends LocationCallback {
	final LocationCommand owner;
	final String phoneNumber;
	LocationSmsCallback(LocationCommand host, String phoneNumber) {
		this.owner = host;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onLocation(Location location) {
		String mapUrl = LocationFinder.buildMapsUrl(location);
		// A null location yields a null URL here, which happens when the timeout task runs out of
		// restarts.
		if (mapUrl == null || "".equals(mapUrl)) {
			mapUrl = owner.context.getString(R.string.Antitheft_SMS_Unknown_Location);
		}

		try {

			// This is the same sender-length check as LocationCommand. Failures are only logged
			// because this runs from the finder's Timer thread or from onFix, with no command
			// caller to report to.
			if (phoneNumber != null && phoneNumber.length() > 1)
			{
				Recipient rSender = RecipientFactory.createRecipient("sms", phoneNumber);
				owner.notifyRecipient(mapUrl, rSender, owner.context);
			}

		}
		catch ( Exception e ) {
			LogHelper.getInstance().logEvent(4,
					LogConstants.levelErrorFlag, LogConstants.flagPassword,
					"SMSLockCommandHandle.HandleRequest().catch+=" + e.getMessage() );
			LogHelper.getInstance().logEvent(4,
					LogConstants.levelErrorFlag, LogConstants.flagPassword,
					"SMSLockCommandHandle.HandleRequest().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()) );
			if ( LogFile.debugLogging ) Log.d( "EMS_ANTITHEFT", String.valueOf(e.getMessage()) );
			if ( LogFile.debugLogging ) e.printStackTrace();
		}
	}
}
