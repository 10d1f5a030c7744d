package com.quanorix.emsw.securityaudit.audit;

import com.quanorix.emsw.securityaudit.ProcessListAdapter;

/**
 * Process list monitor.
 */
public interface Monitor {

	/**
	 * Updates current process information.
	 */
	public void update();

	/**
	 * Adds process list observer.
	 */
	public void addListener(ProcessListAdapter listener);

	/**
	 * Removes process list observer.
	 */
	public void removeListener(ProcessListAdapter listener);

	/**
	 * Notify process list observer.
	 */
	public void notifyListener(ProcessListAdapter listener);

	/**
	 * Tests the given process info.
	 */
	public boolean matches(ProcessInfo info);

	/**
	 * Runs process monitor.
	 */
	public void start2();

	/**
	 * Stop process list monitoring.
	 */
	public void stop();
}
