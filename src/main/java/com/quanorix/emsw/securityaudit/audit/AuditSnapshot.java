/*
 * Holds the header of one audit run: start time, on-demand flag, a fixed task id and the device's
 * first account name. buildLogAudit copies that header and each section result into a LogApiAudit,
 * and sends disk and process child records to LogConstants.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.accounts.AccountManager;
import android.content.Context;

import com.quanorix.emsw.library.BaseSerializable;
import com.quanorix.emsw.library.LogApiAudit;
import com.quanorix.emsw.library.LogApiAuditDisk;
import com.quanorix.emsw.library.LogApiAuditProc;
import com.quanorix.emsw.library.LogConstants;

import java.io.Serializable;
import java.util.Date;

public class AuditSnapshot extends BaseSerializable implements Serializable {

	private String userName;
	private int taskId;
	private boolean onDemand;
	private long timeStart;
	SecurityAuditResult[] sections;
	
	/**
	 * default ctr
	 */
	public AuditSnapshot(boolean onDemand, Context context) {
		// init
		timeStart = System.currentTimeMillis();
		this.onDemand = onDemand;
		taskId  =0xDEADBEEF;
		
		// The name of the first account, or null when the device has none.
		userName = readUserName(context);
	}
	private String readUserName(Context context) {
		AccountManager mgr = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		return mgr.getAccounts().length > 0 ? mgr.getAccounts()[0].name : null;
	}
	
	/**
	 * builds audit log and fills data from SA
	 * @param results results
	 * @return the prepared audit log
	 */
	public LogApiAudit buildLogAudit(SecurityAuditResult[] results) {
		// prepareAuditLog runs before any addAuditDisk or addAuditProc call below.
		this.sections = results;
		LogApiAudit audit = new LogApiAudit();
		LogConstants.prepareAuditLog();
		
		// audit header
		if (this.onDemand) {
			audit.iLogApiAuditAuditDemand = 1;
		} else {
			audit.iLogApiAuditAuditDemand = 0;
		}
		audit.iLogApiAuditTaskId = taskId;
		audit.lLogApiAuditTimeStart = timeStart;
		audit.strLogApiAuditUserName = this.userName;
		
		// sections
		for (int i = 0; i < sections.length; i++) {
			// An item whose audit failed has no result and no section in the log.
			if (sections[i] == null) continue;
			// id, mainValues
			audit.iLogApiAuditSectionValues[(sections[i].getId()-1) * LogApiAudit.SA_ID_VALUE_CNT +LogApiAudit.SA_ID_VALUE_MONITOR] = sections[i].getMonitor();
			// Sections share one flat array, and each id owns SA_ID_VALUE_CNT slots starting at
			// (id-1)*SA_ID_VALUE_CNT. For example, id 3 writes at 2*SA_ID_VALUE_CNT plus the field
			// offset. Ids must start at 1 and fit the array, or the write throws.
			audit.iLogApiAuditSectionValues[(sections[i].getId()-1) * LogApiAudit.SA_ID_VALUE_CNT +LogApiAudit.SA_ID_VALUE_CURRENT_STATUS] = sections[i].getCurrentStatus();
			audit.iLogApiAuditSectionValues[(sections[i].getId()-1) * LogApiAudit.SA_ID_VALUE_CNT +LogApiAudit.SA_ID_VALUE_DESIRED_STATUS] = sections[i].getDesiredStatus();
			audit.iLogApiAuditSectionValues[(sections[i].getId()-1) * LogApiAudit.SA_ID_VALUE_CNT +LogApiAudit.SA_ID_VALUE_OUTCOME] = sections[i].getOutcome();
			audit.iLogApiAuditSectionValues[(sections[i].getId()-1) * LogApiAudit.SA_ID_VALUE_CNT +LogApiAudit.SA_ID_VALUE_FIX_OUTCOME] = sections[i].getFixOutcome();
			// Only LogApiAuditDisk and LogApiAuditProc children are passed on; others are ignored.
			for (int j = 0; j < sections[i].getChildren().size(); j++) {
				if (sections[i].getChildren().get(j) instanceof LogApiAuditDisk) {
					LogConstants.addAuditDisk((LogApiAuditDisk)sections[i].getChildren().get(j));
				} else if (sections[i].getChildren().get(j) instanceof LogApiAuditProc) {
					LogConstants.addAuditProc((LogApiAuditProc)sections[i].getChildren().get(j));
				}
			}
		}
		return audit;
	}
	@Override
	public String toString() {
		// Shown as the start time in the device locale.
		return new Date(timeStart).toLocaleString();
	}
}
