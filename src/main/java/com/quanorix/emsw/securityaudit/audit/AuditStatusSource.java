package com.quanorix.emsw.securityaudit.audit;

import com.quanorix.emsw.library.LogApiAudit;

/**
 * Inteface of audit item that updates current status from Log
 */
public interface AuditStatusSource {
	// find audit record array
	public int [] readStatus(String segmentId);	
	
	// apply log file data to audit
	public void applyAudit(LogApiAudit logApiAudit);	

	// get all audit items
	public LogFileInfo [] getAuditItems();
}
