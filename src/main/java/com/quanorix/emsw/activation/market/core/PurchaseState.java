package com.quanorix.emsw.activation.market.core;

/**
 * State of an order as the store reports it; the ordinal is the number it sends.
 */
public enum PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED;

    /**
     * An unknown number counts as CANCELED.
     */
    public static PurchaseState valueOf(int index) {
        PurchaseState[] values = PurchaseState.values();
        if (index < 0 || index >= values.length) {
            return CANCELED;
        }
        return values[index];
    }
}
