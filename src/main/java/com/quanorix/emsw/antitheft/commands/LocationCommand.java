/*
 * Handles the Location SMS command as one link in a handler chain and passes every other command
 * to its parent. For a Location command it first acknowledges the sender. It then starts its
 * LocationFinder with a LocationSmsCallback, which texts the result later. If no provider is
 * enabled, the start fails at once and the sender gets the unknown-location text instead.
 */
package com.quanorix.emsw.antitheft.commands;

import android.content.Context;
import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.exceptions.UnknownSmsCommandException;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

public class LocationCommand extends SmsCommandHandler {
	final Context context;
	/**
	 * There is one finder per command object, so a new request replaces the callback and cancels
	 * the timeout of any search still running.
	 */
	private final LocationFinder locationFinder;
	
	public LocationCommand(SmsCommandHandler smsCommandHandler, Context context) {
		super(smsCommandHandler);
		this.context = context;
		this.locationFinder = new LocationFinder();
	}

	@Override
	public void execute( Command command, String password, 
			String senderMsisdn, String message )
		throws UnknownSmsCommandException {
		SmsCommandHandler problem;
		if (command == Command.Location) {
			// Null numbers and numbers of length 0 or 1 get no reply. Unlike the fallback below,
			// this acknowledgment is outside the try block.
			if (senderMsisdn != null && senderMsisdn.length() > 1)
			{
				String reply = context.getString(R.string.Antitheft_SMS_CMD_prefix) + " " +
				context.getString(R.string.Antitheft_SMS_CMD_Locate);
				String textToSend = SmsSender.buildReportText( context, reply );
				Recipient rSender = RecipientFactory.createRecipient("sms", senderMsisdn);
				notifyRecipient(textToSend, rSender, context);
			}

			// start returns false only when neither the GPS nor the network provider is enabled;
			// otherwise the answer arrives later through the callback.
			if (!locationFinder.start(context, new LocationSmsCallback(this, senderMsisdn))) {
				//No location, sending sms
				String mapUrl = context.getString(R.string.Antitheft_SMS_Unknown_Location);

				try {

					if (senderMsisdn != null && senderMsisdn.length() > 1)
					{
						Recipient rSender = RecipientFactory.createRecipient("sms", senderMsisdn);
						notifyRecipient(mapUrl, rSender, context);
					}

				}
				catch ( Exception e ) {
					LogHelper.getInstance().logEvent(4,
							LogConstants.levelErrorFlag, LogConstants.flagPassword,
							"SMSLocationCommandHandler.handleRequest().catch+=" + e.getMessage() );
					LogHelper.getInstance().logEvent(4,
							LogConstants.levelErrorFlag, LogConstants.flagPassword,
							"SMSLocationCommandHandler.handleRequest().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()) );
					if ( LogFile.debugLogging ) Log.d( "EMS_ANTITHEFT", String.valueOf(e.getMessage()) );
					if ( LogFile.debugLogging ) e.printStackTrace();
				}
			}
		}
		else {
			problem = getParent();
			if (problem != null) {
				problem.execute(command, password, senderMsisdn, message);
			}
		}
	}
}
