/*
 * Keeps a caller-supplied list free of entries that compare equal under ItemComparator.compareTo
 * with the stored Context, where a result of 0 means duplicate. addIfAbsent appends only unmatched
 * items, replace swaps one entry for another only if no duplicate would result, and removeAt drops
 * an entry by index. The list reference is stored as given, so every change shows in the caller's
 * list.
 */
package com.quanorix.emsw.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DedupList implements ItemCollection {
	final List items;
	Context context;

	/**
	 * Leaves context null, so later comparisons receive a null Context.
	 */
	@SuppressWarnings("unused")
	private DedupList() {
		items = new ArrayList();
	}

	public DedupList(List items, Context context) {
		this.items = items;
		this.context = context;
	}

	// Fulfills ItemCollection
	@Override
	public boolean removeAt(int i) {
		if (i >= 0 && i < items.size()) {
			items.remove(i);
			return true;
		} else {
			return false;
		}
	}

	public boolean addIfAbsent(ShallowCopyable item) {
		boolean unique = false;
		if (item != null) {
			unique = true;
			for (Object searchedItem : items) {
				// Each stored entry is cast to ItemComparator, so every element already in the
				// list must implement it.
				if (((ItemComparator)searchedItem).compareTo(item, context) == 0) {
					unique = false;
					break;
				}
			}

			if (unique) {
				items.add(item);
			}
		}

		return unique;
	}

	public boolean replace(ShallowCopyable item, ShallowCopyable newItem) {
		boolean result = false;

		if (item != null && newItem != null) {
			int i = 0;
			boolean found = false;
			for (Object searchedItem : items) {
				if (((ItemComparator)searchedItem).compareTo(item, context) == 0) {
					found = true;
					break;
				}
				i++;
			}

			// Example: list [A, B, C] and replace(B, X) where X equals C: B is removed at index 1,
			// X then matches C, so the passed B goes back at index 1 and false is returned.
			if (found) {
				items.remove(i);
				found = false;
				for (Object searchedItem : items) {
					if (((ItemComparator)searchedItem).compareTo(newItem, context) == 0) {
						found = true;
						break;
					}
				}

				if (found) {
					items.add(i, item); // put the old one back
				} else {
					items.add(i, newItem);
					result = true;
				}
			}
		}

		return result;
	}

	@Override
	public boolean addIfAbsent(Object item) {
		return addIfAbsent((ShallowCopyable)item);
	}

	@Override
	public boolean replace(Object item, Object newItem) {
		return replace((ShallowCopyable)item, (ShallowCopyable)newItem);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
