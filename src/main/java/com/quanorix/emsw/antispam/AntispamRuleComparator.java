/*
 * Orders antispam rules by their contact display names in case-sensitive String order, using the
 * owning manager's context2 to resolve the names.
 */
package com.quanorix.emsw.antispam;

import java.util.Comparator;

class AntispamRuleComparator
	implements Comparator {

	final AntispamRulesListManager owner;

	AntispamRuleComparator(AntispamRulesListManager antitheftRulesListManager) {
		owner = antitheftRulesListManager;
	}

	public int compareByName(AntispamRule r1, AntispamRule r2) {
		return ((String)r1.getDisplayName(owner.context2)).compareTo((String)r2.getDisplayName(owner.context2));
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareByName((AntispamRule)o1, (AntispamRule)o2);
	}
}
