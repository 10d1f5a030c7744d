package com.quanorix.emsw.antitheft.commands;

import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.antitheft.exceptions.UnknownSmsCommandException;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

/**
 * Handles an "unknown" SMS command.
 * <p/>
 * This kind of SMS command is probably an incorrect parsing attempt, an unknown SMS command
 * or invalid SMS command and therefore an exception will be thrown.
 */
public class SmsUnknownCommandHandler extends SmsCommandHandler {


  /**
   * This is the end of the handler chain. Every command that reaches it is logged and rejected
   * with UnknownSmsCommandException, whatever its arguments.
   */
  @Override
  public void execute(final Command commandKey, final String prolongMessage, final String phoneNumber, final String smsContent) throws UnknownSmsCommandException {
    if (LogFile.debugLogging) Log.d("Ems","Unknown SMS has been received, all previous handling attemps have failed.");
    LogHelper.getInstance().logEvent(4, LogConstants.levelDefault, LogConstants.flagPassword, "SMSUnknownCommandHandler.handleRequest() += Unknown SMS has been received, all previous handling attemps have failed.");
    throw new UnknownSmsCommandException();
  }

}
