/*
 * Declares a list provider with a ready flag and reload.
 */
package com.quanorix.emsw.library;

import java.util.List;

public interface ListSource {
	boolean isReady();
	boolean setReady(boolean ready);
	List getItems();
	void reload();
}
