package com.quanorix.emsw.securityaudit.audit;

/**
 * Result of attempt to fix a bug that was found during security audit like required settings is not set.
 * 
 */ 
public enum FixResult {
	/**
	 * Fix successful during audit
	 */
	Fixed,
	
	/**
	 * Fix failed during audit 
	 */
	NotFixed,
    
	/**
	 * Fix cannot be done
	 */
	NotFixable,

	/**
	 * Fix attempt threw an exception
	 */
	Failed,
}
