/*
 * Declares index removal, duplicate-free add and replace for an item collection.
 */
package com.quanorix.emsw.library;

public interface ItemCollection {
	boolean removeAt(int index);
	boolean addIfAbsent(Object item);
	boolean replace(Object item, Object newItem);
}
