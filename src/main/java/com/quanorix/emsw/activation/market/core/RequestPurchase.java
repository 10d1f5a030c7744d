/*
 * Builds the REQUEST_PURCHASE bundle for one item, sends it through the static
 * BillingService.mService, and passes the returned purchase PendingIntent to ResponseHandler so
 * that the registered observer can open the buy page. The constructor fixes the developer payload,
 * and run() returns the market REQUEST_ID or PreferenceStore.UNSET. Response codes for this
 * request are forwarded to ResponseHandler.responseCodeReceived. Any failure while sending shows a
 * non-cancelable error dialog that offers to start the market app.
 */
package com.quanorix.emsw.activation.market.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.Tools;

/**
 * Builds a RequestPurchase request and sends it to the market billing service.
 */
public class RequestPurchase extends BillingRequest {
    /**
     * Fixed at construction as three comma-separated key:value pairs and sent with every run().
     */
    public final String developerPayload;
    /**
     * The client-side ID of the product being requested.
     */
    public final String itemId;
    final BillingService billingService;

    public RequestPurchase(BillingService s, String itemId) {

        super(s, -1);
        this.billingService = s;

        if (s.bLocDbgMsg)
            android.util.Log.i("Ems", "+BillingRequest RequestPurchase RequestPurchase itemId=" + itemId);
        this.itemId = itemId;

        final String LINE_BREAKS_STR = ", ";
        // Resulting shape: deviceId:<hardware key>, accountId:<Tools.sha1Base64 of the account
        // name>, licenceInterval:365.
        StringBuffer mDeveloperPayloadSB = new StringBuffer().append("deviceId:").append(Tools.getHwKey(s, true))
                .append(LINE_BREAKS_STR).append("accountId:").append(Tools.sha1Base64(Tools.getGoogleAccountName(s)))
                .append(LINE_BREAKS_STR).append("licenceInterval:").append(365);
        developerPayload = mDeveloperPayloadSB.toString();

        if (s.bLocDbgMsg)
            android.util.Log.i("Ems", "-BillingRequest RequestPurchase RequestPurchase mDeveloperPayload="
                    + developerPayload);
    }

    private Dialog createDialog(Context context) {

        if (billingService.bLocDbgMsg)
            android.util.Log.i("Ems", "+BillingRequest RequestPurchase createDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title appends 512 to the header string. OK only closes the dialog, and the negative
        // button hands this request to StartMarketListener.
        builder.setTitle(context.getResources().getString(R.string.isInstalledHeader) + " 512")
                .setIcon(android.R.drawable.stat_sys_warning).setMessage(R.string.Market_activation_error)
                .setCancelable(false) .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.Button_StartMarketApp, new StartMarketListener(this));

        if (billingService.bLocDbgMsg)
            android.util.Log.i("Ems", "-BillingRequest RequestPurchase createDialog");
        return builder.create();
    }

    @Override
    protected void responseCodeReceived(ResponseCode code) {

        if (billingService.bLocDbgMsg)
            android.util.Log.i("Ems", "+-BillingRequest RequestPurchase responseCodeReceived");
        ResponseHandler.responseCodeReceived(billingService, this, code);
    }

    @Override
    protected long run() {

        // Every path that does not reach a PendingIntent returns UNSET.
        long requestId = PreferenceStore.UNSET;

        if (billingService.bLocDbgMsg)
            android.util.Log.i("Ems", "+BillingRequest RequestPurchase run");

        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", itemId);
        // The constructor always sets developerPayload from StringBuffer.toString, so this branch
        // always runs.
        if (developerPayload != null) {
            if (billingService.bLocDbgMsg)
                android.util.Log.i("Ems", " BillingRequest RequestPurchase run mDeveloperPayload");
            request.putString("DEVELOPER_PAYLOAD", developerPayload);
        }

        try {
            // Any exception thrown in this block is caught below, where it produces the error
            // dialog and leaves requestId at UNSET.
            Bundle uiIntentBG = BillingService.mService.sendBillingRequest(request);
            PendingIntent pendingIntent = (PendingIntent) uiIntentBG.getParcelable("PURCHASE_INTENT");
            if (pendingIntent == null) {
                if (billingService.bLocDbgMsg)
                    android.util.Log.i("Ems", " BillingRequest RequestPurchase run mDeveloperPayload");
                requestId = PreferenceStore.UNSET;
            } else {
                Intent intent = new Intent();
                // An empty Intent is passed along; ResponseHandler forwards both objects to the
                // observer's startBuyPageActivity, or drops them when no observer is registered.
                ResponseHandler.buyPageIntentResponse(pendingIntent, intent);
                requestId = uiIntentBG.getLong("REQUEST_ID", PreferenceStore.UNSET);
            }
        } catch (Exception e) {
            if (billingService.bLocDbgMsg)
                android.util.Log.i("Ems", " BillingRequest RequestPurchase run Exception");
            // The dialog is stored in billingService.dialog and is built with the service as its
            // context.
            billingService.dialog = createDialog(billingService);
            billingService.dialog.show();
        }

        if (billingService.bLocDbgMsg)
            android.util.Log.i("Ems", "-BillingRequest RequestPurchase run");
        
        return requestId;
    }
}
