/*
 * A no-op command of type 6 that does nothing when executed and reports no result or error.
 */
package com.quanorix.emsw.library.command.task;

import com.quanorix.emsw.library.command.Command;
import com.quanorix.emsw.library.command.CommandError;

public class IdleCommand implements Command {

	@Override
	public int getType() {		
		return 6;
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
		return;
	}

	@Override
	public CommandError getError() {
		return null;
	}

}
