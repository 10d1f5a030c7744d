/*
 * Runs a single security audit on a worker and reports it under the auditor's string name.
 * setArgument must come before execute so forceRefresh is set. Any exception from the audit
 * becomes a CommandFailure with code 5 instead of propagating.
 */
package com.quanorix.emsw.library.command.task;

import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.command.Command;
import com.quanorix.emsw.library.command.CommandError;
import com.quanorix.emsw.library.command.CommandFailure;
import com.quanorix.emsw.securityaudit.audit.AuditItem;
import com.quanorix.emsw.securityaudit.audit.SecurityAuditResult;

import com.quanorix.emsw.LogFile;

public class AuditCommand implements Command {
    
	final AuditItem auditor;
	boolean forceRefresh;
	SecurityAuditResult report;
	CommandError error;
	
	public AuditCommand(AuditItem auditor) {
		this.auditor = auditor;
	}
	
	@Override
	public int getType() {
		return 5;
	}

	@Override
	public void setArgument(Object argument) {
		// The argument must be a Boolean; null or any other type throws.
		this.forceRefresh = ((Boolean)argument).booleanValue();
	}

	@Override
	public Object getResult() {
		// The report is null if execute has not run or the audit threw.
		return new ObjectPair(auditor.toString(), report);
	}

	@Override
	public void execute() {
		try {
			report = auditor.doAudit(forceRefresh, false);
		} catch (Exception e) {
			if (LogFile.debugLogging) e.printStackTrace();
			error = new CommandFailure(getType(), e);
			// capture records the calling frame, so the stored method name is "execute".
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
