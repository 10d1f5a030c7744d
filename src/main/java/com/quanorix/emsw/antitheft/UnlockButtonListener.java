/*
 * Handles the unlock button of the lock dialog. The text in myUnlockText is trimmed and accepted
 * if it matches the stored password or is a valid check code. On acceptance, the locked state is
 * cleared in the dialog, in the settings and in PhoneLocker, then the dialog closes and
 * LockActivity finishes. A wrong entry raises tryCount and reveals more help as the count grows:
 * the reminder phrase from the second failure, reset instructions from the third, and the support
 * request controls from the fourth. If the password manager was not initialized, it is loaded and
 * only the password is checked once more.
 */
package com.quanorix.emsw.antitheft;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.PhoneLocker;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PasswordManager;
import com.quanorix.emsw.library.PasswordManagerUninitializedException;
import com.quanorix.emsw.library.Tools;

class UnlockButtonListener implements View.OnClickListener
{
    /**
     * Two dialogs are held. lockingDialog supplies the text, context, settings and views, while
     * outerDialog is the one dismissed on success; both may be the same object.
     */
    final LockingDialog lockingDialog;
    final LockingDialog outerDialog;

    UnlockButtonListener(LockingDialog lockingDialog, LockingDialog dialog)
    {
        this.lockingDialog = lockingDialog;
        this.outerDialog = dialog;
    }

    @Override
    public void onClick(View v)
    {

        // Try password to unlock
        if (lockingDialog.myUnlockText == null
                || "".equals(lockingDialog.myUnlockText))
        {
            // Null or empty input returns at once and is not counted as a failed try.
            return;
        }
        try
        {
            // The trimmed text is written back to the field, so the retry path in the catch block
            // also checks the trimmed value.
            lockingDialog.myUnlockText = lockingDialog.myUnlockText.trim();

            // A valid check code unlocks even when the password does not match. Because of ||, the
            // check code is not tested when the password matches.
            if (PasswordManager.initialize(lockingDialog.myContext)
                    .verifyPassword(lockingDialog.myUnlockText)
                    || Tools.isValidCheckCode(lockingDialog.myContext,
                            lockingDialog.myUnlockText))
            {
                // The lock state is cleared in the dialog, then in the stored settings and in
                // PhoneLocker, before any window closes.
                lockingDialog.setIsLocked(false);

                // When the input is a valid check code, the stored password is deleted; unlocking
                // with the password keeps it.
                if (Tools.isValidCheckCode(lockingDialog.myContext,
                        lockingDialog.myUnlockText))
                {
                    PasswordManager.initialize(lockingDialog.myContext)
                            .deletePassword();
                }
                // ANTITHEFT_ISLOCKED is stored as 0 for unlocked. SEND_SUPPORT_REQUEST is set true
                // only on this path, not in the retry path below.
                lockingDialog.mySettings.setInt("ANTITHEFT_ISLOCKED", 0);
                lockingDialog.mySettings.setBoolean("ANTITHEFT_LOCKED_FROM_SMS",
                        false);
                lockingDialog.mySettings.setBoolean("SEND_SUPPORT_REQUEST",
                        true);
                PhoneLocker.setLocked(false);
                // After the dialog is dismissed, the context is cast to LockActivity and finished.
                // Any other context type throws a ClassCastException, which is not caught here.
                outerDialog.dismiss();

                ((LockActivity) lockingDialog.myContext).finish();

            } else
            {
                // Counts wrong entries, and the thresholds below compare against this total. For
                // example, at tryCount 3 the hint and the reset text are shown, but not the
                // support button.
                lockingDialog.tryCount++;

                // The wrong entry is cleared from the input widget; myUnlockText itself is not
                // reset here.
                lockingDialog.myUnlockCode.getText().clear();

                // At tryCount 1 nothing extra is shown.
                if (lockingDialog.tryCount > 1)
                {
                    String passwordHint = PasswordManager.initialize(
                            lockingDialog.myContext).getReminderPhrase();
                    // The hint is shown only if it has non-blank text, and it is fetched again for
                    // display.
                    if (passwordHint != null && passwordHint.trim().length() > 0)
                    {
                        final TextView remindPasswordIntroText = (TextView) lockingDialog
                                .findViewById(R.id.textViewReminderPhrase);
                        remindPasswordIntroText.setVisibility(View.VISIBLE);
                        remindPasswordIntroText
                                .setText(PasswordManager.initialize(
                                        lockingDialog.myContext)
                                        .getReminderPhrase());

                    }

                    if (lockingDialog.tryCount > 2)
                    {
                        final TextView resetPassText = (TextView) lockingDialog
                                .findViewById(R.id.textViewResetPassText);
                        // The reset text joins the first part, the SMS command prefix, a space,
                        // the reset command and the second part, with no other separators.
                        resetPassText
                                .setText(lockingDialog.myContext
                                        .getResources()
                                        .getString(
                                                R.string.WrongPassword_Dialog_RestorePassPartOne)
                                        + lockingDialog.myContext
                                                .getResources()
                                                .getString(
                                                        R.string.Antitheft_SMS_CMD_prefix)
                                        + " "
                                        + lockingDialog.myContext
                                                .getResources()
                                                .getString(
                                                        R.string.Antitheft_SMS_CMD_ResetPsswd)
                                        + lockingDialog.myContext
                                                .getResources()
                                                .getString(
                                                        R.string.WrongPassword_Dialog_RestorePassPartTwo));

                        resetPassText.setVisibility(View.VISIBLE);
                    }

                    if (lockingDialog.tryCount > 3)
                    {
                        // The keyboard is hidden only once, at exactly the fourth failure. Later
                        // failures keep the support controls visible without hiding it again.
                        if(lockingDialog.tryCount == 4)
                        {
                            InputMethodManager imm = (InputMethodManager)lockingDialog.myContext.getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                            imm.hideSoftInputFromWindow(lockingDialog.myUnlockCode.getWindowToken(), 0);
                        }
                        
                        final TextView resetPassText = (TextView) lockingDialog
                                .findViewById(R.id.textViewResetPassText);
                        final TextView supRequestMsg = (TextView) lockingDialog
                                .findViewById(R.id.textViewRequestResult);

                        lockingDialog.buttonSupportRequest.setVisibility(View.VISIBLE);
                        supRequestMsg.setVisibility(View.VISIBLE);

                        // When the support button is disabled, the message area shows the
                        // FeedBack_Success string; otherwise its text is left as it is.
                        if (!lockingDialog.buttonSupportRequest.isEnabled())
                        {
                            supRequestMsg.setText(lockingDialog.myContext
                                    .getResources()
                                    .getString(R.string.FeedBack_Success));
                        }

                    }
                }

            }

        } catch (PasswordManagerUninitializedException e)
        {
            // Reached when the password manager is not initialized. The error is logged before the
            // check is tried again.
            LogHelper.getInstance().logEvent(
                    4,
                    LogConstants.levelErrorFlag,
                    LogConstants.flagPassword,
                    "LockDialog.LockingDialog.buttonListener().catch+="
                            + e.getMessage());

            LogHelper
                    .getInstance()
                    .logEvent(
                            4,
                            LogConstants.levelErrorFlag,
                            LogConstants.flagPassword,
                            "LockDialog.LockingDialog.buttonListener().printStackTrace+="
                                    + LogHelper.FormatStackTrace(e
                                            .getStackTrace()));

            if (LogFile.debugLogging)
            {
                Log.d("EMS_ANTITHEFTLockingDialog", String.valueOf(e.getMessage()));
            }
            // The password is not loaded yet: load it and verify again.

            try
            {
                // This retry accepts only the password, not a check code. A failed retry changes
                // nothing: no try is counted and the input is not cleared.
                PasswordManager pManager = PasswordManager
                        .initialize(lockingDialog.myContext);
                pManager.load();

                if (PasswordManager.initialize(lockingDialog.myContext)
                        .verifyPassword(lockingDialog.myUnlockText))
                {
                    // These are the same unlock steps as above, except that SEND_SUPPORT_REQUEST
                    // is left unchanged.
                    lockingDialog.setIsLocked(false);
                    lockingDialog.mySettings.setInt("ANTITHEFT_ISLOCKED", 0);
                    lockingDialog.mySettings.setBoolean("ANTITHEFT_LOCKED_FROM_SMS",
                            false);
                    PhoneLocker.setLocked(false);
                    outerDialog.dismiss();
                    ((LockActivity) lockingDialog.myContext).finish();
                }

            } catch (PasswordManagerUninitializedException e1)
            {
                // If loading still leaves the manager uninitialized, the click ends with only
                // debug output.
                if (LogFile.debugLogging)
                {
                    e1.printStackTrace();
                }
            }

        }

    }
}
