/*
 * Routes command results to DoSecurityAuditActivity by serial number: the empty-command serial
 * ends the audit, the pause serial starts a new audit, and any other result carrying an ObjectPair
 * shows the pair's first value as progress text and collects its second.
 */
package com.quanorix.emsw.securityaudit;

import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.command.ResultListener;
import com.quanorix.emsw.securityaudit.audit.SecurityAuditResult;

class AuditCommandListener implements ResultListener {
	final DoSecurityAuditActivity activity;

	AuditCommandListener(DoSecurityAuditActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onResult(int serialNumber, Object objParam, int result)
	{
		// The serial checks come before the ObjectPair test, so a matching serial never adds to
		// myResults.
		if(serialNumber == activity.myEmptyCommandSerial)
		{
			activity.populateResults();
			// The collected results are copied to an array and turned into a log audit before the
			// progress dialog closes.
			activity.myAuditLogIO.applyAudit(activity.myLog.buildLogAudit((SecurityAuditResult[]) activity.myResults.toArray(new SecurityAuditResult[activity.myResults.size()])));
			activity.myProgressDlg.dismiss();
		}
		else if(serialNumber == activity.myPauseCommandSerial)
		{
			activity.doNewAudit();
		}
		else if(objParam != null && objParam instanceof ObjectPair)
		{
			ObjectPair pair = (ObjectPair) objParam;
			activity.myProgressDlg.setMessage((CharSequence) pair.first);
			activity.myResults.add(pair.second);
		}
	}
}
