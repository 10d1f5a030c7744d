/*
 * Base class for remote SMS command handlers, plus the parser that turns a message into a Command.
 * parse splits the trimmed body on spaces and needs at least three words. It matches the first
 * word against two prefixes and the second against the command keywords, and it copies any later
 * words into message. It then authorizes the command: reset requires the sender to match a stored
 * recipient's number, and every other command requires the third word to pass the password check.
 * Subclasses implement execute and use the notify helpers to text each of a recipient's numbers.
 */
package com.quanorix.emsw.antitheft.commands;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.quanorix.emsw.antitheft.exceptions.UnknownSmsCommandException;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PasswordManager;

import java.util.List;

public abstract class SmsCommandHandler {

    public abstract void execute(final Command command,
  		                        String address, 
		                        String destination, 
		                        String parameter) throws UnknownSmsCommandException;

    protected SmsCommandHandler getParent() {
        return parent;
    }

    public SmsCommandHandler() {
        parent = null;
    }

    public SmsCommandHandler(final SmsCommandHandler parent2) {
        parent = parent2;
    }

    /**
     * Returns Unknown for fewer than three words, an unmatched prefix or keyword, or a failed
     * check. For example, "#rc# lock secret now please" checks "secret" as the password and
     * appends "now please " to message.
     */
    public static Command parse(String messageBody, String phoneNumber, String destination, StringBuilder message, Context context)
    {
        Command processedCommand;

        final Command lost = Command.Location;
        final Command lock = Command.Lock;
        final Command wipe = Command.Wipe;
        final Command reset = Command.ResetPwd;
        processedCommand = Command.Unknown;
        // Splitting on a single space turns a double space into an empty word, which shifts the
        // later positions.
        String messageBreakdown[] = messageBody.trim().split(" ");
        if (messageBreakdown.length >= 3) {
            // Only the first two words are lowercased, so the password in the third word is
            // checked exactly as typed.
            messageBreakdown[0] = messageBreakdown[0].toLowerCase();
            messageBreakdown[1] = messageBreakdown[1].toLowerCase();
            if (messageBreakdown[0].equals("#RC#".toLowerCase()) || messageBreakdown[0].equals("eset".toLowerCase())) {
				if (messageBreakdown[1].equals("PL".toLowerCase()) || messageBreakdown[1].equals("find".toLowerCase())) {
                    processedCommand = lost;
                } else if (messageBreakdown[1].equals("LP".toLowerCase()) || messageBreakdown[1].equals("lock".toLowerCase())) {
                    processedCommand = lock;
                } else if (messageBreakdown[1].equals("DS".toLowerCase()) || messageBreakdown[1].equals("wipe".toLowerCase())) {
                    processedCommand = wipe;
                } else if (messageBreakdown[1].equals("remote".toLowerCase())) {
                    // For remote reset, the third word is the keyword "reset" rather than a
                    // password.
                    if (messageBreakdown[2].toLowerCase().equals("reset".toLowerCase())){
                        processedCommand = reset;
                    }
                }
                // The extra words are appended whenever the prefix matches, even if the command
                // stays Unknown, and each word is followed by a space.
                if (messageBreakdown.length > 3 && message != null) {
                    for(int i = 3; i < messageBreakdown.length; ++i) {
                        message.append(messageBreakdown[i]);
                        message.append(" ");
                    }
                }

                try {
                    // Reset bypasses the password and is authorized only by the sender's number,
                    // which also sorts the shared recipient list.
                    if (processedCommand == reset) {
                        if (!hasMatchingNumber(RecipientStore2.getInstance(context).getItems(), phoneNumber, context)) {
                            processedCommand = Command.Unknown;
                        }
                    } else if (!PasswordManager.getInstance().verifyPassword(messageBreakdown[2])) {
                        processedCommand = Command.Unknown;
                    }
                } catch (Exception expt) {
                    LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SMSCommandHandler.parse().catch+=" + expt.getMessage());
                    LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SMSCommandHandler.parse().printStackTrace+=" + LogHelper.FormatStackTrace(expt.getStackTrace()));
                    expt.printStackTrace();
                    processedCommand = Command.Unknown;
                }
            }
        }
        return processedCommand;
    }

    /**
     * Recipients with empty entries are skipped. Numbers are compared with
     * PhoneNumberUtils.compare, which tolerates formatting differences, and mode-80 recipients are
     * checked against all of their contact's phones.
     */
    private static boolean hasMatchingNumber(final List recipients, String messageSender, final Context context) {
        if (recipients.isEmpty()) return false;
        for (int j = 0; j < recipients.size(); ++j){
            if (!((Recipient)recipients.get(j)).getEntries().isEmpty()) {
                for (int i = 0; i < ((Recipient)recipients.get(j)).getPhoneNumbers(context, true).size(); ++i) {
                    if (PhoneNumberUtils.compare((String)((Recipient)recipients.get(j)).getPhoneNumbers(context, true).get(i), messageSender)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns silently for a null recipient or one with no numbers; otherwise it sends the same
     * text to each number.
     */
    protected void notifyRecipient(final String message, final Recipient recipient, final Context context) {
        if(recipient == null) return;
        if(recipient.getPhoneNumbers(context, true).isEmpty()) return;

        for (int i = 0; i < recipient.getPhoneNumbers(context, true).size(); ++i){
            SmsSender.getInstance(context).send((String)recipient.getPhoneNumbers(context, true).get(i), message);
        }
    }

    /**
     * Builds the text from template and content with SmsSender.buildMessage, once for each number.
     */
    protected void notifyRecipientWithTag(final String template, final String content, final Recipient recipient, final Context context) {
        if(recipient == null) return;
        if(recipient.getPhoneNumbers(context, true).isEmpty()) return;

        for (int i = 0; i < recipient.getPhoneNumbers(context, true).size(); ++i){
        SmsSender.getInstance(context).send((String)recipient.getPhoneNumbers(context, true).get(i), SmsSender.buildMessage(context, template, content));
        }
    }

    /**
     * Set only at construction; it is null for handlers made with the no-argument constructor.
     */
    private final SmsCommandHandler parent;
}
