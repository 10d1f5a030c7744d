package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quanorix.emsw.activation.market.core.BillingService;
import com.quanorix.emsw.activation.market.core.ResponseCode;

/**
 * Stand-in for the store's in-app billing service and its buy page. It answers unpaid: billing is
 * supported and requests are accepted, but every purchase comes back later with the response code
 * RESULT_USER_CANCELED and never as PURCHASED. The later answer is delivered on the main thread
 * to BillingService.checkResponseCode, where the store's RESPONSE_CODE notice would arrive.
 */
public class UnpaidBillingService implements IMarketBillingService {

    private final Context myContext;
    private long myLastRequestId = 0;

    public UnpaidBillingService(Context context) {
        myContext = context;
    }

    public Bundle sendBillingRequest(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", ResponseCode.RESULT_OK.ordinal());
        if ("REQUEST_PURCHASE".equals(method)) {
            Intent buyPage = new Intent(Intent.ACTION_VIEW);
            buyPage.setClassName("com.android.vending", "com.android.vending.billing.BuyPageActivity");
            response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(myContext, 0, buyPage, 0));
            response.putLong("REQUEST_ID", answerLater(ResponseCode.RESULT_USER_CANCELED));
        } else if ("RESTORE_TRANSACTIONS".equals(method)) {
            // nothing was ever bought, so there is nothing to restore
            response.putLong("REQUEST_ID", answerLater(ResponseCode.RESULT_OK));
        }
        return response;
    }

    private long answerLater(final ResponseCode code) {
        final long requestId = ++myLastRequestId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                BillingService.checkResponseCode(requestId, code);
            }
        });
        return requestId;
    }
}
