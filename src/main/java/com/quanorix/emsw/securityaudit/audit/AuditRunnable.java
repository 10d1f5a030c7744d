/*
 * Runs one audit pass on its own thread and writes its progress and results back into the owning
 * Auditor's fields, which other threads read. Those fields are currentAudit, currentItemName,
 * lastResults and auditing.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.os.Looper;
import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class AuditRunnable implements Runnable {
	final Auditor owner;
	final boolean onDemand;
	final boolean autoFix;

	AuditRunnable(Auditor owner, boolean onDemand, boolean autoFix) {
		this.owner = owner;
		this.onDemand = onDemand;
		this.autoFix = autoFix;
	}

	@Override
	public void run() {
		// The thread gets a Looper here; quitting it before loop() lets loop() return at once.
		Looper.prepare();
		final Lock lock = new ReentrantLock();
		lock.lock();
		try {
			List results = new ArrayList();// temp list of results
			owner.currentAudit = new AuditSnapshot(onDemand, owner.context);
			for (int i = 0; i < owner.items.size(); i++) {
				// A stop request is checked before each item. It is cleared, lastResults is set to
				// null and the run ends, while finally still clears auditing.
				if (owner.stopRequested) {
					owner.stopRequested = false;
					owner.lastResults = null;
					return;
				}

				owner.currentItemName = ((AuditItem)owner.items.get(i)).toString();
				LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "Auditor.doAuditAsync()+=" + ((AuditItem)owner.items.get(i)).isEnabled());
				if (LogFile.debugLogging) {
					Log.i("Ems", "--SecurityAudit:doAuditAsync(); =" + ((AuditItem)owner.items.get(i)).isEnabled());
				}
				// On demand, only enabled items run. A scheduled pass runs every item whatever its
				// enabled flag, so a disabled item is skipped only when onDemand is true.
				if (onDemand && ((AuditItem)owner.items.get(i)).isEnabled()) {
					results.add(((AuditItem)owner.items.get(i)).doAudit(autoFix, onDemand));
				} else if (! onDemand) {
					results.add(((AuditItem)owner.items.get(i)).doAudit(autoFix, onDemand));
				}
			}
			// An exception before this point leaves lastResults at its previous value.
			owner.lastResults = (SecurityAuditResult[]) results.toArray(new SecurityAuditResult[results.size()]);
		} catch (Exception e) {
			android.util.Log.e("EMS_SECURITY_AUDIT_Auditor", String.valueOf(e.getMessage()));
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "Auditor.doAuditAsync().catchSettings+=" + e.getMessage());
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "DataAudit.doAuditAsync().printStackTraceSettings+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			e.printStackTrace();
		} finally {
			// Cleared on every exit, including a stop or an exception, so startAudit can begin a
			// new pass.
			owner.auditing = false;
			lock.unlock();
		}
		Looper.myLooper().quit();
		Looper.loop();
	}

}
