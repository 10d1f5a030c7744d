/*
 * Reports the battery charge as an audit result. doAudit reads the latest level from a broadcast
 * receiver that the constructor looks up once, and buildResult turns the level into a nested entry
 * tree plus log values. The threshold comes from audit(settings), so that call belongs before
 * doAudit; until then the threshold is 0. buildResultFromLog rebuilds the same display tree from a
 * stored int array and overwrites both fields. fix changes nothing and reports NotFixable.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiAudit;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.receiver.ReceiverInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BatteryAudit extends AuditItem {

	/**
	 * -1 means unknown; buildResult then shows the unknown text in place of a percentage.
	 */
	int batteryLevel = -1;
	int threshold = 0;
	ReceiverInfo batteryReceiver;
	
	public BatteryAudit(String monitorItem, String reason, String summary, Application applicationContext) {
		super(monitorItem, reason, summary, applicationContext);
		if (applicationContext != null) {
			// The cast requires the Application to be an EmsApplication. With a null context the
			// receiver stays null and doAudit never updates the level.
			batteryReceiver = ((EmsApplication) applicationContext).getBroadcastFactory().findReceiver("BATTERY_BR");
		}

	}

	@Override
	public int getMask() {
		// Single-bit value, distinct from the 4 and 8 returned by DataRoamingAudit and
		// DiskSpaceAudit.
		return 1;
	}

	final Lock lock = new ReentrantLock();
	final Condition levelReady = lock.newCondition();

	@Override
	public SecurityAuditResult doAudit(boolean isFirstAudit, boolean autoFix) {

		if (batteryReceiver != null) {
			// If the receiver has no data yet, the level is unknown (-1). Without a
			// receiver, the previous level is kept.
			Integer receivedLevel = (Integer)batteryReceiver.getReceivedData();
			batteryLevel = (receivedLevel != null) ? receivedLevel : -1;
		}
		
		return buildResult();
	}

	@Override
	public FixResult fix(Handler guiHandler) {
		if (guiHandler != null) {
			// Message.obtain with a null target only carries the ordinal as what; sendMessage
			// delivers it to guiHandler.
			guiHandler.sendMessage(Message.obtain(null, FixResult.NotFixable.ordinal())); 
		}
			
		return FixResult.NotFixable;
	}

	private SecurityAuditResult buildResult() {
		// The inner list holds a level row coloured by evaluateStatus and a threshold row always
		// coloured OK. Below, it is wrapped as the detail of a single summary entry.
		List items = new ArrayList();

		if ( batteryLevel != -1 )
			items.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Battery_Level),	String.valueOf(batteryLevel) + " %", getResultColor(evaluateStatus()), true));
		else // battery level unknown
			items.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Battery_Level),	context.getString(R.string.SecurityAudit_AuditItem_Unknown), getResultColor(evaluateStatus()), true));

		// treshold
		items.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Treshold),
				String.valueOf(threshold) + " %", getResultColor(ResultLevel.OK), false));

		SecurityAuditResult battLevel = new SecurityAuditResult(items, this);

		items = new ArrayList();
		AuditEntry dataEntry = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Battery), null, null, battLevel);
		dataEntry.setStatus(evaluateStatus());
		items.add(dataEntry);
		
		SecurityAuditResult result = new SecurityAuditResult(items, this);
		// The logged current and desired values are the raw level and threshold, so -1 is logged
		// for an unknown level.
		result.setValues(LogApiAudit.SA_ID_BATTERY_LEVEL, LogApiAudit.MONITOR_ON, batteryLevel, threshold, outcomeCode(), LogApiAudit.FIX_OUTCOME_OMMITED);
		return result;
	}
	
	private ResultLevel evaluateStatus()
	{
		// With threshold 20, level 21 gives OK, 20 gives WARNING, and 19 or an unknown -1 gives
		// ERROR.
		return (batteryLevel > threshold) ? ResultLevel.OK : (batteryLevel == threshold) ? ResultLevel.WARNING : ResultLevel.ERROR;
	}
	
	private int outcomeCode()
	{
		return (batteryLevel > threshold) ? LogApiAudit.OUTCOME_SUCCEEDED : (batteryLevel == threshold) ? LogApiAudit.OUTCOME_SUCCEEDED_WARN : LogApiAudit.OUTCOME_FAILED;
	}
	
	@Override
	public String toString() {
		return summaryText;
	}

	@Override
	public void audit(PreferenceStore settings) {
		// Stored index plus one, times five: the default index 3 gives 20 %, and index 0 gives 5
		// %.
		threshold = (settings.getInt("SECAUDIT_BATTERY_TRESHOLD_INDEX", 3) + 1) * 5;
	}

	@Override
	public SecurityAuditResult buildResultFromLog(int[] values) {
		// Each audit id owns a block of SA_ID_VALUE_CNT slots, with ids counted from 1; the offset
		// picks the slot within that block.
		int monitor = values[(LogApiAudit.SA_ID_BATTERY_LEVEL-1)*LogApiAudit.SA_ID_VALUE_CNT+LogApiAudit.SA_ID_VALUE_MONITOR];
		// The fields are overwritten before the monitor check, so they keep the logged values even
		// when null is returned.
		batteryLevel = values[(LogApiAudit.SA_ID_BATTERY_LEVEL-1)*LogApiAudit.SA_ID_VALUE_CNT+LogApiAudit.SA_ID_VALUE_CURRENT_STATUS];
		threshold = values[(LogApiAudit.SA_ID_BATTERY_LEVEL-1)*LogApiAudit.SA_ID_VALUE_CNT+LogApiAudit.SA_ID_VALUE_DESIRED_STATUS];
		if(monitor == 0) return null;
		List items = new ArrayList();

		if ( batteryLevel != -1 )
			items.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Battery_Level),	String.valueOf(batteryLevel) + " %", getResultColor(evaluateStatus()), true));
		else // battery level unknown
			items.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Battery_Level),	context.getString(R.string.SecurityAudit_AuditItem_Unknown), getResultColor(evaluateStatus()), true));

		// treshold
		items.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Treshold),
				String.valueOf(threshold) + " %", getResultColor(ResultLevel.OK), false));

		SecurityAuditResult battLevel = new SecurityAuditResult(items, this);

		items = new ArrayList();
		AuditEntry dataEntry = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Battery), null, null, battLevel);
		dataEntry.setStatus(evaluateStatus());
		items.add(dataEntry);
		
		SecurityAuditResult result = new SecurityAuditResult(items, this);
		// Unlike buildResult, this sets no log values on the result.
		return result;
	} 
}
