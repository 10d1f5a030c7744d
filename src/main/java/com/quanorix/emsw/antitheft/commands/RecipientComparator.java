package com.quanorix.emsw.antitheft.commands;

import java.util.Comparator;

class RecipientComparator implements Comparator {

	final RecipientStore2 store;
	
	/**
	 * Case-sensitive order by display name, resolved through the store's context.
	 */
	public int compareByName(Recipient left, Recipient right) {
		return left.getDisplayName(store.context3).compareTo(right.getDisplayName(store.context3));
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByName((Recipient)lhs, (Recipient)rhs);
	}

	RecipientComparator(RecipientStore2 store2) {
		store = store2;
	}

}
