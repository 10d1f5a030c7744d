/*
 * Exception carrying a numeric activation error code, with static helpers to turn a code into a
 * localized message and to classify server-side errors. getErrorMessage keys on the last three
 * digits of the code and, for many codes, shows a generic message instead of a specific one when
 * feature 1 is active. logError writes the code, message and stack trace through LogHelper.
 */
package com.quanorix.emsw.activation.core;

import android.content.Context;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.FeatureChecker;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

public class ActivationException extends Exception
{
	/**
	 * Starts at 9 but is overwritten by the only constructor.
	 */
	private int	errorCode	= 9;

	public ActivationException(int code)
	{
		errorCode = code;
	}

	public static String getErrorMessage(Context context, int code)
	{
		// only the last three digits of the code select the message
		String codeString = String.valueOf(code);
		int codeLength = codeString.length();
		if (codeLength >= 3)
		{
			// Example: 100024 becomes "024", which parses to 24 and selects case 24; a two-digit
			// code such as 12 is kept whole.
			codeString = codeString.substring(codeLength - 3);
		}
		code = Integer.parseInt(codeString);

		int errorID = R.string.ActivationError_09;
		switch (code)
		{
		case 500:
			errorID = R.string.ActivationErrorOther_00;
			break;
		case 501:
			errorID = R.string.ActivationError_09;
			break;
		case 502:
			errorID = R.string.ActivationError_09;
			break;
		case 503:
			// Shows the market-specific text only when feature 1 is active and the
			// DEXTER_TICKET_EXIST setting is true.
			if (FeatureChecker.isFeatureActive(1) && isDexterTicketExist(context))
			{
				errorID = R.string.ActivationErrorMarket_01;
			}
			else
			{
				errorID = R.string.ActivationErrorOther_03;
			}
			break;
		case 504:
			errorID = R.string.ActivationErrorOther_04;
			break;
		case 505:
			errorID = R.string.ActivationErrorOther_05;
			break;
		// 01 and 02 are octal literals, equal to 1 and 2.
		case 01:
		case 73:
		case 78:
			errorID = R.string.ActivationError_00;
			break;
		case 02:
		case 8:
		case 29:
			// The pattern repeats below: with feature 1 active, these codes fall back to the
			// generic ActivationError_09 text.
			errorID = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09 : R.string.ActivationError_01;
			break;
		case 10:
			errorID = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09 : R.string.ActivationError_11;
			break;
		case 14:
			errorID = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09 : R.string.ActivationError_02;
			break;
		case 110:
			errorID = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09 : R.string.ActivationError_14;
			break;
		case 126:
			errorID = R.string.ActivationError_15;
			break;
		case 15:
		case 84:
			errorID = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09 : R.string.ActivationError_03;
			break;
		case 16:
			errorID = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09 : R.string.ActivationError_10;
			break;
		case 20:
			errorID = R.string.ActivationError_17;
			break;
		case 24:
			errorID = FeatureChecker.isFeatureActive(1) ? R.string.ActivationErrorMarket_00 : R.string.ActivationError_04;
			break;
		case 27:
			errorID = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09 : R.string.ActivationError_05;
			break;
		case 28:
			errorID = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09 : R.string.ActivationError_06;
			break;
		case 59:
			errorID = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09 : R.string.ActivationError_12;
			break;
		case 32:
		case 97:
			errorID = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09 : R.string.ActivationError_07;
			break;
		case 106:
		case 107:
			errorID = R.string.ActivationError_18;
			break;
		case 108:
			errorID = R.string.ActivationError_13;
			break;
		case 113:
			errorID = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09 : R.string.ActivationError_08;
			break;
		case 130:
			errorID = FeatureChecker.isFeatureActive(1) ? R.string.ActivationError_09 : R.string.ActivationError_16;
			break;
		// Every code not listed, like 501 and 502 above, gets the generic ActivationError_09 text.
		default:
			errorID = R.string.ActivationError_09;
			break;
		}

		return context.getResources().getString(errorID);
	}

	private static boolean isDexterTicketExist(Context context)
	{
		// Assumes the application context is an EmsApplication, otherwise the cast throws
		// ClassCastException; a missing setting counts as false.
		return ((EmsApplication) context.getApplicationContext()).getSettings().getBoolean("DEXTER_TICKET_EXIST", false);

	}

	/**
	 * Compares the full code, unlike getErrorMessage: 1503 is not counted here, though its message
	 * is chosen as for 503.
	 */
	public static boolean isOtherError(int code)
	{
		return code == 500 || code == 503 || code == 504 || code == 502 || code == 505;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public void logError()
	{
		// getMessage() is null because the constructor passes no message to Exception, so the
		// second line logs Message:null.
		LogHelper.getInstance().logEvent(32, LogConstants.levelErrorFlag, LogConstants.flagDefault,
				"ActivationException: Error code:" + errorCode);
		LogHelper.getInstance().logEvent(32, LogConstants.levelErrorFlag, LogConstants.flagDefault,
				"ActivationException: Message:" + getMessage());
		LogHelper.getInstance().logEvent(32, LogConstants.levelErrorFlag, LogConstants.flagDefault,
				"ActivationException: Stack:" + LogHelper.FormatStackTrace(getStackTrace()));
	}
}
