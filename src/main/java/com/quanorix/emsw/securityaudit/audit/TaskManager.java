/*
 * Lists running tasks, services and app processes through ActivityManager and wraps each one in
 * ProcessInfo. Tasks also get the text output of the ps command. refresh and the three listener
 * setters share one lock, so a listener cannot change while a refresh is handing out lists.
 * killPackage always ends with a refresh, and start hands this instance to a new thread running
 * AuditUpdateTask.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.securityaudit.ProcessListListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Collects running tasks, services and app processes and passes each list to its own listener.
 * refresh() needs all three listeners set before it runs.
 */
public class TaskManager implements Monitor {
	final ActivityManager activityManager;
	final PackageManager packageManager;
	ProcessListListener taskListener;
	ProcessListListener serviceListener;
	ProcessListListener processListener;
	volatile int refreshPeriod;
	Handler handler;
	/**
	 * Guards the three listener fields and the whole of refresh.
	 */
	final Lock lock;

	public TaskManager(Context context) {
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = context.getPackageManager();
		refreshPeriod = 300000;
		this.handler = null;
		this.lock = new ReentrantLock();
	}
	/**
	 * Runs ps and reads its whole standard output in 256-char chunks. An IOException makes it
	 * return null. The reader and error stream are closed and the process destroyed on every path.
	 */
	private String readProcessList() {
		InputStreamReader inr = null;
		String ret = null;
		Process psProc = null;
		try {
			StringBuilder buf = new StringBuilder();
			psProc = Runtime.getRuntime().exec("ps");
			if (psProc == null) {
				return ret;
			}
			char[] buff = new char[256];
			inr = new InputStreamReader(psProc.getInputStream());
			int read;
			while ((read = inr.read(buff)) != -1) {
				// Only the chars read in this pass are appended, so leftovers from an earlier,
				// longer read never leak in.
				buf.append(buff, 0, read);
			}
			ret = buf.toString();
			return ret;
		} catch (IOException e) {
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "TaskManager.psCommand().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "TaskManager.psCommand().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			e.printStackTrace();
		} finally{
			if (inr != null) {
				try {
					inr.close();
				} catch (IOException e) {
					if (LogFile.debugLogging) {
						e.printStackTrace();
					}
				}
			}
			if (psProc != null) {
				try {
					psProc.getErrorStream().close();
				} catch (IOException e) {
					if (LogFile.debugLogging) {
						e.printStackTrace();
					}
				}
				psProc.destroy();
			}
		}
		return ret;
	}

	@Override
	public void refresh() {
		lock.lock();
		try {
			// Lists are built and delivered in the order processes, services, tasks, all under the
			// lock.
			processListener.setProcesses(this.getProcesses());
			serviceListener.setProcesses(this.getServices());
			taskListener.setProcesses(this.getTasks());
		} finally {
			lock.unlock();
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void setProcessListener(ProcessListListener listener) {
		// Taking the lock makes the setter wait until a running refresh finishes.
		lock.lock();
		// Sets the listener that refresh() gives the process list.
		this.processListener = listener;
		lock.unlock();
	}

	@Override
	public boolean kill(ProcessInfo other) {
		// The ProcessInfo name is used as the package name.
		return this.killPackage(other.getName());
	}

	/**
	 * kills given package
	 * @param packageName package name
	 * @return true
	 */
	public boolean killPackage(String packageName) {
		try {
			// Below API 8 restartPackage is used. From 8 on, killBackgroundProcesses is called by
			// reflection, and any exception falls back to restartPackage. Both paths return true.
			if (!Tools.isSdkAtLeast8()) {
				activityManager.restartPackage(packageName);
			} else {
				Method method = ActivityManager.class.getMethod("killBackgroundProcesses", new Class[] {String.class});
				method.setAccessible(true);
				method.invoke(activityManager, new Object[] {packageName});
			}
		} catch (Exception e) {
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "TaskManager.kill().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "TaskManager.kill().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			android.util.Log.e("TASK_MANAGER", String.valueOf(e.getMessage()));
			activityManager.restartPackage(packageName);
			return true;
		} finally {
			// Runs after success or failure, so listeners get fresh lists; all three must be set.
			refresh();
		}
		return true;
	}

	@Override
	public void start() {
		// Set before the thread starts, so the task sees running as true from its first check.
		running = true;
		new Thread(new AuditUpdateTask(this)).start();
	}

	@Override
	public void setServiceListener(ProcessListListener listener) {
		lock.lock();
		// Sets the listener that refresh() gives the service list.
		this.serviceListener = listener;
		lock.unlock();
	}

	@Override
	public void stop() {
		// Only clears the flag; the update thread is not joined.
		running = false;
	}

	@Override
	public void setTaskListener(ProcessListListener listener) {
		lock.lock();
		// Sets the listener that refresh() gives the task list.
		this.taskListener = listener;
		lock.unlock();
	}
	public ProcessInfo[] getTasks() {
		// At most 99 tasks. ps runs once per call, and its output, or null if it failed, goes to
		// every task's ProcessInfo.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(99);
		ProcessInfo[] list = new ProcessInfo[tasks.size()];
		String info = this.readProcessList();
		for (int i = 0; i < tasks.size(); i++) {
			list[i] = new ProcessInfo(tasks.get(i), info, packageManager, activityManager);
		}
		return list;
	}
	public ProcessInfo[] getServices() {
		// At most 99 services are listed.
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(99);
		ProcessInfo[] list = new ProcessInfo[services.size()];
		for (int i = 0; i < services.size(); i++) {
			list[i] = new ProcessInfo(services.get(i), packageManager, activityManager);
		}
		return list;
	}
	public ProcessInfo[] getProcesses() {
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		ProcessInfo[] procs = new ProcessInfo[processes.size()];
		for (int i = 0; i < processes.size(); i++) {
			procs[i] = new ProcessInfo(processes.get(i), packageManager, activityManager);
		}
		return procs;
	}
	volatile boolean stopRequested;
	volatile boolean running;
	public void markStopRequested() {
		// Sets the flag only; nothing here clears it.
		this.stopRequested = true;
	}
}
