/*
 * Orders identities by subscriber id using String.compareTo, for SimCardStore.getItems; a null id
 * on the left side throws.
 */
package com.quanorix.emsw.antitheft.commands;

import java.util.Comparator;

class SimCardComparator implements Comparator {

	final SimCardStore store;
	
	public int compareByKey(IdentityBase left, IdentityBase right) {
        return left.getSubscriberId().compareTo(right.getSubscriberId());
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByKey((IdentityBase)lhs, (IdentityBase)rhs);
	}

	SimCardComparator(SimCardStore sim) {
		this.store = sim;
	}

}
