package com.quanorix.emsw.activation.market.core;

import android.os.Bundle;
import android.os.RemoteException;

import com.quanorix.emsw.library.PreferenceStore;

/**
 * A request to restore all transactions for this user's account.
 */
public class RestoreTransactions extends BillingRequest {

    final BillingService billingService;
    /**
     * Kept between run() and onRemoteException() so that a failed request can discard the nonce it
     * registered.
     */
    long nonce;

    public RestoreTransactions(BillingService s) {

        super(s, -1);
        this.billingService = s;
    }

    @Override
    protected void onRemoteException(RemoteException e) {

        super.onRemoteException(e);

        // discard the nonce of the failed request
        NonceGenerator.removeNonce(nonce);
    }

    /**
     * Forwards the response code to the response handler.
     */
    @Override
    protected void responseCodeReceived(ResponseCode code) {
        ResponseHandler.restoreResponse(billingService, this, code);
    }

    @Override
    protected long run() throws RemoteException {

        // A fresh nonce for each run; this class removes it again only on a remote exception.
        nonce = NonceGenerator.generateNonce();
        Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);
        Bundle response = BillingService.mService.sendBillingRequest(request);
        // PreferenceStore.UNSET when the response has no REQUEST_ID.
        return response.getLong("REQUEST_ID", PreferenceStore.UNSET);
    }
}
