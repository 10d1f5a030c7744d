/*
 * Carries one running-process entry of an audit: its name, path and memory usage.
 */
package com.quanorix.emsw.library;

public class LogApiAuditProc
{
	public String strLogApiAuditProcName; ///< Name
	public String strLogApiAuditProcPath; ///< Path
	public int iLogApiAuditProcMemoryUsage; ///< Memory usage
	
	public LogApiAuditProc()
	{
		// Empty strings are used instead of null, so the default object can be read before it is
		// filled.
		strLogApiAuditProcName = "";
		strLogApiAuditProcPath = "";
		iLogApiAuditProcMemoryUsage = 0;
	}
	
	public LogApiAuditProc(String strLogApiAuditProcName, String strLogApiAuditProcPath,int iLogApiAuditProcMemoryUsage )
	{
		this.strLogApiAuditProcName = strLogApiAuditProcName;
		this.strLogApiAuditProcPath = strLogApiAuditProcPath;
		this.iLogApiAuditProcMemoryUsage = iLogApiAuditProcMemoryUsage;
	}
}
