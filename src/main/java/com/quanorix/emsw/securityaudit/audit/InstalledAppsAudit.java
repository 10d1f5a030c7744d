/*
 * Audits the launchable applications on the device by asking the package manager for activities
 * that handle the main launcher intent. doAudit lists each match as a neutral detail row under a
 * single parent row with OK status, and records the app count plus one logged child per app.
 * buildResultFromLog rebuilds the same two-level tree from the logged process records and takes
 * icons from a fresh launcher query. Each of these calls overwrites the installedApps field, and
 * fix always reports NotFixable.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiAudit;
import com.quanorix.emsw.library.LogApiAuditProc;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Audit a Installed Applications
 */
public class InstalledAppsAudit extends AuditItem {
	/**
	 * With the launcher category added in the constructor, this intent matches only activities
	 * shown in the launcher, so apps without one are not listed and an app with several launcher
	 * activities yields one ResolveInfo per activity.
	 */
	final Intent launchIntent = new Intent(Intent.ACTION_MAIN,null);
	List installedApps;
	public InstalledAppsAudit(String id, String description, String name, Context context) {
		super(id, description, name, context);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	}
	
	/**
	 * Compares each candidate's APK source path with the logged path and takes the first match. It
	 * returns null when no installed app matches, for example after the app was removed, or when
	 * any lookup throws.
	 */
	private Drawable getProcessIcon(LogApiAuditProc proc, List results){
		Drawable icon = null;
		try{
			for(int i = 0; i < results.size(); i++){
				if (((ResolveInfo)results.get(i)).activityInfo.applicationInfo.sourceDir.equals(proc.strLogApiAuditProcPath)){
					icon = context.getPackageManager().getApplicationIcon(((ResolveInfo)results.get(i)).activityInfo.applicationInfo);
					break;
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return icon;
	}
	
	@Override
	public int getMask() {
		return 64;
	}

	@Override
	public SecurityAuditResult doAudit(boolean hasChanged, boolean rebootState) {
		List<AuditEntry> level2result = new ArrayList<AuditEntry>();
		SecurityAuditResult level2 = null;
		SecurityAuditResult level3 = null;
		AuditEntry level1result = null;
		
		installedApps = context.getPackageManager().queryIntentActivities(launchIntent, 0);

		// Each row carries the app label as title, the APK path as value, the neutral
		// getResultColor value as flags and the ResolveInfo itself as extra.
		for(int i = 0; i < installedApps.size(); i++){
			level2result.add(new AuditEntry(context.getPackageManager().getApplicationLabel(((ResolveInfo)installedApps.get(i)).activityInfo.applicationInfo).toString(), ((ResolveInfo)installedApps.get(i)).activityInfo.applicationInfo.sourceDir, getResultColor(ResultLevel.Neutral), false, context.getPackageManager().getApplicationIcon(((ResolveInfo)installedApps.get(i)).activityInfo.applicationInfo), installedApps.get(i)));
		}
		
		//Add first level audit result. Installed Apps.
		level2 = new SecurityAuditResult(level2result, this);
		List<AuditEntry> level1result2 = new ArrayList<AuditEntry>();
		level1result = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_InstalledApp), null, null, level2);
		level1result.setStatus(ResultLevel.OK);
		level1result2.add(level1result);
		level3 = new SecurityAuditResult(level1result2, this);		
		// Each child record stores the same label and path as the matching row above, with -1 as
		// its third value.
		for(int i = 0; i < installedApps.size(); i++){
			level3.addChild(new LogApiAuditProc(context.getPackageManager().getApplicationLabel(((ResolveInfo)installedApps.get(i)).activityInfo.applicationInfo).toString(), ((ResolveInfo)installedApps.get(i)).activityInfo.applicationInfo.sourceDir, -1));
		}
		// The current-status slot holds the number of launcher matches, so a later
		// buildResultFromLog sees a value below 1 when the list was empty.
		level3.setValues(LogApiAudit.SA_ID_RUNNING_PROCESSES, LogApiAudit.MONITOR_ON, installedApps.size(), 0, LogApiAudit.OUTCOME_SUCCEEDED, LogApiAudit.FIX_OUTCOME_OMMITED);

		return level3;
	}
	
	@Override
	public SecurityAuditResult buildResultFromLog(int auditData[]) {
		SecurityAuditResult level2 = null;
		SecurityAuditResult level3 = null;
		SecurityAuditResult level4 = null;
		List<AuditEntry> level2result = new ArrayList<AuditEntry>();
		// Each audit id owns SA_ID_VALUE_CNT consecutive ints in auditData, starting at (id - 1)
		// times that count; for example, with id 3 and 6 values per record, offset 2 is read from
		// index 14.
		int currentStatus = auditData[(LogApiAudit.SA_ID_RUNNING_PROCESSES - 1)*LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_CURRENT_STATUS];
		int monitor = auditData[(LogApiAudit.SA_ID_RUNNING_PROCESSES - 1)*LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_MONITOR];

		if (monitor == 0) {
			return level4;
		}			
		AuditEntry level1result = null;
		// A logged count below 1 yields null, the same as a monitor value of 0.
		if (currentStatus < 1) {
			return level4;
		}
		LogApiAuditProc processProcessInfo = new LogApiAuditProc();
		installedApps = context.getPackageManager().queryIntentActivities(launchIntent, 0);

		// read logged processes one by one until the reader stops returning records
		int result = LogConstants.readAuditProc(processProcessInfo);
		while (result == 1){
			level2result.add(new AuditEntry(processProcessInfo.strLogApiAuditProcName, processProcessInfo.strLogApiAuditProcPath, getResultColor(ResultLevel.Neutral), false, getProcessIcon(processProcessInfo, installedApps), null));
			// A fresh record is allocated before each read so that every row keeps its own name
			// and path.
			processProcessInfo = new LogApiAuditProc();
			result = LogConstants.readAuditProc(processProcessInfo);
		}
				
		//Add first level audit result. Installed Apps.
		level2 = new SecurityAuditResult(level2result, this);
		List<AuditEntry> level1result2 = new ArrayList<AuditEntry>();
		level1result = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_InstalledApp), null, null, level2);
		level1result.setStatus(ResultLevel.OK);
		level1result2.add(level1result);
		level3 = new SecurityAuditResult(level1result2, this);		
		
		level4 = level3;
		return level4;
	}

	@Override
	public FixResult fix(Handler handler) {
		if (handler != null) handler.sendMessage(Message.obtain(null, FixResult.NotFixable.ordinal()));	
		return FixResult.NotFixable;
	}

	@Override
	public void audit(PreferenceStore store) {
	}
	
	@Override
	public String toString(){
		return summaryText;
	}
}
