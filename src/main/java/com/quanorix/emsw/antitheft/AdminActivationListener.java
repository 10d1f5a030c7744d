/*
 * Handles a click on the admin-activation view of AddDeviceAdminActivity. It chooses between two
 * screens using the activity's mySetPassword flag: the password tabs when the flag is set,
 * otherwise the system prompt asking the user to enable AdminReceiver as device administrator.
 */
package com.quanorix.emsw.antitheft;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.receiver.AdminReceiver;
import com.quanorix.emsw.password.PasswordTabActivity;

class AdminActivationListener implements View.OnClickListener
{
	final AddDeviceAdminActivity myActivity;

	AdminActivationListener(AddDeviceAdminActivity activity)
	{
		myActivity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// When the flag is set, the password screen opens and no admin request is made.
		if (myActivity.mySetPassword)
		{
			Intent intent = new Intent(myActivity.getApplicationContext(),
					PasswordTabActivity.class);

			myActivity.startActivity(intent);
		} else
		{
			// Launch the activity to have the user enable our admin.
			myActivity.myDeviceAdminReceiver = new ComponentName(myActivity,
					AdminReceiver.class);

			Intent intent = new Intent(
					DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);

			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
					myActivity.myDeviceAdminReceiver);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, myActivity
					.getString(R.string.Antitheft_DevAdmin_Description));

			// The outcome is delivered to myActivity's onActivityResult, tagged with request code
			// 57005.
			myActivity.startActivityForResult(intent,
					57005);
		}
	}
}
