/*
 * Refreshes the monitor's process, service and task listeners in that order, checking the
 * monitor's stopRequested flag after each stage. A set flag is cleared and ends the run early, so
 * the handler message goes out only after all three stages complete.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.os.Message;

/**
 * Refreshes processes, services and tasks of the monitor in turn.
 */
class AuditUpdateTask implements Runnable {
	final TaskManager monitor;

	AuditUpdateTask(TaskManager monitor) {
		this.monitor = monitor;
	}

	@Override
	public void run() {
		monitor.processListener.setProcesses(monitor.getProcesses());
		if (monitor.stopRequested)
		{
			monitor.stopRequested = false;
			return;
		}
		monitor.serviceListener.setProcesses(monitor.getServices());
		if (monitor.stopRequested)
		{
			monitor.stopRequested = false;
			return;
		}
		monitor.taskListener.setProcesses(monitor.getTasks());
		if (monitor.stopRequested)
		{
			monitor.stopRequested = false;
			return;
		}
		if(monitor.handler!=null) {
			monitor.handler.sendMessage(Message.obtain(null, 817246));
		}
	}
}
