/*
 * On each click, starts a new thread named EmergencyThread that runs EmergencyDialRunnable. The
 * thread is kept in the dialog's emergencyThread field, which each later click overwrites.
 */
package com.quanorix.emsw.antitheft;

import android.view.View;

class EmergencyButtonListener implements View.OnClickListener
{
	final LockingDialog dialog;

	EmergencyButtonListener(LockingDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.emergencyThread = new Thread(new EmergencyDialRunnable(this));
		dialog.emergencyThread.setName("EmergencyThread");
		dialog.emergencyThread.start();
	}
}
