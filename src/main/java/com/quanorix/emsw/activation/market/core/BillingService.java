package com.quanorix.emsw.activation.market.core;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.UnpaidBillingService;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Talks to the store's billing service: checks billing support, sends purchase and restore
 * requests, passes the store's answers on to ResponseHandler and confirms handled notifications.
 */
public class BillingService extends Service {

    /**
     * The store's billing service, shared by every instance.
     */
    static IMarketBillingService mService;
    /**
     * Requests sent to the store, kept by request ID until their response code arrives.
     */
    static final HashMap<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();

    boolean bLocDbgMsg = false;
    Dialog dialog;

    /**
     * Lets an activity use the service object directly, with the activity as its context.
     */
    public void setContext(Context context) {
        attachBaseContext(context);
    }

    /**
     * The store's billing service can't be had here; its stand-in answers in this process.
     */
    void bindToMarketBillingService() {
        if (mService == null) {
            mService = new UnpaidBillingService(this);
        }
    }

    Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", getPackageName());
        return request;
    }

    /**
     * Asks the store whether in-app billing is supported; the answer also goes to the observer.
     */
    public boolean checkBillingSupported() {
        bindToMarketBillingService();
        boolean supported = false;
        try {
            Bundle response = mService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
            supported = ResponseCode.valueOf(response.getInt("RESPONSE_CODE")) == ResponseCode.RESULT_OK;
        } catch (RemoteException e) {
            mService = null;
        }
        final boolean result = supported;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ResponseHandler.checkBillingSupportedResponse(result);
            }
        });
        return supported;
    }

    public boolean requestPurchase(String itemId) {
        return new RequestPurchase(this, itemId).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions(this).runRequest();
    }

    /**
     * The store's service is shared and stays connected, so there is nothing to release here.
     */
    public void unbind() {
    }

    /**
     * The store's answer to a sent request.
     */
    public static void checkResponseCode(long requestId, ResponseCode responseCode) {
        BillingRequest request = sentRequests.remove(requestId);
        if (request != null) {
            request.responseCodeReceived(responseCode);
        }
    }

    /**
     * The store's notice that orders changed state: each order goes to ResponseHandler with the
     * signed data and signature it came with.
     */
    public void purchaseStateChanged(int startId, String signedData, String signature) {
        try {
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                ResponseHandler.purchaseResponse(this, PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.getString("productId"), order.optString("orderId", ""), order.getLong("purchaseTime"),
                        order.optString("developerPayload", null), startId, order.optString("notificationId", null),
                        signedData, signature);
            }
        } catch (JSONException e) {
            LogHelper.getInstance().logEvent(32, LogConstants.levelWarning, LogConstants.flagDefault,
                    "BillingService.purchaseStateChanged() == unreadable purchase data");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.quanorix.emsw.market.DEXTER_CONFIRM_NOTIFICATION".equals(intent.getAction())) {
            String notificationId = intent.getStringExtra("notification_id");
            if (notificationId != null) {
                bindToMarketBillingService();
                try {
                    Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
                    request.putStringArray("NOTIFY_IDS", new String[] { notificationId });
                    mService.sendBillingRequest(request);
                } catch (RemoteException e) {
                    mService = null;
                }
            }
            stopSelf(intent.getIntExtra("start_id", startId));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
