package com.quanorix.emsw.securityaudit.audit;

import com.quanorix.emsw.securityaudit.ProcessListListener;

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
	public void addListener(ProcessListListener listener);

	/**
	 * Removes process list observer.
	 */
	public void removeListener(ProcessListListener listener);

	/**
	 * Notify process list observer.
	 */
	public void notifyListener(ProcessListListener listener);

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
