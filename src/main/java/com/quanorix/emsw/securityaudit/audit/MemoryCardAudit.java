/*
 * Audits the external storage state and produces a memory card parent row with two detail rows:
 * the current mount state and the desired state, each given a getResultColor value for OK or
 * WARNING. doAudit reads Environment's external storage state live and writes a record under
 * SA_ID_MEMORY_CARD whose desired value is MEMORY_CARD_DESIRED_STATUS_NOTPRESENT.
 * buildResultFromLog rebuilds the same rows from that record's current-status slot. The parent
 * row's status copies the level chosen for the mount row, and fix returns NotFixed without
 * touching the device.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.ServiceManager;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiAudit;
import com.quanorix.emsw.library.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Audit a Memory Card state
 */
public class MemoryCardAudit extends AuditItem {
	
	/**
	 * Obtains the mount service binder by name through ServiceManager. The generated asInterface
	 * returns null when no binder comes back, and MemoryCardMounter checks for that before calling
	 * the service.
	 */
	final IMountService mountService = IMountService.Stub.asInterface(ServiceManager.getService("mount"));
	/**
	 * The mounter keeps a reference back to this audit so it can reach mountService.
	 */
	final MemoryCardMounter mounter = new MemoryCardMounter(this);
	final Thread mountThread = new Thread(mounter,"MemoryCardMountThread");
	
	public MemoryCardAudit(String id, String description, String name, Context context){
		super(id, description, name, context);
	}
	
	@Override
	public int getMask() {
		return 128;
	}

	@Override
	public SecurityAuditResult doAudit(boolean hasChanged, boolean rebootState) {
		List<AuditEntry> level2result = new ArrayList<AuditEntry>();
		ResultLevel status;
		SecurityAuditResult level2 = null;
		SecurityAuditResult level3 = null;
		AuditEntry level1result = null;
		int cardStatus;
		// check for MemoryCard mounted
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			level2result.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_Mounted), context.getResources().getString(R.string.SecurityAudit_AuditItem_No)+" ", getResultColor(ResultLevel.OK), false));
			status = ResultLevel.OK;
			cardStatus = LogApiAudit.MEMORY_CARD_STATUS_NOTPRESENT;
		} else {
			level2result.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_Mounted), context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes)+" ", getResultColor(ResultLevel.WARNING), false));
			status = ResultLevel.WARNING;
			cardStatus = LogApiAudit.MEMORY_CARD_STATUS_PRESENT;
		}
		//add second level result. Memory card - desired status.
		level2result.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_NotMounted)+" ", getResultColor(ResultLevel.OK), false));
		
		//Add first level audit result. Memory Card.
		level2 = new SecurityAuditResult(level2result, this);
		List<AuditEntry> level1result2 = new ArrayList<AuditEntry>();
		level1result = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard), null, null, level2);
		level1result.setStatus(status);
		level1result2.add(level1result);
		level3 = new SecurityAuditResult(level1result2, this);		
		// The record stores monitor on, the card status chosen above, the desired not-present
		// status, a succeeded outcome and an omitted fix outcome; buildResultFromLog later reads
		// these back by slot.
		level3.setValues(LogApiAudit.SA_ID_MEMORY_CARD, LogApiAudit.MONITOR_ON, cardStatus, LogApiAudit.MEMORY_CARD_DESIRED_STATUS_NOTPRESENT, LogApiAudit.OUTCOME_SUCCEEDED, LogApiAudit.FIX_OUTCOME_OMMITED);
		return level3;
	}
	
	@Override
	public SecurityAuditResult buildResultFromLog(int auditData[]) {
		SecurityAuditResult level2 = null;
		SecurityAuditResult level3 = null;
		SecurityAuditResult level4 = null;
		List<AuditEntry> level2result = new ArrayList<AuditEntry>();
		// Both values come from the memory card record's block of SA_ID_VALUE_CNT ints, located at
		// (SA_ID_MEMORY_CARD - 1) times that count plus each slot offset.
		int usbStatus = auditData[(LogApiAudit.SA_ID_MEMORY_CARD - 1)*LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_CURRENT_STATUS];
		int monitor = auditData[(LogApiAudit.SA_ID_MEMORY_CARD - 1)*LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_MONITOR];

		// With monitor 0 no rows are built and the caller gets null.
		if (monitor == 0) {
			return level4;
		}	
		// Neutral is only a starting value, since both branches below overwrite it.
		ResultLevel status = ResultLevel.Neutral;
		AuditEntry level1result = null;
		//add second level result. Memory card - mounted.
		if (usbStatus == LogApiAudit.MEMORY_CARD_STATUS_NOTPRESENT) {
			level2result.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_Mounted),context.getResources().getString(R.string.SecurityAudit_AuditItem_No)+" ", getResultColor(ResultLevel.OK), false));
			status = ResultLevel.OK;
		} else {
			level2result.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_Mounted), context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes)+" ", getResultColor(ResultLevel.WARNING), false));
			status = ResultLevel.WARNING;
		}
		//add second level result. Memory card - desired status.
		level2result.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_NotMounted)+" ", getResultColor(ResultLevel.OK), false));
		
		//Add first level audit result. Memory Card.
		level2 = new SecurityAuditResult(level2result, this);
		List<AuditEntry> level1result2 = new ArrayList<AuditEntry>();
		level1result = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard), null, null, level2);
		level1result.setStatus(status);
		level1result2.add(level1result);
		level3 = new SecurityAuditResult(level1result2, this);		
		
		level4 = level3;
		return level4;
	}

	@Override
	public FixResult fix(Handler handler) {
		// No fix is attempted and no handler message is sent, unlike the fix methods of the other
		// audits here, which notify the handler.
		return FixResult.NotFixed;
	}

	@Override
	public void audit(PreferenceStore store) {
	}
	
	@Override
	public String toString(){
		return summaryText;
	}
}
