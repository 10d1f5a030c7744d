package com.quanorix.emsw.library.command;

/** 
 * Helper object whose enclosing method is used to find the name of the capturing method.
 */
class CallerProbe {
	
	/**
	 * The failure that created this probe, kept together with it.
	 */
	final CommandFailure error;
	
	CallerProbe(CommandFailure exc) {
		this.error = exc;
	}
	
}
