package com.quanorix.emsw.securityaudit;

import com.quanorix.emsw.securityaudit.audit.ProcessInfo;

/**
 * Receives a fresh list of processes, services or tasks from the task manager.
 */
public interface ProcessListListener
{
	public void setProcesses(ProcessInfo[] aProcesses);
}
