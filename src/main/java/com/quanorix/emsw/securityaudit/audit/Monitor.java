package com.quanorix.emsw.securityaudit.audit;

import com.quanorix.emsw.securityaudit.ProcessListListener;

/**
 * Process list monitor.
 */
public interface Monitor {

	/**
	 * Stops process list monitoring.
	 */
	public void stop();

	/**
	 * Sets the process list observer.
	 */
	public void setProcessListener(ProcessListListener listener);

	/**
	 * Sets the service list observer.
	 */
	public void setServiceListener(ProcessListListener listener);

	/**
	 * Sets the task list observer.
	 */
	public void setTaskListener(ProcessListListener listener);

	/**
	 * Kills the given process's package.
	 */
	public boolean kill(ProcessInfo info);

	/**
	 * Refreshes the three lists at once.
	 */
	public void refresh();

	/**
	 * Runs process monitor.
	 */
	public void start();
}
