/*
 * Audits the mobile network, reporting whether the device is roaming or has no operator. doAudit
 * needs a telephony service and a non-blank network operator to build the roaming result;
 * otherwise it builds the no-network result. Each result is a summary entry that opens a one-line
 * detail list, and it records a status code for the log. buildResultFromLog maps the logged codes
 * back into the same shape, and only the not-roaming code scores OK. No fix is offered.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiAudit;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.Tools;

import java.util.ArrayList;

/**
 * GsmAudit.
 * 
 */
public class GsmAudit extends AuditItem {

	TelephonyManager telephony;

	public GsmAudit(String name, String description, String summary, Context context) {
		super(name, description, summary, context);
		// getSystemService may return null here, so doAudit checks it before any use.
		this.telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public int getMask() {
		return 32;
	}

	@Override
	public SecurityAuditResult doAudit(boolean firstRun, boolean autoFix) {
		SecurityAuditResult levelItem = null;

		// A null service or a blank operator both take the no-network path, so buildRoamingResult
		// can assume telephony is non-null.
		if (telephony != null && !Tools.isBlank(telephony.getNetworkOperator())) {
			levelItem = buildRoamingResult( );
		}
		else
			levelItem = buildNoNetworkResult( );

		return levelItem;
	}
	
	@Override
	public SecurityAuditResult buildResultFromLog(int[] data) {

		SecurityAuditResult result = null;

		int monitor;
		int currentStatus;

		// The block for this id starts at (id - 1) * SA_ID_VALUE_CNT, and the field constant is
		// the offset inside it. The desired status is not read.
		monitor       = data[(LogApiAudit.SA_ID_HOME_NETWORK_STATUS - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_MONITOR];
		currentStatus = data[(LogApiAudit.SA_ID_HOME_NETWORK_STATUS - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_CURRENT_STATUS];

		if (monitor == 0) {
			// monitor disabled
		}
		else { // monitor enabled
			
		    ArrayList<AuditEntry> items = new ArrayList<AuditEntry>();

		    // Code 9 shows roaming Yes and code 8 shows roaming No, both written by
		    // buildRoamingResult. Code 3, written by buildNoNetworkResult, shows the network as
		    // not available. Codes 2 and 7 show unknown and suspended, and no method in this class
		    // writes them. Any other code adds no detail line, so the detail list is left empty.
		    switch (currentStatus) {
	        	case 2:
	        		 items.add(new AuditEntry(
		                    context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Status),
		                    context.getResources().getString(R.string.SecurityAudit_AuditItem_Unknown) + " ",
		                    getResultColor(ResultLevel.WARNING),
		                    false));
		        		 break;
		             
	        	case 3:
	        		 items.add(new AuditEntry(
		                    context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Status),
		                    context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_NotAvailable) + " ",
		                    getResultColor(ResultLevel.WARNING),
		                    false));
		        		 break;
		             
	        	case 9:
	        		 items.add(new AuditEntry(
		                    	context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Roming),
		                    	context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes) + " ",
		                    	getResultColor(ResultLevel.WARNING),
		                    	true));
		        		 break;
		        		 
	        	case 7:
	        		 items.add(new AuditEntry(
		                    	context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Status),
		                    	context.getResources().getString(R.string.SecurityAudit_AuditItem_Suspended) + " ",
		                    	getResultColor(ResultLevel.WARNING),
		                    	false));
		        		 break;		        		 

	        	case 8:
	        		items.add(new AuditEntry(
		                    	context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Roming),
		                    	context.getResources().getString(R.string.SecurityAudit_AuditItem_No) + " ",
		                    	getResultColor(ResultLevel.OK),
		                    	true));
		        		 break;
		             
	        	default:
	        		break;
		    }
		
		    SecurityAuditResult idr = new SecurityAuditResult(items, this);
		    items = new ArrayList<AuditEntry>();
		     
		
		    AuditEntry ae = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork), 
            									null, 
            									null, 
            									idr);

		    // Only code 8 scores OK; every other code, including unrecognised ones, scores
		    // WARNING.
		    if (currentStatus == 8)
		    	ae.setStatus(ResultLevel.OK);
		    else 
		    	ae.setStatus(ResultLevel.WARNING);    	
		    
		    items.add(ae);
		    result = new SecurityAuditResult(items, this);

		}

		return result;
	}	

	/**
	 * Roaming status.
	 */
	private SecurityAuditResult buildRoamingResult() {
		SecurityAuditResult levelItem;

		ArrayList<AuditEntry> items = new ArrayList<AuditEntry>();

		ResultLevel l = ResultLevel.OK;

		int ns;

		// Roaming scores WARNING and logs code 9; not roaming scores OK and logs code 8. The
		// desired status is logged as 0 in both cases.
		if (telephony.isNetworkRoaming()) {
			items.add(new AuditEntry(
					context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Roming),
					context.getResources().getString(R.string.SecurityAudit_AuditItem_Yes) + " ",
					getResultColor(ResultLevel.WARNING),
					true));

			l = ResultLevel.WARNING;
			ns = 9;
		}
		else {
			items.add(new AuditEntry(
					context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Roming),
					context.getResources().getString(R.string.SecurityAudit_AuditItem_No) + " ",
					getResultColor(ResultLevel.OK),
					true));

			l = ResultLevel.OK;
			ns = 8;
		}

		SecurityAuditResult idr = new SecurityAuditResult(items, this);
	     items = new ArrayList<AuditEntry>();
	     
	     AuditEntry ae = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork), 
		    									null, 
		    									null, 
		    									idr);
	     
	     if (l == ResultLevel.OK)
	     	ae.setStatus(ResultLevel.OK);
	     else
	     	ae.setStatus(ResultLevel.WARNING);
	     
	     items.add(ae);
	
	     levelItem = new SecurityAuditResult(items, this);
	
	     levelItem.setValues(LogApiAudit.SA_ID_HOME_NETWORK_STATUS,
								 LogApiAudit.MONITOR_ON,
								 ns,
								 0,
								 LogApiAudit.OUTCOME_SUCCEEDED,
								 LogApiAudit.FIX_OUTCOME_OMMITED);
		
		return levelItem;
	}

	/**
	 * No network status.
	 */
	private SecurityAuditResult buildNoNetworkResult() {
		SecurityAuditResult levelItem;

		ArrayList<AuditEntry> items = new ArrayList<AuditEntry>();

		items.add(new AuditEntry(
				context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_Status),
				context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork_NotAvailable) + " ",
				getResultColor(ResultLevel.WARNING),
				true));

		SecurityAuditResult idr = new SecurityAuditResult(items, this);
	     items = new ArrayList<AuditEntry>();
	     
	     AuditEntry ae = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_GSMNetwork), 
		    									null, 
		    									null, 
		    									idr);
	     
	     // Without an operator the summary is WARNING and code 3 is logged, which
	     // buildResultFromLog maps back to the not-available line.
	     ae.setStatus(ResultLevel.WARNING);
	     
	     items.add(ae);
	
	     levelItem = new SecurityAuditResult(items, this);
	
	     levelItem.setValues(LogApiAudit.SA_ID_HOME_NETWORK_STATUS,
								 LogApiAudit.MONITOR_ON,
								 3,
								 0,
								 LogApiAudit.OUTCOME_SUCCEEDED,
								 LogApiAudit.FIX_OUTCOME_OMMITED);
		
		return levelItem;
	}

	/**
	 * No fix available.
	 */
	@Override
	public FixResult fix(Handler reportFixedHandler) {

		// The network is never changed. A given handler receives the NotFixable ordinal as its
		// what code, and the same value is returned.
		if (reportFixedHandler != null)
			reportFixedHandler.sendMessage(Message.obtain(null, FixResult.NotFixable.ordinal()));

		return FixResult.NotFixable;
	}

	@Override
	public String toString() {
		return this.summaryText;
	}

	@Override
	public void audit(PreferenceStore config) {
		// Nothing
	}
}
