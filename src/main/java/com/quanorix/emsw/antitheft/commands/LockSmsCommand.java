package com.quanorix.emsw.antitheft.commands;

import android.app.Application;
import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.exceptions.UnknownSmsCommandException;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PreferenceStore;

/**
 * Handles the "lock" SMS command: the device is locked with the sender's text as the user message
 * (lock id 3) and the sender gets a confirmation. Any other command is passed to the parent.
 */
public class LockSmsCommand extends SmsCommandHandler {
	final Application context;
	private final LockControl locker;

	public LockSmsCommand(SmsCommandHandler smsCommandHandler, LockControl locker, Application context) {
		super(smsCommandHandler);
		this.locker = locker;
		this.context = context;
	}

	@Override
	public void execute(Command command, String password,
			String senderMsisdn, String message)
			throws UnknownSmsCommandException {
		SmsCommandHandler problem;
		if (command == Command.Lock) {
			try {
				// Locked from SMS: the lock does not text the trusted friends, and LockingDialog
				// shows the words sent after the password.
				PreferenceStore settings = ((EmsApplication) context).getSettings();
				settings.putBoolean("ANTITHEFT_LOCKED_FROM_SMS", true);
				settings.setString("ANTITHEFT_USER_MESSAGE", message == null ? "" : message.trim());
				locker.lockDevice(true, 3);

				String reply = context.getString(R.string.Antitheft_SMS_CMD_prefix) + " " +
						context.getString(R.string.Antitheft_SMS_CMD_Lock);
				if (senderMsisdn != null && senderMsisdn.length() > 1)
				{
					Recipient rSender = RecipientFactory.createRecipient("sms", senderMsisdn);
					notifyRecipientWithTag(reply, "", rSender, context);
				}
			}
			catch (Exception e) {
				LogHelper.getInstance().logEvent(4,
						LogConstants.levelErrorFlag, LogConstants.flagPassword,
						"SMSLockCommandHandle.HandleRequest().catch+=" + e.getMessage() );
				LogHelper.getInstance().logEvent(4,
						LogConstants.levelErrorFlag, LogConstants.flagPassword,
						"SMSLockCommandHandle.HandleRequest().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()) );
				if ( LogFile.debugLogging ) Log.d( "EMS_ANTITHEFT", String.valueOf(e.getMessage()) );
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
