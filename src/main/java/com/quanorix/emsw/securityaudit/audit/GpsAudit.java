/*
 * Compares whether the GPS provider is on with whether the anti-theft SMS command setting is on: a
 * match scores OK and a mismatch scores WARNING. audit(config) must run before doAudit to load
 * that setting, or the flag stays false. doAudit reads the provider state into gpsEnabled and
 * builds a summary entry that opens the current and desired status lines. buildResultFromLog
 * rebuilds the same shape from a logged int array and scores it by the logged outcome. No fix is
 * offered.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiAudit;
import com.quanorix.emsw.library.PreferenceStore;

import java.util.ArrayList;

/**
 * GpsAudit.
 * 
 */
public class GpsAudit extends AuditItem {

	boolean gpsEnabled;
	/**
	 * Stays false until audit(config) runs; that call defaults to true when the preference is
	 * absent.
	 */
	boolean smsCommandEnabled = false;

	/**
	 * This initializer runs after the AuditItem constructor returns, so it uses the context that
	 * constructor left in the inherited field.
	 */
	LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

	public GpsAudit(String name, String description, String summary, Context context) {
		super(name, description, summary, context);
	}

	@Override
	public int getMask() {
		return 16;
	}

	@Override
	public SecurityAuditResult doAudit(boolean firstRun, boolean autoFix) {
		SecurityAuditResult levelItem = null;

		// firstRun and autoFix are ignored; only the provider state is refreshed before the result
		// is built.
		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		levelItem = buildGpsResult();

		return levelItem;
	}
	
	
	@Override
	public SecurityAuditResult buildResultFromLog(int[] data) {

		SecurityAuditResult result = null;

		int monitor;
		int currentStatus;
		int desiredStatus;
		int outcome;

		// Each id owns a block of SA_ID_VALUE_CNT ints: the block starts at (id - 1) *
		// SA_ID_VALUE_CNT, and the field constant is the offset within it.
		monitor       = data[(LogApiAudit.SA_ID_GPS_STATUS - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_MONITOR];
		currentStatus = data[(LogApiAudit.SA_ID_GPS_STATUS - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_CURRENT_STATUS];
		desiredStatus = data[(LogApiAudit.SA_ID_GPS_STATUS - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_DESIRED_STATUS];
		outcome       = data[(LogApiAudit.SA_ID_GPS_STATUS - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_OUTCOME];
		
		if (monitor == 0) {
			// monitor disabled
		}
		else { // monitor enabled
			
		    ArrayList<AuditEntry> items = new ArrayList<AuditEntry>();
		    
		    // The colour and summary status come from the logged outcome. OUTCOME_SUCCEEDED gives
		    // OK, and any other outcome, including OUTCOME_SUCCEEDED_WARN, gives WARNING.
		    ResultLevel resultLevel =  outcome == LogApiAudit.OUTCOME_SUCCEEDED ? ResultLevel.OK : ResultLevel.WARNING;
	        	    
		    // This also overwrites the live gpsEnabled field with the logged value.
		    gpsEnabled  = currentStatus == LogApiAudit.GPS_STATUS_ENABLED;
	        items.add(new AuditEntry(
	                context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status),
	                ((currentStatus == LogApiAudit.GPS_STATUS_ENABLED) ? context.getResources().getString(R.string.SecurityAudit_AuditItem_Enabled) : context.getResources().getString(R.string.SecurityAudit_AuditItem_Disabled)) + " ",
	                getResultColor(resultLevel),
	                true));
	            
        	ResultLevel r =  ResultLevel.Neutral;
            	
        	// The desired text follows the logged desiredStatus, so it can read Enabled or
        	// Disabled.
        	String desiredStateStr =  "<font color=\"#00cc00\">" + ((desiredStatus == LogApiAudit.GPS_STATUS_ENABLED) ? context.getResources().getString(R.string.SecurityAudit_AuditItem_Enabled) : context.getResources().getString(R.string.SecurityAudit_AuditItem_Disabled)) + "</font><br/>";

        		desiredStateStr += context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Note_AntiTheft);

        	items.add(new AuditEntry(
                    context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status),
                    desiredStateStr,
                    getResultColor(r),
                    false));

        	SecurityAuditResult idr = new SecurityAuditResult(items, this);
	        items = new ArrayList<AuditEntry>();
	        
            AuditEntry ae = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS), 
            									null, 
            									null, 
            									idr);
            
	        
	        ae.setStatus(resultLevel);
	        items.add(ae);

	        result = new SecurityAuditResult(items, this);

		}

		return result;
	}


	/**
	 * Build gps result.
	 */
	private SecurityAuditResult buildGpsResult() {

		SecurityAuditResult result;

		ArrayList<AuditEntry> items = new ArrayList<AuditEntry>();

		ResultLevel level = ResultLevel.OK;

		int ns = 0, ds = 0;

		// The four branches cover every pair of flags. The desired state ds always equals the SMS
		// command flag, ns is the actual state, and level is WARNING exactly when they differ. For
		// example, GPS on with the command off gives ns enabled, ds disabled and WARNING.
		if (gpsEnabled && smsCommandEnabled) {
			// OK
			items.add(new AuditEntry(
					context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status),
					context.getResources().getString(R.string.SecurityAudit_AuditItem_Enabled) + " ",
					getResultColor(ResultLevel.OK),
					true));

			ns = LogApiAudit.GPS_STATUS_ENABLED;
			ds = LogApiAudit.GPS_STATUS_ENABLED;
			level = ResultLevel.OK;
		}
		else if (!gpsEnabled && !smsCommandEnabled) {
			// OK
			items.add(new AuditEntry(
					context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status),
					context.getResources().getString(R.string.SecurityAudit_AuditItem_Disabled) + " ",
					getResultColor(ResultLevel.OK),
					true));

			ns = LogApiAudit.GPS_STATUS_DISABLED;
			ds = LogApiAudit.GPS_STATUS_DISABLED;
			level = ResultLevel.OK;
		}
		else if (gpsEnabled && !smsCommandEnabled) {
			// WARNING
			items.add(new AuditEntry(
					context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status),
					context.getResources().getString(R.string.SecurityAudit_AuditItem_Enabled) + " ",
					getResultColor(ResultLevel.WARNING),
					true));

			ns = LogApiAudit.GPS_STATUS_ENABLED;
			ds = LogApiAudit.GPS_STATUS_DISABLED;
			level = ResultLevel.WARNING;
		}
		else if (!gpsEnabled && smsCommandEnabled) {
			// WARNING
			items.add(new AuditEntry(
					context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Status),
					context.getResources().getString(R.string.SecurityAudit_AuditItem_Disabled) + " ",
					getResultColor(ResultLevel.WARNING),
					true));

			ns = LogApiAudit.GPS_STATUS_DISABLED;
			ds = LogApiAudit.GPS_STATUS_ENABLED;
			level = ResultLevel.WARNING;
		}


		String desiredStateStr = "<font color=\"#00cc00\">" + context.getResources().getString(ds == LogApiAudit.GPS_STATUS_ENABLED ? R.string.SecurityAudit_AuditItem_Enabled : R.string.SecurityAudit_AuditItem_Disabled) + "</font><br/>";
		desiredStateStr += context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS_Note_AntiTheft);

		items.add(new AuditEntry(
				context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status),
				desiredStateStr, 
				getResultColor(ResultLevel.Neutral),
				false));

		SecurityAuditResult idr = new SecurityAuditResult(items, this);

		
		 items = new ArrayList<AuditEntry>();
		
		 AuditEntry ae = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_GPS), 
			    									null, 
			    									null, 
			    									idr);
		 
		 ae.setStatus(level);
		 
		 items.add(ae);

		 result = new SecurityAuditResult(items, this);

		// An OK level is logged as OUTCOME_SUCCEEDED and a WARNING as OUTCOME_SUCCEEDED_WARN.
		// buildResultFromLog reads these back as OK and WARNING, so a replay from the log matches
		// the live audit.
		result.setValues(LogApiAudit.SA_ID_GPS_STATUS,
				 LogApiAudit.MONITOR_ON,
				 ns,
				 ds,
				 (level == ResultLevel.OK ? LogApiAudit.OUTCOME_SUCCEEDED : LogApiAudit.OUTCOME_SUCCEEDED_WARN),
				 LogApiAudit.FIX_OUTCOME_OMMITED);
		 
		return result;
	}

	/**
	 * Nofix available.
	 */
	@Override
	public FixResult fix(Handler reportFixedHandler) {
		// GPS is never changed here. A given handler receives the NotFixable ordinal as its what
		// code.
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
		// A missing key reads as true, so the SMS command counts as enabled until it is set
		// otherwise.
		smsCommandEnabled = config.getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD", true);
	}
}
