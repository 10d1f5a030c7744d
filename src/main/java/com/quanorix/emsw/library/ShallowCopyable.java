package com.quanorix.emsw.library;

/**
 * Objects that can return a shallow copy of themselves.
 */
public interface ShallowCopyable {
	Object shallowCopy();
}
