package com.quanorix.emsw.library;

/**
 * Scope of a notification state. Scanner is used by the three Scanning states.
 */
public enum StatusScope {
	Global,
	Scanner
}
