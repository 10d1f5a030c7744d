package com.quanorix.emsw.activation.market.core;

/**
 * Response codes the store's billing service answers a request with; the ordinal is the number it
 * sends.
 */
public enum ResponseCode {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    /**
     * An unknown number counts as RESULT_ERROR.
     */
    public static ResponseCode valueOf(int index) {
        ResponseCode[] values = ResponseCode.values();
        if (index < 0 || index >= values.length) {
            return RESULT_ERROR;
        }
        return values[index];
    }
}
