/*
 * Opens the system sync settings screen when executed. The constructor prepares the intent once,
 * and execute starts it with the stored context.
 */
package com.quanorix.emsw.library.command.task;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.quanorix.emsw.library.command.Command;
import com.quanorix.emsw.library.command.CommandError;

public class SyncSettingsCommand implements Command {

	Context context;
	Intent intent;
	
	public SyncSettingsCommand(Context context) {
		// With a null context, both fields stay null, and execute does nothing.
		if (context != null) {
			this.context = context;
			intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
		}
	}
	
	@Override
	public int getType() {		
		return 9;
	}

	@Override
	public void setPriority(int priority) {
		return;
	}
	
	@Override
	public void setArgument(Object argument) {
		return;
	}

	@Override
	public Object getResult() {
		return null;
	}

	@Override
	public void execute() {
		// Both fields are set together in the constructor, so this check only fails when the
		// command was built with a null context.
		if (context != null && intent != null) {
			context.startActivity(intent);		
		}
	}

	@Override
	public CommandError getError() {
		return null;
	}

}
