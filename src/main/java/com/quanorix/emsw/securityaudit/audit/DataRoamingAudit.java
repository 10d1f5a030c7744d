/*
 * Audits whether data roaming is enabled by reading the system secure setting. On is shown and
 * logged as an error, off as OK, and the desired status is always off. doAudit builds a two-level
 * result, a roaming row plus a fixed desired-status row nested under one summary entry, and stores
 * the level in the state field. buildResultFromLog builds the same tree from a logged status
 * without reading the setting. Nothing is fixed, and audit(settings) reads no preferences.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiAudit;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Network data roaming state (off, on); roaming on is reported as an error.
 */

public class DataRoamingAudit extends AuditItem {

	/**
	 * Last evaluated level; doAudit leaves it unchanged when reading the setting fails.
	 */
	ResultLevel state = ResultLevel.OK;

	
	public DataRoamingAudit(String monitorItem, String reason, String summary, Context context) {
		super(monitorItem, reason, summary, context);
	} 

	@Override
	public int getMask() {
		return 4;
	}

	@Override
	public SecurityAuditResult doAudit(boolean isFirstAudit, boolean autoFix) {
		
		List auditResults = new ArrayList();

		ResultLevel dataLevel = ResultLevel.OK;
		// These defaults survive when an exception is caught: the roaming row is then missing, the
		// summary is OK, and off is logged.
		int currentStatus = LogApiAudit.DATA_ROAMING_STATUS_OFF;
		try {
			
			// Throws SettingNotFoundException when the setting does not exist; any value other
			// than 1 counts as off.
			int dataSettingValue = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING); // 0: disable, 1: enable 
			if (dataSettingValue == 1){
				auditResults.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking),
						context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes) + " ", getResultColor(ResultLevel.ERROR), true));					
				dataLevel = ResultLevel.ERROR;
				currentStatus = LogApiAudit.DATA_ROAMING_STATUS_ON;
			}else{
				auditResults.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking),
					context.getResources().getString(R.string.SecurityAudit_AuditItem_No) + " ", getResultColor(ResultLevel.OK), true));			
				dataLevel = ResultLevel.OK;
				currentStatus = LogApiAudit.DATA_ROAMING_STATUS_OFF;
			}
			state = dataLevel;
		} catch (Settings.SettingNotFoundException e) {
			// The failure is only logged; the method still returns a result with the
			// desired-status row.
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "DataAudit.doAudit().catchSettings+=" + e.getMessage());
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "DataAudit.doAudit().printStackTraceSettings+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			e.printStackTrace();
			
		} catch (Resources.NotFoundException e) {
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "DataAudit.doAudit().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "DataAudit.doAudit().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			e.printStackTrace();
		}

		// This call is outside the try, so a missing resource here propagates to the caller.
		auditResults.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status),
				context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking_NotAllowed) + " ", getResultColor(ResultLevel.OK), false));			
		
		// The inner result holding the rows becomes the detail of the single summary entry.
		SecurityAuditResult dataRes = new SecurityAuditResult(auditResults, this);
		
		List items = new ArrayList();
		AuditEntry dataEntry = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Data), null, null, dataRes);
		dataEntry.setStatus(dataLevel);
		items.add(dataEntry);

		SecurityAuditResult result = new SecurityAuditResult(items, this);
		// Current status is the on or off constant; desired is always the off constant.
		result.setValues(LogApiAudit.SA_ID_DATA, LogApiAudit.MONITOR_ON, currentStatus, LogApiAudit.DATA_ROAMING_DESIRED_STATUS_OFF, LogApiAudit.FIX_OUTCOME_OMMITED, LogApiAudit.FIX_OUTCOME_OMMITED);
		return result;
	}

	@Override
	public void audit(PreferenceStore settings) {

	}

	@Override
	public SecurityAuditResult buildResultFromLog(int[] values) {
		// Same slot layout as the other audits: a block of SA_ID_VALUE_CNT values per id, with ids
		// counted from 1.
		int monitor = values[(LogApiAudit.SA_ID_DATA-1)*LogApiAudit.SA_ID_VALUE_CNT+LogApiAudit.SA_ID_VALUE_MONITOR];
		int currentStatus = values[(LogApiAudit.SA_ID_DATA-1)*LogApiAudit.SA_ID_VALUE_CNT+LogApiAudit.SA_ID_VALUE_CURRENT_STATUS];
		if(monitor == 0) return null;
				
		List auditResults = new ArrayList();

		ResultLevel dataLevel = ResultLevel.OK;
		// Only the exact ON constant counts as an error; any other logged value is shown as off.
		if(currentStatus==LogApiAudit.DATA_ROAMING_STATUS_ON){
			auditResults.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking),
					context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes) + " ", getResultColor(ResultLevel.ERROR), true));					
			dataLevel = ResultLevel.ERROR;
		}else{
			auditResults.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking),
				context.getResources().getString(R.string.SecurityAudit_AuditItem_No) + " ", getResultColor(ResultLevel.OK), true));			
			dataLevel = ResultLevel.OK;
		}
		// Replaying a log also updates state, the same field doAudit writes.
		state = dataLevel;
		
		auditResults.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status),
				context.getResources().getString(R.string.SecurityAudit_AuditItem_DataNetworking_NotAllowed) + " ", getResultColor(ResultLevel.OK), false));			
		
		SecurityAuditResult dataRes = new SecurityAuditResult(auditResults, this);
		
		List items = new ArrayList();
		AuditEntry dataEntry = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Data), null, null, dataRes);
		dataEntry.setStatus(dataLevel);
		items.add(dataEntry);
		SecurityAuditResult result = new SecurityAuditResult(items, this);
		return result;
	}
	
	@Override
	public FixResult fix(Handler guiHandler) {

		if (guiHandler != null) {
			// Sends NotFixable's ordinal to the GUI handler as the message what, then returns the
			// same value.
			guiHandler.sendMessage(Message.obtain(null, FixResult.NotFixable
					.ordinal()));
		}
		
		return FixResult.NotFixable;
	}
	
	@Override
	public String toString() {
		return summaryText;
	} 
}
