package com.quanorix.emsw.library;

/**
 * The security level the main menu's header shows.
 */
public enum SecurityLevel
{
	MaximumSecurity, AttentionRequired, SecurityRisc
}
