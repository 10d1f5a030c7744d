package com.quanorix.emsw.library;

public interface ItemFilter {
    /**
     * Filters data by rule applied to Object argument.
     * 
     * @param item
     *            argument object to apply filtering rules.
     * @return if true object matches filtering rules otherwise it is considered as filtered.
     */
    public boolean matches(Object item);
}
