package com.quanorix.emsw.securityaudit.audit;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.StringTokenizer;

/**
 * Process information.
 */
public class ProcessInfo implements Serializable {
	/**
	 * Process application icon.
	 */
	private Bitmap icon;
	/**
	 * Process application name.
	 */
	private String name;
	/**
	 * Process application memory usage.
	 */
	private int memoryUsage;
	/**
	 * Process uid.
	 */
	private int uid;
	/**
	 * Process pid.
	 */
	private int pid;
	/**
	 * Whether process is built-in app or user installed app.
	 */
	private boolean userApp;

	/**
	 * Init the structure with default values. 
	 */
	private ProcessInfo() {
		// The -1 values and empty name mark fields that were never filled; the getters pass them
		// on as they are.
		this.icon = null;
		this.name = "";
		this.memoryUsage = -1;
		this.uid = -1;
		this.pid = -1;
		this.userApp = false;
	}
	
	/**
	 * Generates process info from ActivityManager.RunningAppProcessInfo and app package manager.
	 * 
	 * @param info Source parameter.
	 * @param pm Package manager for non standard methods.
	 */
	public ProcessInfo(ActivityManager.RunningAppProcessInfo info, PackageManager pm, ActivityManager mgr) {
		this();
		parseAppInfo(info, pm, mgr);
	}

	/**
	 * Generates process info from ActivityManager.RunningServiceInfo and app package manager.
	 * 
	 * @param info Source parameter.
	 * @param pm Package manager for non standard methods.
	 */
	public ProcessInfo(ActivityManager.RunningServiceInfo info, PackageManager pm, ActivityManager mgr) {
		this();
		parseServiceInfo(info, pm, mgr);
	}
	
	/**
	 * Generates process PID.
	 * 
	 * @param procName Process name
	 * @param psOutput ps output string
	 * @return PID or -1 if not successful.
	 */
	private int parsePid(String procName, String psOutput) {
		// Stays -1 when no line's last column equals procName.
		int pid = -1;
		String one = "";
		String two = "";
		String line;
		BufferedReader reader = new BufferedReader(new StringReader(psOutput));
		try {
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0) {
					one = "";
					two = "";
					// Columns are split on tabs and spaces, and empty tokens are skipped.
					StringTokenizer tk = new StringTokenizer(line, "\t ", false);
					int i = 0;
					while (tk.hasMoreTokens()) {
						// The second column goes to two and every other column overwrites one, so
						// one ends as the last column. For example, "app_12 1234 56 ...
						// com.example" gives two = "1234" and one = "com.example".
						if (i == 1)
							two = tk.nextToken();
						else
							one = tk.nextToken();
						i++;
					}
					if (procName.equals(one)) {
						// A second column that is not a number throws NumberFormatException here.
						// It is not caught in this method, so it reaches the caller's catch.
						pid = Integer.parseInt(two);
						break;
					}
				}
			}
		} catch (IOException e) {
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "ProcessInfo.getPid().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "ProcessInfo.getPid().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			e.printStackTrace();
		}

		return pid;
	}

	/**
	 * Generates process info from ActivityManager.RunningTaskInfo, system ps
	 * output string and app package manager.
	 * 
	 * @param info
	 *            Source parameter.
	 * @param psOutput
	 *            ps command output.
	 * @param pm
	 *            Package manager for non standard methods.
	 */
	public ProcessInfo(ActivityManager.RunningTaskInfo info, String psOutput,
			PackageManager pm, ActivityManager mgr) {
		this();
		parseTaskInfo(info, psOutput, pm, mgr);
	}
	
	/**
	 * Any failure leaves the fields set before it in place, and the rest keep their defaults. The
	 * icon is loaded first, so a failed icon lookup leaves everything at its default.
	 */
	private void parseAppInfo(ActivityManager.RunningAppProcessInfo info, PackageManager pm, ActivityManager mgr) {
		try {
			// The icon and flags come from the last package in pkgList.
			icon = ((BitmapDrawable)pm.getApplicationIcon(info.pkgList[info.pkgList.length-1])).getBitmap();
			name = info.processName;
			memoryUsage = mgr.getProcessMemoryInfo(new int[]{info.pid})[0].getTotalPss();
			uid = info.uid;
			pid = info.pid;
			// True when the FLAG_SYSTEM bit is clear.
			userApp = ((pm.getApplicationInfo(info.pkgList[info.pkgList.length-1], PackageManager.GET_META_DATA).flags & ApplicationInfo.FLAG_SYSTEM) != 1) ? true : false;
		} catch(Exception e) {
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "ProcessInfo.parseAppInfo()ProcessInfo.catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "ProcessInfo.parseAppInfo().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			Log.e("ProcessInfo", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as parseAppInfo, but the package comes from the service's ServiceInfo and the
	 * name is the service class name.
	 */
	private void parseServiceInfo(ActivityManager.RunningServiceInfo info, PackageManager pm, ActivityManager mgr) {
		try {
			icon = ((BitmapDrawable)pm.getApplicationIcon(pm.getServiceInfo(info.service, PackageManager.GET_META_DATA).applicationInfo.packageName)).getBitmap();
			name = info.service.getClassName();
			memoryUsage = mgr.getProcessMemoryInfo(new int[]{info.pid})[0].getTotalPss();
			uid = info.uid;
			pid = info.pid;
			userApp = ((pm.getServiceInfo(info.service, PackageManager.GET_META_DATA).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) ? true : false;
		} catch(Exception e) {
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "ProcessInfo.parseAppInfo()ServiceInfo.catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "ProcessInfo.parseAppInfo().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			Log.e("ProcessInfo", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
	}
	
	/**
	 * The pid comes from parsing the ps output, not from the task info, and uid is never set, so
	 * it stays -1.
	 */
	private void parseTaskInfo(ActivityManager.RunningTaskInfo info, String psOutput, PackageManager pm, ActivityManager mgr) {
		try {
			icon = ((BitmapDrawable)pm.getApplicationIcon(info.baseActivity.getPackageName())).getBitmap();
			name = info.baseActivity.getPackageName();
			// The package name must match the last ps column exactly for a pid to be found.
			pid = parsePid(info.baseActivity.getPackageName(), psOutput);
			memoryUsage = mgr.getProcessMemoryInfo(new int[]{pid})[0].getTotalPss();
			userApp = ((pm.getApplicationInfo(info.baseActivity.getPackageName(), PackageManager.GET_META_DATA).flags & ApplicationInfo.FLAG_SYSTEM) != 1) ? true : false;
		} catch(Exception e) {
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "ProcessInfo.parseAppInfo()TaskInfo.catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "ProcessInfo.parseAppInfo().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			Log.e("ProcessInfo", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
	}

	/**
	 * Use this to get application icon.
	 * 
	 * @return Application icon or null if not loaded.
	 */
	public Bitmap getIcon() {
		return this.icon;
	}

	/**
	 * Use this to get application name.
	 * 
	 * @return Application name or empty string if not loader.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Use this to get memory usage of selected value.
	 * 
	 * @return Memory usage of selected process or negative value on error.
	 */
	public int getMemoryUsage() {
		return this.memoryUsage;
	}
	
	/**
	 * Use this to determine whether process is built-in application or user installed app.
	 * 
	 * @return True if process is user installed app, otherwise false.
	 */
	public boolean isUserApp() {
		return this.userApp;
	}
}
