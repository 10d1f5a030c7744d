/*
 * Turns the result code sent to UpdateActivity's handler into feedback for the user. It first
 * closes the progress dialog. Success shows a toast and runs a version check, while errors show a
 * dialog whose title carries the code. It reads the activity's package-private progress dialog and
 * calls its public error-dialog method directly.
 */
package com.quanorix.emsw.update;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.VersionChecker;

class UpdateMessageHandler extends Handler
{
	final UpdateActivity activity;

	UpdateMessageHandler(UpdateActivity act)
	{
		activity = act;
	}
	@Override
	public void handleMessage(Message msg) {
		try {
			// Any failure while dismissing is printed, and the message is still handled.
			activity.myProgressDlg.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		switch (msg.what)
		{
		// -999 only closes the dialog, with no toast and no dialog.
		case -999:
			break;
		// 0 shows the up-to-date message and still checks for a newer program version.
		case 0:
			Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.Update_Message_DB_UP_TO_DATE), Toast.LENGTH_SHORT).show();
			// Check for update
			VersionChecker checker = new VersionChecker(activity.getApplicationContext());
			// The update dialog appears only when the checker reports a newer version.
			if (checker.checkForUpdate())
			{
				checker.showUpdateDialog(activity);
			}
			break;
		// default sits in the middle of the switch, but Java still matches every case label first.
		// So -99, -4, -3, -2, -1, 57005 and 500 to 508 never reach it, and any other code is
		// reported as success.
		default:
			Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.Update_Message_AllOk), Toast.LENGTH_SHORT).show();
			// Check for update
			VersionChecker checker1 = new VersionChecker(activity.getApplicationContext());
			if (checker1.checkForUpdate())
			{
				checker1.showUpdateDialog(activity);
			}
			break;
		// Error titles append the code to the title text, so -3 gives the title followed by "-3".
		case -3:
			activity.showErrorDialog(activity, activity.getString(R.string.Update_Message_Dialog_Title)+String.valueOf(-3), activity.getString(R.string.Update_Message_DB_NOT_OPENED));
			break;
		case -2:
			activity.showErrorDialog(activity, activity.getString(R.string.Update_Message_Dialog_Title)+String.valueOf(-2), activity.getString(R.string.Update_Message_DB_REQUIRES_OLDER_PRG));
			break;
		case -1:
			activity.showErrorDialog(activity, activity.getString(R.string.Update_Message_Dialog_Title)+String.valueOf(-1), activity.getString(R.string.Update_Message_DB_REQUIRES_NEWER_PRG));
			break;
		// -99 and -4 share one case and use msg.what, so each title still shows its own code.
		case -99:
		case -4:
			activity.showErrorDialog(activity, activity.getString(R.string.Update_Message_Dialog_Title)+String.valueOf(msg.what), activity.getString(R.string.Update_Message_UNKNOWN_Error));
			break;
		case 57005:
			activity.showErrorDialog(activity, activity.getString(R.string.Update_Message_Dialog_Title)+String.valueOf(57005), activity.getString(R.string.Update_Message_UNKNOWN_Error));
			break;
		case 500:
			// 500 reuses a message string from the activation screens.
			activity.showErrorDialog(activity, activity.getString(R.string.Update_Message_Dialog_Title)+String.valueOf(500), activity.getString(R.string.ActivationErrorOther_00));
			break;
		case 506:
			activity.showErrorDialog(activity, activity.getString(R.string.Update_Message_Dialog_Title)+String.valueOf(506),
				activity.getString(R.string.Update_Message_INVALID_METAFILE));
			break;
		case 507:
			activity.showErrorDialog(activity, activity.getString(R.string.Update_Message_Dialog_Title)+String.valueOf(507),
				activity.getString(R.string.Update_Message_INVALID_LOGIN));
			break;
		case 508:
			activity.showErrorDialog(activity, activity.getString(R.string.Update_Message_Dialog_Title)+String.valueOf(508),
				activity.getString(R.string.Update_Message_DB_INACCESSIBLE));
			break;
		}
	}

}
