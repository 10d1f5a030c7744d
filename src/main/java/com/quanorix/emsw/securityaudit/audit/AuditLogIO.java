/*
 * Reads and writes security audit logs through the native log layer. applyAudit passes a prepared
 * LogApiAudit to LogConstants.finishAudit, with a log event before and after. readStatus loads one
 * scan log by file name and returns its section values. getAuditItems lists every scan log with
 * its file time.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.app.Application;
import android.content.Context;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.library.LogApiAudit;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PreferenceStore;

import java.util.Date;

public class AuditLogIO implements AuditStatusSource{
	Context context;
	PreferenceStore settings;
	int maxStoredLogs;
	
	public AuditLogIO(Application app) {
		this.context = app;
		this.settings = ((EmsApplication)app).getSettings();
		// The stored index scales in steps of ten: the default index 1 gives (1+1)*10 = 20, and
		// index 0 gives 10.
		this.maxStoredLogs = (settings.getInt("SECAUDIT_MAX_STOREDLOGS_INDEX", 1)+1) * 10; 
	}
	@Override
	public void applyAudit(LogApiAudit audit) {
		LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "AuditLogIO.saveUsingNative()+=" + "logAuditFinish() starting");
		LogConstants.finishAudit(audit);
		LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "AuditLogIO.saveUsingNative()-=" + "logAuditFinish() OK");
	}
	@Override
	public int[] readStatus(String fileName) {
		int[] values = null;
		// A 0 result from readScanLog makes the method return null; otherwise readAudit fills a
		// fresh LogApiAudit and its section value array is returned as is.
		if (LogConstants.readScanLog(fileName) == 0 ) {
			values = null;
		} else {
			LogApiAudit audit = new LogApiAudit();
			
			LogConstants.readAudit(audit);
			values = audit.iLogApiAuditSectionValues;
		}
		return values;
		
	}
	@Override
	public LogFileInfo[] getAuditItems() {
		// The count is read once. Each index from 0 to count-1 gives one entry, and the native
		// file time is taken as milliseconds for Date.
		int count = Native.LogGetCount(LogConstants.logCategoryScan);
		LogFileInfo[] items = new LogFileInfo[count];
		for (int i = 0; i < count; i++) {
			String logName =  Native.LogGetFileName(LogConstants.logCategoryScan, i);
			Date time = new Date(Native.LogGetFileTime(LogConstants.logCategoryScan, i));
			items[i] = new LogFileInfo(logName, time);
		}
		return items;
	}
	
}
