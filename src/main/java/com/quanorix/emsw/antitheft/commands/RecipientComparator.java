/*
 * Sorts recipients by display name with case-sensitive String.compareTo, using the owning store's
 * context to resolve the names; RecipientStore2.getItems uses it.
 */
package com.quanorix.emsw.antitheft.commands;

import java.util.Comparator;

class RecipientComparator implements Comparator {

	final RecipientStore2 store;
	
	public int compareByName(Recipient left, Recipient right) {
		return left.getDisplayName(store.context).compareTo(right.getDisplayName(store.context));
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByName((Recipient)lhs, (Recipient)rhs);
	}

	RecipientComparator(RecipientStore2 store) {
		this.store = store;
	}

}
