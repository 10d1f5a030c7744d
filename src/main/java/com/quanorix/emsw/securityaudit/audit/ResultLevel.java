/*
 * AuditItem colors OK, WARNING and ERROR; Neutral gets black.
 */
package com.quanorix.emsw.securityaudit.audit;

public enum ResultLevel {OK, WARNING, ERROR, Neutral}
