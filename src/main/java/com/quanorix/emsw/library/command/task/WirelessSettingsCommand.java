/*
 * Opens the system wireless settings screen when executed, creating a fresh intent on each run.
 */
package com.quanorix.emsw.library.command.task;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.quanorix.emsw.library.command.Command;
import com.quanorix.emsw.library.command.CommandError;

public class WirelessSettingsCommand implements Command {

	Context context;
	public WirelessSettingsCommand(Context context) {
		this.context = context;
	}
	
	@Override
	public int getType() {
		return 10;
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
		// A null context makes execute a silent no-op. No error is recorded, since getError always
		// returns null.
		if (context != null) {
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	@Override
	public CommandError getError() {
		return null;
	}

	@Override
	public void setPriority(int priority) {
		return;
	}

}
