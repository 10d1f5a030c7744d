/*
 * Declares the scheduler that accepts commands, manages result listeners, posts commands by type,
 * and stops or cancels pending work.
 */
package com.quanorix.emsw.library.command;

import java.util.List;

public interface CommandScheduler {

	public int submit(Command cmd);
	public List registerListener(ResultListener listener);
	public void removeListener(ResultListener listener);
	public void post(int cmdType);
	public void stop();
	public void cancelAll();
	
}
