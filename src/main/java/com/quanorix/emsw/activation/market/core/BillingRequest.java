package com.quanorix.emsw.activation.market.core;

import android.os.Bundle;
import android.os.RemoteException;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

/**
 * A request to the store's billing service. It is kept by its request ID until the store answers
 * with a response code.
 */
public abstract class BillingRequest {

    private final BillingService service;
    private final int startId;
    protected long requestId;

    public BillingRequest(BillingService service, int startId) {
        this.service = service;
        this.startId = startId;
    }

    /**
     * Returns false when the store's billing service is lost.
     */
    public boolean runRequest() {
        service.bindToMarketBillingService();
        try {
            requestId = run();
            if (requestId >= 0) {
                BillingService.sentRequests.put(requestId, this);
            }
            return true;
        } catch (RemoteException e) {
            onRemoteException(e);
        }
        return false;
    }

    protected void onRemoteException(RemoteException e) {
        LogHelper.getInstance().logEvent(32, LogConstants.levelWarning, LogConstants.flagDefault,
                "BillingRequest.onRemoteException() == billing service lost, startId = " + startId);
        BillingService.mService = null;
    }

    protected abstract long run() throws RemoteException;

    protected void responseCodeReceived(ResponseCode responseCode) {
    }

    protected Bundle makeRequestBundle(String method) {
        return service.makeRequestBundle(method);
    }
}
