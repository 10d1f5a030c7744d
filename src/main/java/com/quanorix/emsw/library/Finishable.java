/*
 * Declares a single callback for something that can be told to finish.
 */
package com.quanorix.emsw.library;

public interface Finishable {
	public void finishMe();
}
