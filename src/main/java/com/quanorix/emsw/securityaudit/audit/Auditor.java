/*
 * Owns the ordered list of audit items, builds it, applies the stored enable mask and runs audits.
 * doAudit runs on the caller's thread, and startAudit runs on a new thread through AuditRunnable.
 * Both write lastResults, currentAudit, currentItemName and auditing. initItems must run before an
 * audit or applyMask, and finishAudit needs currentAudit from a started audit.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PeriodProvider;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.command.task.AuditCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Auditor implements PeriodProvider {
	final Context context;
	/**
	 * AuditItem instances, in audit order; applyMask matches names to items by this position.
	 */
	ArrayList items = new ArrayList();
	boolean auditing = false;

	/**
	 * Volatile because the audit thread writes these while other threads read them.
	 */
	volatile SecurityAuditResult[] lastResults = null;
	volatile AuditSnapshot currentAudit = null;
	volatile String currentItemName = "";
	/**
	 * Read and reset by AuditRunnable before each item; doAudit does not check it.
	 */
	volatile boolean stopRequested;

	PreferenceStore settings;

	/**
	 * the ctr
	 * @param app the application
	 */
	public Auditor(EmsApplication app) {
		this.settings = app.getSettings();
		this.context = app;
		this.stopRequested = false;
	}

	/**
	 * For each name, only the first item with an equal name changes; unknown names are ignored,
	 * and a null entry throws.
	 */
	private void setItemsEnabled(String[] disabledItems, boolean enabled) {
		for (int i = 0; i < disabledItems.length; i++) {
			for (int j = 0; j < items.size(); j++) {
				if (disabledItems[i].equals(((AuditItem)items.get(j)).getName())) {
					((AuditItem)items.get(j)).setEnabled(enabled);
					break;
				}
			}
		}
	}
	public void applyMask(Application app) {
		List itemsToDisable = new ArrayList();
		// An item is disabled when its mask ANDed with the setting is 0 or less. Item mask 4 under
		// 511 gives 4 and stays enabled; under 3 it gives 0 and is disabled. The base getMask
		// returns 0, so an item keeping it is disabled under every mask. Items are never
		// re-enabled here.
		int mask = ((EmsApplication)app).getSettings().getInt("SECAUDIT_MASK", 511);
		for (int i = 0; i < items.size(); i++) {
		    if ((((AuditItem)items.get(i)).getMask() & mask) <= 0) {
		        itemsToDisable.add(this.getItemNames()[i]);
		    }		    
		}
		this.disableItems((String[])itemsToDisable.toArray(new String[itemsToDisable.size()]));
	}
	public void initItems(PreferenceStore settings, Application app) {
		// Clearing first means a repeat call replaces the nine items rather than adding to them.
		items.clear();

		items.add(new BatteryAudit(app.getResources().getString(R.string.SecurityAudit_AuditItem_Battery),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_Battery_Description),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_Battery_ToString),
				app));
		items.add(new BluetoothAudit(app.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Description),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_ToString),
				app));
		items.add(new DataRoamingAudit(app.getResources().getString(R.string.SecurityAudit_AuditItem_Data),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_Data_Description),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_Data_ToString),
				app));
		items.add(new DiskSpaceAudit(app.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_Description),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_ToString),
				app));
		items.add(new GpsAudit(app.getResources().getString(R.string.SecurityAudit_AuditItem_GPS),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Description),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_ToString),
				app));
		items.add(new GsmAudit(app.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Description),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_ToString),
				app));
		items.add(new InstalledAppsAudit(app.getResources().getString(R.string.SecurityAudit_AuditItem_InstalledApp),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_InstalledApp_Description),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_InstalledApp_ToString),
				app));
		items.add(new MemoryCardAudit(app.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_Description),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_ToString),
				app));
		items.add(new UsbAudit(app.getResources().getString(R.string.SecurityAudit_AuditItem_USB),
				app.getResources().getString(R.string.SecurityAudit_AuditItem_USB_Description),
				app.getResources().getString(R.string.SecurityAduit_AuditItem_USB_ToString),
				app));

		// Every item's audit(settings) runs once, after all nine are built.
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			AuditItem auditItem = (AuditItem)iterator.next();
			auditItem.audit(settings);
		}
	}
	/**
	 * checks if audit is running
	 * @return true if an audit is running
	 */
	public synchronized boolean isAuditing() {
		return auditing;
	}

	/**
	 * performs the audit async
	 * @param onDemand if true, only enabled audit items will be processed
	 */
	public void startAudit(boolean onDemand) {
		if (! this.isAuditing()) {
			// autoFix is read once per pass; a change during a pass takes effect on the next one.
			boolean autoFix = settings.getBoolean("SECAUDIT_AUTOFIX", false);
			auditing = true;
			new Thread(new AuditRunnable(this, onDemand, autoFix)).start();
		}
	}
	public void disableItems(String[] disabledItems) {
		setItemsEnabled(disabledItems, false);
	}
	/**
	 * Runs every enabled item on the calling thread and builds the log through finishAudit.
	 * Returns false if a pass is already running or anything throws; in both cases lastResults
	 * keeps its old value.
	 */
	public boolean doAudit() {
		if (isAuditing()) {
			return false;
		}
		boolean autoFix = settings.getBoolean("SECAUDIT_AUTOFIX", false);
		auditing = true;
		List results = new ArrayList();// temp list of results

		try {
			currentAudit = new AuditSnapshot(true, context);
			for (int i = 0; i < items.size(); i++) {
				currentItemName = ((AuditItem)items.get(i)).toString();
				LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "Auditor.doAuditAsync()+=" + ((AuditItem)items.get(i)).isEnabled());
				if (LogFile.debugLogging) {
					Log.i("Ems", "--SecurityAudit:doAuditAsync(); =" + ((AuditItem)items.get(i)).isEnabled());
				}
				if (((AuditItem)items.get(i)).isEnabled()) {
					results.add(((AuditItem)items.get(i)).doAudit(autoFix, true));
				}
			}
			lastResults = (SecurityAuditResult[]) results.toArray(new SecurityAuditResult[results.size()]);
			finishAudit();
			return true;
		} catch (Exception e) {
			if (LogFile.debugLogging) {
				e.printStackTrace();
			}
		} finally {
			auditing = false;
		}
		return false;
	}
	/**
	 * Rebuilds results from a stored status array. Items that return null are left out, so the
	 * array can be shorter than the item list.
	 */
	public SecurityAuditResult[] collectResults(int[] status) {
		List results = new ArrayList();// temp list of results
		for (int i = 0; i < items.size(); i++) {
			currentItemName = ((AuditItem)items.get(i)).toString();
			SecurityAuditResult res = ((AuditItem)items.get(i)).buildResultFromLog(status);
			if (res != null) {
				results.add(res);
			}
		}
		return (SecurityAuditResult[]) results.toArray(new SecurityAuditResult[results.size()]);
	}
	public List getItemInfos() {
		List list = new ArrayList(items.size());
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			AuditItem auditItem = (AuditItem)iterator.next();
			if (auditItem != null) {
				list.add(new AuditCommand(auditItem));
			}
		}
		return list;
	}
	/**
	 * Null before any finished pass and after a stopped one.
	 */
	public SecurityAuditResult[] getLastResults() {
		return lastResults;
	}
	/**
	 * the items names
	 * @return names
	 */
	public String[] getItemNames() {
		String[] names = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			names[i] = ((AuditItem)items.get(i)).getName();
		}
		return names;
	}

	/**
	 * the items
	 * @return collection
	 */
	public ArrayList getItems() {
		// The live list is returned, so changes by the caller change what the auditor runs.
		return items;
	}
	/**
	 * Fills the log from lastResults through currentAudit; the built LogApiAudit is dropped and
	 * null is returned.
	 */
	public AuditSnapshot finishAudit() {
		currentAudit.buildLogAudit(lastResults);
		return null;
	}
	@Override
	public long getPeriod(PreferenceStore settings, Context context) {
		if (settings != null && context != null) {
			return settings.getLong("SECAUDIT_PERIOD_VALUE", 24*3600*1000L);
		}
		return -1L;
	}
}
