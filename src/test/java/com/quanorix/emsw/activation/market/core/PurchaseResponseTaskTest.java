package com.quanorix.emsw.activation.market.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.library.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules a purchase answer passes before its ticket is sent to the licence server.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseResponseTaskTest {

    private EmsApplication app;
    private PreferenceStore settings;

    @Before
    public void setUp() {
        app = (EmsApplication) RuntimeEnvironment.getApplication();
        settings = app.getSettings();
    }

    private void purchased(String orderId) {
        new PurchaseResponseTask(app, PurchaseState.PURCHASED, orderId, "{\"orders\":[]}", "sig",
                "1_year_license_new", 1300000000000L, null, "n-1", 3).run();
    }

    @Test
    public void nothingHappensBeforeTheEulaIsAccepted() {
        purchased("order-1");
        assertFalse(settings.getBoolean("DEXTER_TICKET_EXIST", false));
        assertNull(settings.getString("signed_Data"));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(ResponseHandler.checkIfPurchaseInProgress());
    }

    @Test
    public void aSeenOrderIsOnlyConfirmed() {
        settings.putBoolean("MAIN_KEY_SHOW_EULA", false);
        settings.putString("ORDER_ID_KEY0", "order-1");
        purchased("order-1");
        assertFalse(settings.getBoolean("DEXTER_TICKET_EXIST", false));
        assertNull(settings.getString("signed_Data"));
        Intent confirm = shadowOf(app).getNextStartedService();
        assertEquals("com.quanorix.emsw.market.DEXTER_CONFIRM_NOTIFICATION", confirm.getAction());
        assertEquals("n-1", confirm.getStringExtra("notification_id"));
        assertEquals(3, confirm.getIntExtra("start_id", 0));

        // the billing service confirms the notification to the store
        final Bundle[] sent = { null };
        BillingService.mService = request -> {
            sent[0] = request;
            return new Bundle();
        };
        try {
            Robolectric.buildService(BillingService.class, confirm).create().startCommand(0, 3);
        } finally {
            BillingService.mService = null;
        }
        assertEquals("CONFIRM_NOTIFICATIONS", sent[0].getString("BILLING_REQUEST"));
        assertArrayEquals(new String[] { "n-1" }, sent[0].getStringArray("NOTIFY_IDS"));
    }
}
