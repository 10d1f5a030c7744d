/*
 * Takes one purchase notification from the market billing service onto a worker thread, turns it
 * into a license activation, and then confirms the notification back to BillingService. run() only
 * proceeds when the static ResponseHandler.purchaseInProgress flag is clear and the EULA has been
 * accepted. It stores the signed ticket in PreferenceStore, rebuilds the license credentials from
 * the saved ActivationState for a renewal, and retries ActivationRunner.activateSync with
 * one-minute pauses. On success it records the order ID through ResponseHandler.checkIfHandled and
 * clears the ticket, the registered observer is told PURCHASED or CANCELED, and a
 * DEXTER_CONFIRM_NOTIFICATION intent carrying notification_id and start_id is sent for orders
 * delivered now or earlier and for any non-PURCHASED state.
 */
package com.quanorix.emsw.activation.market.core;

import android.content.Context;
import android.content.Intent;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.activation.core.ActivationRunner;
import com.quanorix.emsw.activation.core.ActivationState;
import com.quanorix.emsw.activation.core.DeviceInfo;
import com.quanorix.emsw.activation.core.LicenseRequest;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.Tools;

/**
 * Started on a separate thread by purchaseResponse(). It does the activation
 * procedure, which can take a long time.
 */
final class PurchaseResponseTask implements Runnable {

    /**
     * Used to reach EmsApplication and its PreferenceStore, to load ActivationState and the
     * hardware key, and to start BillingService for the confirmation intent.
     */
    final Context context;
    /**
     * The state of the purchase.
     */
    final PurchaseState purchaseState;
    /**
     * The order ID provided by the Market for a user purchase.
     */
    final String orderId;
    /**
     * Signed data which will be used for the activation.
     */
    final String signedData;
    /**
     * Signature of the signed data which will be used for the activation.
     */
    final String signature;
    /**
     * The product ID of the purchased item.
     */
    final String productId;
    /**
     * The time the product was purchased.
     */
    final long purchaseTime;
    /**
     * Passed only to the observer's postPurchaseStateChange; the activation steps never read it.
     */
    final String developerPayload;
    /**
     * Copied unchanged into the confirmation intent as notification_id, together with startId as
     * start_id, on both confirmation paths.
     */
    final String notificationId;
    final int startId;

    PurchaseResponseTask(Context context, PurchaseState purchaseState, String orderId, String signedData,
            String signature, String productId, long purchaseTime, String developerPayload, String notificationId,
            int startId) {

        this.context = context;
        this.purchaseState = purchaseState;
        this.orderId = orderId;
        this.signedData = signedData;
        this.signature = signature;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.notificationId = notificationId;
        this.startId = startId;
    }

    /**
     * Main run mtd of this runnable class. Here the main activation procedure
     * is done. It is done in this runnable thread because it can last some
     * time.
     */
    @Override
    public void run() {
        if (ResponseHandler.debugEnabled)
            android.util.Log.i("Ems", "+ResponseHandler Thread");

        // The application object is cast to EmsApplication; its settings store holds the EULA
        // flag, the pending ticket and the saved order IDs used below.
        final EmsApplication emsApplication = (EmsApplication) this.context.getApplicationContext();
        final PreferenceStore prefStore = emsApplication.getSettings();

        // ignore calls during purchase
        if (!ResponseHandler.purchaseInProgress) {
            // A task that finds the flag already set does nothing at all: no activation and no
            // confirmation intent. The flag is raised here and lowered only at the end of this
            // block, so it stays true for the whole activation, including every retry sleep.
            if (ResponseHandler.debugEnabled)
                android.util.Log.i("Ems", " ResponseHandler Thread ! bPurchaseInProgress");
            // change the state in ResponseHandler object
            ResponseHandler.purchaseInProgress = true;

            // Any state other than PURCHASED skips activation and is confirmed straight away in
            // the else branch.
            if (PurchaseState.PURCHASED == this.purchaseState) {
                if (ResponseHandler.debugEnabled)
                    android.util.Log.i("Ems", " ResponseHandler Thread PurchaseState.PURCHASED");

                // The EULA flag defaults to true, so while it is unset or true nothing is
                // activated or confirmed, and only purchaseInProgress is cleared again.
                if (!prefStore.getBoolean("MAIN_KEY_SHOW_EULA", true)) {
                    // continue only after the EULA has been accepted

                    if (ResponseHandler.debugEnabled)
                        android.util.Log.i("Ems", " ResponseHandler Thread SETTING_KEY_SHOWEULA");

                    boolean bDelivered = false;
                    // here notification is confirmed only if the order ID
                    // has not been handled yet
                    if (!ResponseHandler.checkIfHandled(context, this.orderId, false)) {
                        if (ResponseHandler.debugEnabled)
                            android.util.Log.i("Ems", " ResponseHandler Thread checkIfHandled");

                        // Stays -1 unless a branch below sets it. An exception in the renewal
                        // credential step leaves it at -1, which skips activation and leaves the
                        // order undelivered.
                        int iRet = -1;

                        // store the ticket flag and the signed data into prefStore
                        prefStore.putBoolean("DEXTER_TICKET_EXIST", true);
                        // The ticket is saved before any network work so that it survives a failed
                        // activation; it is wiped only after delivery succeeds.
                        prefStore.putString("signed_Data", this.signedData);
                        prefStore.putString("signature", this.signature);
                        // MainActivity re-sends a stored ticket by this type: 4 for a renewal, 6 for a new license
                        prefStore.putInt("TYPE_ACTIVATION", 0 == "1_year_license_renewal".compareTo(this.productId) ? 4 : 6);

                        // activateSync runs on this worker thread; the code below treats a return
                        // of 0 as success and any other value as a failure to retry.
                        final ActivationRunner actrun = new ActivationRunner(null, this.context);
                        // One request object is filled in by whichever branch runs and is then
                        // reused for every activation attempt.
                        LicenseRequest request = DeviceInfo.buildRequest(emsApplication);

                        // compareTo returning 0 means the product ID equals the renewal product;
                        // every other product ID takes the new-activation branch.
                        if (0 == "1_year_license_renewal".compareTo(this.productId)) {
                            // handle license renewal

                            if (ResponseHandler.debugEnabled)
                                android.util.Log
                                        .i("Ems", " ResponseHandler Thread IN_APP_PRODUCT_ID_BUY_RENEW_1_YEAR");

                            // Up to five tries to make sure an ActivationState file exists before
                            // renewing. Example: no file is found, activateSync(5, ...) returns
                            // nonzero and the thread sleeps 60000 ms; five such failures take
                            // about five minutes, because the sleep also follows the fifth one,
                            // and the loop ends with iRenewRet still nonzero.
                            int RENEWAL_RETRY = 5;
                            int RENEWAL_RETRY_TIMEOUT = 60000; // 1minute
                            int i = 0;
                            int iRenewRet = -1;

                            do {
                                try {
                                    ActivationState mActivationState;
                                    mActivationState = ActivationState.loadFromFile(this.context);
                                    if (mActivationState == null) {
                                        if (ResponseHandler.debugEnabled)
                                            android.util.Log
                                                    .i("Ems",
                                                            " ResponseHandler Thread IN_APP_PRODUCT_ID_BUY_RENEW_1_YEAR !mActivationState");

                                        iRenewRet = actrun.activateSync(5, request);

                                        if (ResponseHandler.debugEnabled)
                                            android.util.Log
                                                    .i("Ems",
                                                            " ResponseHandler Thread IN_APP_PRODUCT_ID_BUY_RENEW_1_YEAR !mActivationState activateNoThread iRet="
                                                                    + iRenewRet);
                                        if (0 != iRenewRet) {
                                            try {
                                                Thread.sleep(RENEWAL_RETRY_TIMEOUT);
                                            } catch (InterruptedException e) {
                                                if (LogFile.debugLogging)
                                                    e.printStackTrace();
                                            }

                                        }

                                    } else
                                        iRenewRet = 0;

                                } catch (Exception e) {
                                    // An exception from loading skips the sleep, so the next try
                                    // starts at once and iRenewRet keeps its previous value.
                                    if (LogFile.debugLogging)
                                        e.printStackTrace();
                                }
                                i++;
                            } while (0 != iRenewRet && i < RENEWAL_RETRY);

                            ActivationState mActivationState;
                            try {
                                // The state is loaded again whatever the loop ended with; only
                                // whether a state exists decides iRet, and iRenewRet is not
                                // consulted.
                                mActivationState = ActivationState.loadFromFile(this.context);
                                if (mActivationState != null) {
                                    if (ResponseHandler.debugEnabled)
                                        android.util.Log
                                                .i("Ems",
                                                        " ResponseHandler Thread IN_APP_PRODUCT_ID_BUY_RENEW_1_YEAR mActivationState");

                                    // init receives the hardware key before the user name and
                                    // password are read from the state.
                                    mActivationState.init(Tools.getHwKey(this.context, false));
                                    // Java's UTF-16 encoding starts with a two-byte byte-order
                                    // mark, which the copies below drop. Example: a four-character
                                    // name encodes to 10 bytes, and the last 8 are kept.
                                    byte[] tmpUserName = mActivationState.getUserName().getBytes("UTF-16");
                                    // Despite its name, userName holds the password's bytes, and
                                    // encryptedPasswordTrmp is sized from it.
                                    byte[] userName = mActivationState.getPassword().getBytes("UTF-16");
                                    byte[] encryptedUserNameTmp = new byte[tmpUserName.length - 2];
                                    byte[] encryptedPasswordTrmp = new byte[userName.length - 2];
                                    System.arraycopy(tmpUserName, 2, encryptedUserNameTmp, 0,
                                            encryptedUserNameTmp.length);
                                    System.arraycopy(userName, 2, encryptedPasswordTrmp, 0,
                                            encryptedPasswordTrmp.length);
                                    // Each array is passed with its full range to
                                    // Native.ScanIceEncrypt, and the same arrays are then
                                    // Base64-encoded.
                                    Native.ScanIceEncrypt(encryptedUserNameTmp, 0, encryptedUserNameTmp.length);
                                    Native.ScanIceEncrypt(encryptedPasswordTrmp, 0, encryptedPasswordTrmp.length);
                                    // Flag 2 is Base64.NO_WRAP, so the encoded strings contain no
                                    // line breaks. The same values go into the request and into
                                    // PreferenceStore.
                                    request.setLicenseUsername(android.util.Base64.encodeToString(
                                            encryptedUserNameTmp, 2));
                                    request.setLicensePassword(android.util.Base64.encodeToString(
                                            encryptedPasswordTrmp, 2));
                                    prefStore.putString("license_Username", android.util.Base64.encodeToString(
                                            encryptedUserNameTmp, 2));
                                    prefStore.putString("license_Password", android.util.Base64.encodeToString(
                                            encryptedPasswordTrmp, 2));
                                    iRet = 0;
                                } else {
                                    // If no saved state remains after the retries, no renewal
                                    // activation is attempted.
                                    iRet = -1;
                                }
                            } catch (Exception e) {
                                if (LogFile.debugLogging)
                                    e.printStackTrace();
                            }
                            // add extra info for server
                            request.setRenewalAuxParams(this.signedData, this.signature);
                        } else {
                            // new activation
                            if (ResponseHandler.debugEnabled)
                                android.util.Log.i("Ems", " ResponseHandler Thread IN_APP_PRODUCT_ID_BUY_1_YEAR");

                            // A new license sends the ticket as auxiliary parameters and always
                            // goes on to activation.
                            request.setAuxiliaryParams(this.signedData, this.signature);
                            iRet = 0;
                        }
                        // Same retry pattern as the renewal check: up to five activateSync(6, ...)
                        // calls, each failure followed by a 60-second sleep, ending at the first
                        // result of 0.
                        if (0 == iRet) {
                            int RENEWAL_RETRY = 5;
                            int RENEWAL_RETRY_TIMEOUT = 60000; // 1minute
                            int i = 0;
                            do {
                                if (ResponseHandler.debugEnabled)
                                    android.util.Log.i("Ems", " ResponseHandler Thread activateNoThread");

                                iRet = actrun.activateSync(6, request);

                                if (ResponseHandler.debugEnabled)
                                    android.util.Log.i("Ems", " ResponseHandler Thread activateNoThread iRet="
                                            + iRet);
                                if (0 != iRet) {
                                    try {
                                        Thread.sleep(RENEWAL_RETRY_TIMEOUT);
                                    } catch (InterruptedException e) {
                                        if (LogFile.debugLogging)
                                            e.printStackTrace();
                                    }
                                }

                                i++;
                            } while (0 != iRet && i < RENEWAL_RETRY);
                        }

                        if (0 == iRet) {
                            if (ResponseHandler.debugEnabled)
                                android.util.Log.i("Ems", " ResponseHandler Thread bDelivered");
                            bDelivered = true;
                        }

                        // only if delivered, remember the order ID and clear
                        // the stored ticket data
                        if (bDelivered) {
                            // Storing the order ID here makes later notifications for the same
                            // order skip activation. The ticket flag and its data are cleared only
                            // at this point.
                            ResponseHandler.checkIfHandled(this.context, this.orderId, true);
                            prefStore.putBoolean("DEXTER_TICKET_EXIST", false);
                            prefStore.putString("signed_Data", "");
                            prefStore.putString("signature", "");
                        }

                        // Takes the same lock as registerObserver and unregisterObserver, so the
                        // observer cannot be swapped between the null check and the call.
                        synchronized (ResponseHandler.class) {
                            if (ResponseHandler.purchaseObserver != null) {
                                if (ResponseHandler.debugEnabled)
                                    android.util.Log.i("Ems",
                                            " ResponseHandler Thread postPurchaseStateChange purchaseState="
                                                    + this.purchaseState + " productId=" + this.productId
                                                    + " purchaseTime= " + this.purchaseTime + " developerPayload="
                                                    + this.developerPayload);
                                // A failed activation is reported to the observer as CANCELED even
                                // though the market reported PURCHASED.
                                ResponseHandler.purchaseObserver.postPurchaseStateChange(bDelivered ? this.purchaseState
                                        : PurchaseState.CANCELED, this.productId, this.purchaseTime,
                                        this.developerPayload);
                            }
                        }
                    } else {
                        // An order found in the stored list counts as delivered and is confirmed
                        // without notifying the observer again.
                        bDelivered = true;
                    }
                    // only if delivered or this order was already handled
                    // continue by sending ACTION_DEXTER_CONFIRM_NOTIFICATION
                    if (bDelivered) {
                        // Reached only after delivery or for an order handled earlier; a failed
                        // activation leaves the notification unconfirmed.
                        final Intent dexterIntent = new Intent(this.context, BillingService.class);
                        dexterIntent.setAction("com.quanorix.emsw.market.DEXTER_CONFIRM_NOTIFICATION");
                        dexterIntent.putExtra("notification_id", this.notificationId);
                        dexterIntent.putExtra("start_id", this.startId);
                        this.context.startService(dexterIntent);

                        if (ResponseHandler.debugEnabled)
                            android.util.Log.i("Ems",
                                    " ResponseHandler Thread ACTION_DEXTER_CONFIRM_NOTIFICATION");
                    }
                }
            } else {
                // if not purchased, send the intent to confirm right away
                final Intent dexterIntent = new Intent(this.context, BillingService.class);
                // The same confirmation intent as the PURCHASED path, sent without any activation.
                dexterIntent.setAction("com.quanorix.emsw.market.DEXTER_CONFIRM_NOTIFICATION");
                dexterIntent.putExtra("notification_id", this.notificationId);
                dexterIntent.putExtra("start_id", this.startId);
                context.startService(dexterIntent);
                if (ResponseHandler.debugEnabled)
                    android.util.Log.i("Ems", " ResponseHandler Thread ACTION_DEXTER_CONFIRM_NOTIFICATION");
            }

            // Reached on every path inside the gated block, including the one where the EULA was
            // not yet accepted.
            ResponseHandler.purchaseInProgress = false;
        }

        if (ResponseHandler.debugEnabled)
            android.util.Log.i("Ems", "-ResponseHandler Thread");
    }
}
