/*
 * Audits the Bluetooth radio: an adapter that is on scores ERROR, while one that is off or missing
 * scores OK. doAudit stores the default adapter in a field and may call fix to disable it first.
 * It then builds two levels: a summary entry that opens a detail list showing the current and
 * desired status. fix reads the same adapter field, so it acts only after doAudit has stored an
 * adapter. buildResultFromLog rebuilds the same shape from a logged int array.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiAudit;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PreferenceStore;

import java.util.ArrayList;

/**
 * Bluetooth audit item.
 * 
 */
public class BluetoothAudit extends AuditItem {

	/**
	 * Set true when a state or log check scores Bluetooth OK and false when it scores it on. The
	 * unavailable and exception paths of doAudit leave it unchanged.
	 */
	boolean disabled = false;
	/**
	 * Written only by doAudit and read by fix. It stays null before doAudit runs, and also when
	 * the device reports no adapter.
	 */
	BluetoothAdapter adapter;

	public BluetoothAudit(String name, String description, String summary, Context context) {
		super(name, description, summary, context);
	}

	@Override
	public int getMask() {
		return 2;
	}

	@Override
	public SecurityAuditResult doAudit(boolean firstRun, boolean autoFix) {
		SecurityAuditResult itemResult = null;
		try {
			adapter = BluetoothAdapter.getDefaultAdapter();

			// The fix runs before the state is read, so the result reflects it. disable only
			// starts the shutdown, so the adapter may then report STATE_TURNING_OFF, which the
			// check below counts as off.
			if (firstRun && autoFix)
				fix(null);

			if (adapter == null) {
				itemResult = buildUnavailableResult();
			}
			else {
				// Index 0 of the result from buildStatusResult is the single top-level Bluetooth
				// entry, so its summary status is set here.
				if (adapter.getState() == BluetoothAdapter.STATE_OFF || adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {

					itemResult = buildStatusResult(R.string.SecurityAudit_AuditItem_Off);
					((AuditEntry) itemResult.getItems().get(0)).setStatus(ResultLevel.OK);

					// Disabled
					disabled = true;

				}

				if (adapter.getState() == BluetoothAdapter.STATE_ON || adapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {

					itemResult = buildStatusResult(R.string.SecurityAudit_AuditItem_On);
					((AuditEntry) itemResult.getItems().get(0)).setStatus(ResultLevel.ERROR);

					disabled = false;
				}
			}
		}
		catch (Exception e) {
			// A failure is logged twice at level 8, once with the message and once with the
			// formatted stack trace. It is then reported as Bluetooth being unavailable, so
			// callers still receive a result.
			LogHelper.getInstance().logEvent(
					8,
					LogConstants.categoryGeneral,
					LogConstants.flagSecurity,
					"BluetoothAudit.doAudit().catch+="
							+ e.getMessage()
			);

			LogHelper.getInstance().logEvent(
					8,
					LogConstants.categoryGeneral,
					LogConstants.flagSecurity,
					"BluetoothAudit.doAudit().printStackTrace+="
							+ LogHelper.FormatStackTrace(e.getStackTrace())
			);

			e.printStackTrace();
			itemResult = buildUnavailableResult();
		}

		return itemResult;
	}

	/**
	 * Process audit data from log.
	 * 
	 * @param data [in] audit data from log
	 * 
	 * @return audit result
	 */
	@Override
	public SecurityAuditResult buildResultFromLog(int[] data) {

		SecurityAuditResult result = null;

		int monitor;
		int currentStatus;
		int desiredStatus;

		// Each audit id owns a block of SA_ID_VALUE_CNT ints, with ids counted from 1, and the
		// field constant is the offset inside that block. For example, id 3 with a block of 5
		// would read its monitor value at index 10 plus the monitor offset.
		monitor       = data[(LogApiAudit.SA_ID_BLUETOOTH_STATUS - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_MONITOR];
		currentStatus = data[(LogApiAudit.SA_ID_BLUETOOTH_STATUS - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_CURRENT_STATUS];
		desiredStatus = data[(LogApiAudit.SA_ID_BLUETOOTH_STATUS - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_DESIRED_STATUS];

		// A zero monitor value returns null, and the disabled flag keeps its value.
		if (monitor == 0) {
			// monitor disabled
		}
		else { // monitor enabled
			
		    ArrayList<AuditEntry> items = new ArrayList<AuditEntry>();
	        	    
		    // Logged code 0 shows Off as OK and 1 shows On as ERROR. Any other code shows the
		    // not-available text as OK.
		    if (currentStatus == 0) {

	            items.add(new AuditEntry(
	                    context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Status),
	                    context.getResources().getString(R.string.SecurityAudit_AuditItem_Off) + " ",
	                    getResultColor(ResultLevel.OK),
	                    true));
	        } 
	        else if (currentStatus == 1) {
	            items.add(new AuditEntry(
	                    context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Status),
	                    context.getResources().getString(R.string.SecurityAudit_AuditItem_On) + " ",
	                    getResultColor(ResultLevel.ERROR),
	                    true));
	        } 
	        else {

	            items.add(new AuditEntry(
	                    context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_NotAvailable),
	                    "",
	                    getResultColor(ResultLevel.OK),
	                    true));
	        }
	            
        	ResultLevel r =  ResultLevel.Neutral;
            
        	// The desired text is always Off plus the note, whatever the logged desiredStatus
        	// holds.
        	String desiredStateStr = "<font color=\"#00cc00\">" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Off) + "</font><br/>"
            + context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Note) + " ";


        	items.add(new AuditEntry(
                    context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status),
                    desiredStateStr,
                    getResultColor(r),
                    false));

        	SecurityAuditResult idr = new SecurityAuditResult(items, this);
	        items = new ArrayList<AuditEntry>();
	        
	        AuditEntry ae = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth), null, null, idr);

	        // The summary is OK when the logged current status equals the desired one or records
	        // no Bluetooth, and the disabled flag follows that result. Any other code that differs
	        // from the desired code scores ERROR.
	        if (currentStatus == desiredStatus || currentStatus == LogApiAudit.BT_STATUS_NO_BLUETOOTH)  {
            	ae.setStatus(ResultLevel.OK);
            	disabled = true;
            }
            else {
            	ae.setStatus(ResultLevel.ERROR);
            	disabled = false;
            }
	        
	        items.add(ae);
	        result = new SecurityAuditResult(items, this);

		}

		return result;
	}

	/**
	 * Build status item that refer to detail page with items list.
	 * 
	 * @param resourceid [in] status string resource id
	 */
	private SecurityAuditResult buildStatusResult(int resourceid) {
		ArrayList<AuditEntry> items = new ArrayList<AuditEntry>();
		SecurityAuditResult result;
		SecurityAuditResult levelItems;

		// This item is attached as an extra on the status line. Its colour comes from statusOf, so
		// the On string renders as ERROR and any other string as OK.
		items.add(new AuditEntry(
				context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Status),
				context.getResources().getString(resourceid) + " ",
				getResultColor(statusOf(resourceid)),
				true).withExtra(this));

		String desiredStateStr = "<font color=\"#00cc00\">" + context.getResources().getString(R.string.SecurityAudit_AuditItem_Off) + "</font><br/>"
		+ context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_Note) + " ";

		items.add(new AuditEntry(
				context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status),
				desiredStateStr,
				getResultColor(ResultLevel.Neutral),
				false));

		levelItems = new SecurityAuditResult(items, this);

		items = new ArrayList<AuditEntry>();
		items.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth), 
				null, 
				null, 
				levelItems));

		result = new SecurityAuditResult(items, this);
		
		// Only the Off resource is matched, so any other id is logged as enabled. Both branches
		// log the desired status as disabled, the outcome as succeeded and the fix as omitted.
		if (resourceid == R.string.SecurityAudit_AuditItem_Off) {
			result.setValues(LogApiAudit.SA_ID_BLUETOOTH_STATUS,
							 LogApiAudit.MONITOR_ON,
							 LogApiAudit.BT_STATUS_DISABLED,
							 LogApiAudit.BT_STATUS_DISABLED,
							 LogApiAudit.OUTCOME_SUCCEEDED,
							 LogApiAudit.FIX_OUTCOME_OMMITED
			);
		}
		else { // On		
			result.setValues(LogApiAudit.SA_ID_BLUETOOTH_STATUS,
							 LogApiAudit.MONITOR_ON,
							 LogApiAudit.BT_STATUS_ENABLED,
							 LogApiAudit.BT_STATUS_DISABLED,
							 LogApiAudit.OUTCOME_SUCCEEDED,
							 LogApiAudit.FIX_OUTCOME_OMMITED);
		}

		return result;
	}

	/**
	 * Result level for bluetooth status.
	 * 
	 * @param res [in] resource id
	 */
	private ResultLevel statusOf(int res) {
		if (res == R.string.SecurityAudit_AuditItem_On)
			return ResultLevel.ERROR;
		return ResultLevel.OK;
	}

	/**
	 * Bluetooth not available.
	 */
	private SecurityAuditResult buildUnavailableResult() {
		SecurityAuditResult result;
		SecurityAuditResult levelItems;

		ArrayList<AuditEntry> items = new ArrayList<AuditEntry>();
		items.add(new AuditEntry(
				context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth_NotAvailable),
				"",
				getResultColor(ResultLevel.Neutral),
				true));
		levelItems = new SecurityAuditResult(items, this);

		items = new ArrayList<AuditEntry>();
		AuditEntry ae = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Bluetooth), 
				null, 
				null, 
				levelItems);

		// The summary scores OK, but the detail line uses the neutral colour. The logged
		// BT_STATUS_NO_BLUETOOTH is scored OK again when buildResultFromLog reads it back.
		ae.setStatus(ResultLevel.OK);
		items.add(ae);

		result = new SecurityAuditResult(items, this);
		result.setValues(LogApiAudit.SA_ID_BLUETOOTH_STATUS,
						 LogApiAudit.MONITOR_ON,
						 LogApiAudit.BT_STATUS_NO_BLUETOOTH,
						 LogApiAudit.BT_STATUS_DISABLED,
						 LogApiAudit.OUTCOME_SUCCEEDED,
						 LogApiAudit.FIX_OUTCOME_OMMITED);

		return result;
	}

	/**
	 * Fix bluetooth if is enabled.
	 */
	@Override
	public FixResult fix(Handler reportFixedHandler) {

		FixResult fixResult;

		// Only STATE_ON is fixable; a null adapter or any other state reports NotFixed and leaves
		// the adapter alone. A given handler receives a message whose what field is the FixResult
		// ordinal, so reordering FixResult changes the codes it sees.
		if (adapter == null || adapter.getState() != BluetoothAdapter.STATE_ON) {

			if (reportFixedHandler != null)
				reportFixedHandler.sendMessage(Message.obtain(null, FixResult.NotFixed.ordinal()));

			fixResult = FixResult.NotFixed;
		}
		else {
			// disable only starts an asynchronous shutdown, so Fixed means the request was issued,
			// not that the radio is already off.
			adapter.disable();
			if (reportFixedHandler != null)
				reportFixedHandler.sendMessage(Message.obtain(null, FixResult.Fixed.ordinal()));

			fixResult = FixResult.Fixed;
		}

		return fixResult;
	}

	@Override
	public String toString() {
		return summaryText;
	}

	@Override
	public void audit(PreferenceStore config) {
		// Nothing
	}
}
