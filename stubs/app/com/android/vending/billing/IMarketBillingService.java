package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Stand-in for the store's in-app billing interface (Market billing, version 1 of the API), which
 * the store app provides and which can't be had here. A request and its answer are Bundles.
 */
public interface IMarketBillingService {
    Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
