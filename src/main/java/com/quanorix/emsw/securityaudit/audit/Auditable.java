package com.quanorix.emsw.securityaudit.audit;

import android.os.Handler;

/**
 * Interface for auditable component.
 * 
 */ 
public interface Auditable {
	
	/**
	 * Create new audit result for component.
	 * 
	 * @param firstRun	[in] real first run
	 * @param fixIt		[in] if true attempt to fix component
	 * 
	 * @return audit result for component
	 */
	public SecurityAuditResult doAudit(boolean firstRun, boolean fixIt);

	/**
	 * Build audit result from security audit log.
	 * 
	 * @param data	[in] log data
	 * 
	 * @return audit result
	 */
	public SecurityAuditResult buildResultFromLog(int[] data);

	/**
	 * Attempt to fix.
	 * 
	 * @param reportFixedHandle [in] handle for report fix result
	 * 
	 * @return result of fix attempt
	 */
	public FixResult fix(Handler reportFixedHandle);
}
