/*
 * Pairs a scan log's file name with its file time.
 */
package com.quanorix.emsw.securityaudit.audit;

import java.util.Date;

public class LogFileInfo {
	public LogFileInfo(String name, Date time) {
		this.name = name;
		this.time = time;
	}
	public String name;
	public Date time;
}
