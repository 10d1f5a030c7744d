/*
 * Audits whether USB is connected, using the last data delivered to the application's broadcast
 * receiver found under "USB_BR". doAudit turns that flag into a state row (WARNING when connected,
 * OK otherwise) plus a desired-state row, nests both under one USB parent row whose status
 * matches, and writes the SA_ID_USB log record. buildResultFromLog rebuilds the same rows from
 * that record. Only the state row is checkable, and fix reports NotFixable.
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

/**
 * Audit a Usb state
 */
public class UsbAudit extends AuditItem {
	/**
	 * Stays null when no application is passed, and in that case doAudit always reports USB as not
	 * connected.
	 */
	ReceiverInfo usbReceiver = null;
	
	
	/**
	 * The application must be an EmsApplication, because it is cast to one to reach its broadcast
	 * factory whenever it is non-null.
	 */
	public UsbAudit(String id, String description, String name, Application application) {
		super(id, description, name, application);
		if (application != null)
			usbReceiver = ((EmsApplication) application).getBroadcastFactory().findReceiver("USB_BR");
	}
	
	
	@Override
	public int getMask() {
		// Returns a single-bit mask, distinct from the 64 and 128 returned by the other audits
		// here.
		return 256;
	}

	@Override
	public SecurityAuditResult doAudit(boolean hasChanged, boolean rebootState) {
		List<AuditEntry> level2result = new ArrayList<AuditEntry>();
		ResultLevel status;
		SecurityAuditResult level2 = null;
		SecurityAuditResult level3 = null;
		AuditEntry level1result = null;
		int usbStatus;
		// check for Usb on/off
		if (usbReceiver != null && (Boolean)usbReceiver.getReceivedData()) {
		 	level2result.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_USB_State), context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes)+" ", getResultColor(ResultLevel.WARNING), true));
			status = ResultLevel.WARNING;
			usbStatus = LogApiAudit.USB_CONNECTED;
		} else {
			level2result.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_USB_State), context.getResources().getString(R.string.SecurityAudit_AuditItem_No)+" ", getResultColor(ResultLevel.OK), true));
			status = ResultLevel.OK;
			usbStatus = LogApiAudit.USB_NOT_CONNECTED;
		}

		//add second level result. Usb - desired status.
		level2result.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), context.getResources().getString(R.string.SecurityAudit_AuditItem_No)+" ", getResultColor(ResultLevel.OK), false));
		
		//Add first level audit result. USB.
		level2 = new SecurityAuditResult(level2result, this);
		List<AuditEntry> level1result2 = new ArrayList<AuditEntry>();
		level1result = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_USB), null, null, level2);
		level1result.setStatus(status);
		level1result2.add(level1result);
		level3 = new SecurityAuditResult(level1result2, this);		
		// The record stores the connection state as current status and
		// USB_DESIRED_STATE_NOT_CONNECTED as desired status, with a succeeded audit outcome and an
		// omitted fix outcome.
		level3.setValues(LogApiAudit.SA_ID_USB, LogApiAudit.MONITOR_ON, usbStatus, LogApiAudit.USB_DESIRED_STATE_NOT_CONNECTED, LogApiAudit.OUTCOME_SUCCEEDED, LogApiAudit.FIX_OUTCOME_OMMITED);
		return level3;
	}
	
	@Override
	public SecurityAuditResult buildResultFromLog(int auditData[]) {
		SecurityAuditResult level2 = null;
		SecurityAuditResult level3 = null;
		SecurityAuditResult level4 = null;
		List<AuditEntry> level2result = new ArrayList<AuditEntry>();
		// Reads the current-status and monitor slots from the USB record's block in auditData, at
		// (SA_ID_USB - 1) times SA_ID_VALUE_CNT plus each slot offset.
		int usbStatus = auditData[(LogApiAudit.SA_ID_USB - 1)*LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_CURRENT_STATUS];
		int monitor = auditData[(LogApiAudit.SA_ID_USB - 1)*LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_MONITOR];

		// With monitor 0 the caller gets null instead of a result tree.
		if (monitor == 0) {
			return level4;
		}	
		ResultLevel status = ResultLevel.Neutral;
		AuditEntry level1result = null;
		// check for Usb on/off
		if (usbStatus == LogApiAudit.USB_CONNECTED) {
		 	status = ResultLevel.WARNING;
			level2result.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_USB_State), context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes)+" ", getResultColor(ResultLevel.WARNING), true));
		} else {
			level2result.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_USB_State), context.getResources().getString(R.string.SecurityAudit_AuditItem_No)+" ", getResultColor(ResultLevel.OK), true));
			status = ResultLevel.OK;
		}
			
		//add second level result. Usb - desired status.
		level2result.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), context.getResources().getString(R.string.SecurityAudit_AuditItem_No)+" ", getResultColor(ResultLevel.OK), false));
		
		//Add first level audit result. USB.
		level2 = new SecurityAuditResult(level2result, this);
		List<AuditEntry> level1result2 = new ArrayList<AuditEntry>();
		level1result = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_USB), null, null, level2);
		level1result.setStatus(status);
		level1result2.add(level1result);
		level3 = new SecurityAuditResult(level1result2, this);		
		
		level4 = level3;
		return level4;
	}

	@Override
	public FixResult fix(Handler handler) {
		// The handler, if given, receives the NotFixable ordinal as the message what before the
		// same value is returned.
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
