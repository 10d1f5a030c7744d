/*
 * Handles the reset-password SMS command as a link in the handler chain; every other command goes
 * to the parent. It resets the stored password, starts the antitheft service, closes LockActivity,
 * recomputes security status, opens MainActivity for an activation recheck and finally replies to
 * the sender. The steps run in that order inside one try, so an exception is logged and everything
 * after it is skipped, including the reply.
 */
package com.quanorix.emsw.antitheft.commands;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.LockActivity;
import com.quanorix.emsw.antitheft.exceptions.UnknownSmsCommandException;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PasswordManager;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.main.MainActivity;

public class ResetPasswordCommand extends SmsCommandHandler {
	
	final Context context;
	final PreferenceStore settings;
	
	/**
	 * The Application must be an EmsApplication, or this cast throws ClassCastException.
	 */
	public ResetPasswordCommand(SmsCommandHandler smsCommandHandler, Application context) {
		super(smsCommandHandler);
		this.context = context;
		this.settings = ((EmsApplication) context).getSettings();
	}
	
	@Override
	public void execute(Command command, String password, 
			String senderMsisdn, String message)
			throws UnknownSmsCommandException {

		SmsCommandHandler problem;
		if (command == Command.ResetPwd) {
			try {
				PasswordManager manager = PasswordManager.initialize(context);
				manager.resetPassword();
				Tools.startAntitheftService(context);
				
				Intent resetPassIntent = new Intent( context, LockActivity.class );
				resetPassIntent.setAction( "LOCKING_CLOSE" );
				resetPassIntent.addFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
				// NEW_TASK is required because the Context here is an Application, not an
				// Activity.
				resetPassIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity( resetPassIntent );
				
				SecurityStatusChecker.getInstance( (EmsApplication)context.getApplicationContext() ).computeStatus();
				
				Intent dialog = new Intent(context, MainActivity.class);
				dialog.setAction("RECHECK_ACTIVATION");
				dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dialog);

				String reply = context.getString(R.string.Antitheft_SMS_CMD_prefix) + " " + 
						context.getString(R.string.Antitheft_SMS_CMD_ResetPsswd);

				// The reply goes only to numbers of two or more characters, and only after all the
				// earlier steps succeeded.
				if (senderMsisdn != null && senderMsisdn.length() > 1)
				{
					Recipient rSender = RecipientFactory.createRecipient("sms", senderMsisdn);
					notifyRecipientWithTag(reply, "", rSender, context);
				}
			}
			catch (Exception e) {
				LogHelper.getInstance().logEvent(4,
						LogConstants.levelErrorFlag, LogConstants.flagPassword,
						"SMSResetPassCommand.handleRequest().catch+=" + e.getMessage() );
				LogHelper.getInstance().logEvent(4,
						LogConstants.levelErrorFlag, LogConstants.flagPassword,
						"SMSResetPassCommand.handleRequest().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()) );
				if ( LogFile.debugLogging ) Log.e( "Ems", String.valueOf(e.getMessage()) );
				if ( LogFile.debugLogging ) e.printStackTrace();
			}			
		}
		else {
			// With no parent, the command is dropped without an exception.
			problem = getParent();
			if (problem != null) {
				problem.execute(command, password, senderMsisdn, message);
			}
		}
	}

}
