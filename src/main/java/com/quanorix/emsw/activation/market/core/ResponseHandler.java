/*
 * Static hub between the market billing code and the app. It holds the single registered
 * PurchaseObserver, the purchaseInProgress and debugEnabled flags, and PreferenceStore helpers.
 * Billing callbacks for response codes, restore results, billing support and the buy-page intent
 * are forwarded to the observer when one is registered and dropped otherwise; purchaseResponse
 * instead starts a PurchaseResponseTask thread. That task relies on checkIfHandled, which keeps
 * delivered order IDs under numbered ORDER_ID_KEY entries, and on the class lock that
 * registerObserver, unregisterObserver and checkIfHandled also take.
 */
package com.quanorix.emsw.activation.market.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.library.PreferenceStore;

public class ResponseHandler {

    /**
     * Only one observer is held at a time; registering replaces it, and each forwarding method
     * checks it for null first.
     */
    static PurchaseObserver purchaseObserver;
    /**
     * Set and cleared by PurchaseResponseTask.run and read through checkIfPurchaseInProgress; it
     * is not synchronized.
     */
    static boolean purchaseInProgress = false;
    static boolean debugEnabled = false;

    public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        if (debugEnabled)
            android.util.Log.i("Ems", "+ResponseHandler buyPageIntentResponse");
        if (purchaseObserver != null) {

            if (debugEnabled)
                android.util.Log.i("Ems", " ResponseHandler buyPageIntentResponse sPurchaseObserver");
            purchaseObserver.startBuyPageActivity(pendingIntent, intent);
        }
        if (debugEnabled)
            android.util.Log.i("Ems", "-ResponseHandler buyPageIntentResponse");
    }

    /**
     * Returns at once; each notification gets its own new thread. itemId is passed on as the
     * task's productId, and the other arguments keep their names.
     */
    public static void purchaseResponse(final Context context, final PurchaseState purchaseState,
            final String itemId, final String orderId, final long purchaseTime, final String developerPayload,
            final int startId, final String notificationId, final String signedData, final String signature) {
        if (debugEnabled)
            android.util.Log.i("Ems", "+ResponseHandler purchaseResponse");
        // the handling can take long, so it runs in a separate thread and the result is sent to the observer
        new Thread(new PurchaseResponseTask(context, purchaseState, orderId, signedData, signature, itemId,
                purchaseTime, developerPayload, notificationId, startId)).start();
        if (debugEnabled)
            android.util.Log.i("Ems", "-ResponseHandler purchaseResponse");
    }

    /**
     * This is called when we receive a response code from Market for a
     * RequestPurchase request that we made.
     *
     * @param context      the context
     * @param request      the RequestPurchase request for which we received a response
     *                     code
     * @param responseCode the response code that we received for the request
     */
    public static void responseCodeReceived(Context context, RequestPurchase request,
            com.quanorix.emsw.activation.market.core.ResponseCode responseCode) {
        if (debugEnabled)
            android.util.Log.i("Ems", "+ResponseHandler responseCodeReceived");
        // Without a registered observer the response code is dropped silently.
        if (purchaseObserver != null) {
            if (debugEnabled)
                android.util.Log.i("Ems", " ResponseHandler responseCodeReceived sPurchaseObserver request="
                        + request + " responseCode=" + responseCode);
            purchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
        if (debugEnabled)
            android.util.Log.i("Ems", "-ResponseHandler responseCodeReceived");
    }

    public static void restoreResponse(Context context, RestoreTransactions request,
            com.quanorix.emsw.activation.market.core.ResponseCode responseCode) {
        if (purchaseObserver != null)
            purchaseObserver.onRestoreTransactionsResponse(request, responseCode);
    }

    /**
     * Registers an observer that is called when messages are received from
     * Dexter.
     *
     * @param observer the observer to register
     */
    public static synchronized void registerObserver(PurchaseObserver observer) {
        if (debugEnabled)
            android.util.Log.i("Ems", "+-ResponseHandler register observer=" + observer);
        // Runs under the class lock, the same one PurchaseResponseTask holds while it calls the
        // observer.
        purchaseObserver = observer;
    }

    /**
     * This is called to handle the response for a CHECK_BILLING_SUPPORTED
     * request.
     * 
     * @param supported
     *            true if in-app billing is supported
     */
    public static void checkBillingSupportedResponse(boolean supported) {
        if (debugEnabled)
            android.util.Log.i("Ems", "+ResponseHandler checkBillingSupportedResponse");
        if (purchaseObserver != null) {
            if (debugEnabled)
                android.util.Log.i("Ems", " ResponseHandler checkBillingSupportedResponse sPurchaseObserver");
            purchaseObserver.onBillingSupported(supported);
        }
        if (debugEnabled)
            android.util.Log.i("Ems", "-ResponseHandler checkBillingSupportedResponse");
    }

    /**
     * This procedure asks if purchase process is in progress.
     *
     * @return bPurchaseInProgress
     */
    public static boolean checkIfPurchaseInProgress() {
        if (debugEnabled)
            android.util.Log.i("Ems", "+-ResponseHandler checkIfPurchaseInProgress bRet=" + purchaseInProgress);
        return purchaseInProgress;
    }

    /**
     * This procedure asks if a market ticket is stored in the settings.
     */
    public static boolean checkIfExistMarketTicket(Context context) {
        // The context is cast directly rather than through getApplicationContext, so callers must
        // pass the EmsApplication itself; a null context yields false.
        boolean bRet = false;
        if (debugEnabled)
            android.util.Log.i("Ems", "+ResponseHandler checkIfExistMarketTicket context=" + context);
        if (context != null) {
            final EmsApplication application = (EmsApplication) context;
            final PreferenceStore prefs = application.getSettings();
            bRet = prefs.getBoolean("DEXTER_TICKET_EXIST", false);
        }
        if (debugEnabled)
            android.util.Log.i("Ems", "-ResponseHandler checkIfExistMarketTicket bRet=" + bRet);
        return bRet;
    }

    /**
     * Scans ORDER_ID_KEY0, ORDER_ID_KEY1 and so on until a key equals the order ID, which returns
     * true, or the first key with a null value, which returns false. With bShouldBeStored the
     * order ID is written into that first null key. Example: keys 0 and 1 hold A and B; checking C
     * with true reads keys 0 to 2, stores C under ORDER_ID_KEY2 and returns false.
     */
    static boolean checkIfHandled(Context context, String strOrderId, boolean bShouldBeStored) {
        final EmsApplication application = (EmsApplication) context.getApplicationContext();
        final PreferenceStore prefs = application.getSettings();
        int iIndex = 0;
        boolean bRet = false;
        if (debugEnabled)
            android.util.Log.i("Ems", "+ResponseHandler checkIfHandled strOrderId=" + strOrderId);
        // A null or empty order ID returns false and stores nothing, so such an order is never
        // recorded as handled.
        if (null != strOrderId && 0 != strOrderId.length()) {
            // The class lock keeps two threads from claiming the same free key or missing each
            // other's write.
            synchronized (ResponseHandler.class) {
                while (true) {
                    String strKeyName = "ORDER_ID_KEY";
                    strKeyName += iIndex;
                    String strSavedId = prefs.getString(strKeyName);
                    if (debugEnabled)
                        android.util.Log.i("Ems", " ResponseHandler checkIfHandled strKeyName=" + strKeyName
                                + " strSavedId=" + strSavedId);
                    if (null != strSavedId && 0 == strOrderId.compareTo(strSavedId)) {
                        bRet = true;
                        break;
                    }
                    iIndex++;
                    if (null == strSavedId) {
                        // store the order ID into the first free key
                        if (bShouldBeStored) {
                            prefs.putString(strKeyName, strOrderId);
                            if (debugEnabled)
                                android.util.Log.i("Ems", " ResponseHandler checkIfHandled SAVE strKeyName="
                                        + strKeyName + " strSavedId=" + strSavedId);
                        }
                        break;
                    }
                }
            }
        }
        if (debugEnabled)
            android.util.Log.i("Ems", "-ResponseHandler checkIfHandled bRet=" + bRet);
        return bRet;
    }

    /**
     * Unregisters the purchase observer.
     *
     * @param observer the purchase observer to unregister
     */
    public static synchronized void unregisterObserver(PurchaseObserver observer) {
        if (debugEnabled)
            android.util.Log.i("Ems", "+-ResponseHandler unregister");
        // Clears the observer whatever argument is passed.
        purchaseObserver = null;
    }

    /**
     * This procedure asks prefStore if flag DB_INITIALIZED_ID_KEY is set.
     */
    public static boolean checkIfDbInitialized(Context context) {
        boolean bRet = false;
        if (debugEnabled)
            android.util.Log.i("Ems", "+ResponseHandler checkIfDbInitialized context=" + context);
        if (context != null) {
            // Unlike checkIfExistMarketTicket, this goes through getApplicationContext, so any
            // context of the app works; a null context yields false.
            final EmsApplication application = (EmsApplication) context.getApplicationContext();
            final PreferenceStore prefs = application.getSettings();
            bRet = prefs.getBoolean("DB_INITIALIZED_ID_KEY", false);
        }
        if (debugEnabled)
            android.util.Log.i("Ems", "-ResponseHandler checkIfDbInitialized bRet=" + bRet);
        return bRet;
    }

    /**
     * This procedure sets flag DB_INITIALIZED_ID_KEY to true in prefStore.
     */
    public static void setDbInitialized(Context context) {
        if (debugEnabled)
            android.util.Log.i("Ems", "+ResponseHandler setDbInitialized context=" + context);
        if (context != null) {
            final EmsApplication application = (EmsApplication) context.getApplicationContext();
            final PreferenceStore prefs = application.getSettings();
            // Once set, this flag is never cleared by this class.
            prefs.putBoolean("DB_INITIALIZED_ID_KEY", true);
        }
        if (debugEnabled)
            android.util.Log.i("Ems", "+ResponseHandler setDbInitialized");
    }
}
