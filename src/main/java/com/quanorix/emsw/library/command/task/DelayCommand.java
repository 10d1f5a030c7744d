/*
 * Sleeps the executing thread for one second and produces no result. If the sleep is interrupted,
 * a CommandFailure with code 7 and method name "execute" is stored for getError.
 */
package com.quanorix.emsw.library.command.task;

import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.activation.core.ActivationStateListener;
import com.quanorix.emsw.library.command.Command;
import com.quanorix.emsw.library.command.CommandError;
import com.quanorix.emsw.library.command.CommandFailure;

public class DelayCommand implements Command {

	final ActivationStateListener service;
	CommandError error;
	
	public DelayCommand(ActivationStateListener service) {
		this.service = service;		
		error = null;
	}
	
	@Override
	public int getType() {
		return 7;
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
		try {
			if (LogFile.debugLogging)
				Log.i("Ems", "-------------------------Starting to execute a command : " + this.toString());
			// Blocks whichever thread runs the command for 1000 ms, so commands queued behind it
			// on the same worker wait too.
			Thread.sleep(1000);
		} catch (Exception e) {
			if (LogFile.debugLogging) e.printStackTrace();
			error = new CommandFailure(getType(), e);
			error.capture();
		}
	}

	@Override
	public CommandError getError() {
		return error;
	}

	@Override
	public void setPriority(int priority) {
		return;
	}

}
