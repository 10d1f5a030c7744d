/*
 * Handles a choice in the reminder dialog. It maps the clicked item's text back to a
 * ReminderPeriod by comparing it with the localized option strings. It then saves the period name
 * and the current time in seconds to the owner's settings and finishes the activity.
 */
package com.quanorix.emsw.activation.core;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Finishable;

class ReminderClickListener implements android.content.DialogInterface.OnClickListener
{
	final ActivationReminder	owner;
	final ArrayAdapter			adapter;
	final Finishable			activity;

	ReminderClickListener(ActivationReminder inOwner, ArrayAdapter inAdapter, Finishable inActivity)
	{
		owner = inOwner;
		adapter = inAdapter;
		activity = inActivity;
	}

	public void onClick(DialogInterface dialog, int position)
	{
		String selectedPositionStr = (String) adapter.getItem(position);

		if (owner.context.getString(R.string.RemindMe_1day).equals(selectedPositionStr))
		{
			owner.reminderPeriod = ReminderPeriod.Period1day;
		}
		else if (owner.context.getString(R.string.RemindMe_In12Hours).equals(selectedPositionStr))
		{
			owner.reminderPeriod = ReminderPeriod.Period12hours;
		}
		else if (owner.context.getString(R.string.RemindMe_Never).equals(selectedPositionStr))
		{
			owner.reminderPeriod = ReminderPeriod.Never;
		}
		else
		{
			// Any other text, including a null item, becomes Ignore.
			owner.reminderPeriod = ReminderPeriod.Ignore;
		}

		// Stored by constant name, so ReminderPeriod constants must keep their names for saved
		// values to match.
		owner.settings.setString("REMINDER_PERIOD", owner.reminderPeriod.name());
		// Stored in whole seconds: for example, 12345678 ms is saved as "12345".
		owner.settings.setString("REMINDER_START_TIME", String.valueOf(System.currentTimeMillis() / 1000));
		activity.finishMe();
	}
}
