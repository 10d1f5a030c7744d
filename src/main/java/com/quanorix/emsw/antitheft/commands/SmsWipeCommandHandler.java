/*
 * Link in a chain of SMS command handlers that acts only on Command.Wipe and passes every other
 * command to its parent. For a wipe it starts WipeController at most once, using the
 * ANTITHEFT_WIPE_STARTED setting as the marker, and then sends a confirmation SMS back to the
 * sender. If anything in that path throws, the catch block still starts the wipe when the marker
 * shows it has not started, and logs the error. The Application given to the constructor must be
 * an EmsApplication, because its settings are reached through a cast.
 */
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
 * Handles the "wipe" SMS command; any other command is passed to the parent handler.
 */

public class SmsWipeCommandHandler extends SmsCommandHandler {
  /**
   * Created once per handler in the constructor and reused for every wipe command.
   */
  private final WipeController wipeStateHandler;
  private final Application application;

  public SmsWipeCommandHandler(SmsCommandHandler parent, final Application app) {
    super(parent);
    application = app;

    LogHelper.getInstance().logEvent(4, LogConstants.categoryGeneral, LogConstants.flagPassword, "SMSWipeCommandHandler.HandleRequest().IsFroyo+=NO");

    wipeStateHandler = new WipeController(application);
  }


  @Override
  public void execute(final Command commandKey, final String pwd, final String senderNumber, final String smsContent) throws UnknownSmsCommandException {

    // Any other command goes up the chain unchanged, with all four arguments.
    if (commandKey != Command.Wipe) {
      SmsCommandHandler parent = getParent();
      // With no parent, a command other than Wipe is dropped without error.
      if (parent != null) {
        parent.execute(commandKey, pwd, senderNumber, smsContent);
      }
    } else {
      try {
        if (LogFile.debugLogging) Log.d("Ems","Handling an SMS Wipe command.");

        // Begin the data wipe. This call will begin data wipe only if data wipe has not
        // started previously.
        EmsApplication emsApp = (EmsApplication) application;
        PreferenceStore prefs = emsApp.getSettings();
        // 0 means no wipe has started. The marker is set to 1 only after start() returns, so if
        // start() throws, the marker stays 0 and the catch block tries start() again.
        if (prefs.getInt("ANTITHEFT_WIPE_STARTED", 0) == 0) {
          wipeStateHandler.start();
          prefs.putInt("ANTITHEFT_WIPE_STARTED", 1);
        }

        // If the sender number is not defined, no SMS can be composed and sent.
        final String body = application.getString(R.string.Antitheft_SMS_CMD_prefix) + " " + application.getString(R.string.Antitheft_SMS_CMD_Wipe);
        // A sender number of one character or less gets no reply, but the wipe has already started
        // by this point.
        if (senderNumber != null && senderNumber.length() > 1) {
          // The reply is the command prefix, a space and the wipe command text, sent with an empty
          // tag to an "sms" recipient for the sender.
          notifyRecipientWithTag(body,
              "",
              RecipientFactory.createRecipient("sms", senderNumber), application);
        }
      } catch (Exception ex) {
        // The wipe is started even if handling the command failed.
        EmsApplication emsApp = (EmsApplication) application;
        PreferenceStore prefs = emsApp.getSettings();
        // The same once-only guard as in the try block, so a failure after start() has run does
        // not start a second wipe.
        if (prefs.getInt("ANTITHEFT_WIPE_STARTED", 0) == 0) {
          wipeStateHandler.start();
          prefs.putInt("ANTITHEFT_WIPE_STARTED", 1);
        }
        LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SMSWipeCommandHandler.HandleRequest().catch+=" + ex.getMessage());
        LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SMSWipeCommandHandler.HandleRequest().printStackTrace+=" + LogHelper.FormatStackTrace(ex.getStackTrace()));

        if (LogFile.debugLogging) Log.d("EMS_ANTITHEFT", String.valueOf(ex.getMessage()));
        if (LogFile.debugLogging) ex.printStackTrace();
      }
    }
  }
}
