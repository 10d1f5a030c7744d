package com.quanorix.emsw.activation.market;

import static com.quanorix.emsw.activation.ActivationTestSupport.dialogText;
import static com.quanorix.emsw.activation.ActivationTestSupport.nextLicenceRequest;
import static com.quanorix.emsw.activation.ActivationTestSupport.node;
import static com.quanorix.emsw.activation.ActivationTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.android.vending.billing.IMarketBillingService;
import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.ActivationAction;
import com.quanorix.emsw.activation.ActivationActivity;
import com.quanorix.emsw.activation.core.ActivationException;
import com.quanorix.emsw.activation.market.core.BillingService;
import com.quanorix.emsw.activation.market.core.ResponseCode;
import com.quanorix.emsw.library.Native;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.licence.LicenceServer;

/**
 * Market front end: overview, trial and load against the licence server stand-in, buy and renew
 * against the unpaid billing stand-in, and a paid purchase set up by the test alone.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketActivationTest {

    private EmsApplication app;

    @Before
    public void setUp() throws Exception {
        app = (EmsApplication) RuntimeEnvironment.getApplication();
        LicenceServer.start();
        LicenceServer.licenceRequests.clear();
        Native.isInitialized = false;
        setStore(null);
    }

    @After
    public void tearDown() throws Exception {
        setStore(null);
    }

    /** Puts a store in place of the one BillingService talks to. */
    static void setStore(IMarketBillingService store) throws Exception {
        Field field = BillingService.class.getDeclaredField("mService");
        field.setAccessible(true);
        field.set(null, store);
    }

    static void assertRefusalShown(ActivationActivity screen) throws InterruptedException {
        String title = screen.getString(R.string.Activation_FailedDialog_Title);
        waitUntil(() -> dialogText().contains(title));
        Matcher code = Pattern.compile(Pattern.quote(title) + " (-?\\d+)").matcher(dialogText());
        assertTrue(dialogText(), code.find());
        assertTrue(dialogText().contains(ActivationException.getErrorMessage(screen, Integer.parseInt(code.group(1)))));
        assertTrue(screen.myActivateButton.isEnabled());
    }

    @Test
    public void overviewOffersTrialBuyAndLoadWhileNotActivated() {
        app.getSettings().putBoolean("MAIN_KEY_SHOW_EULA", false);
        MarketActivationActivity screen = Robolectric.buildActivity(MarketActivationActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listViewItemsToFix);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.ActivationTypeActivity_Trial), ((ActivationAction) list.getAdapter().getItem(0)).getName());
        assertEquals(app.getString(R.string.ActivationTypeActivity_BuyNow), ((ActivationAction) list.getAdapter().getItem(1)).getName());
        assertEquals(app.getString(R.string.ActivationTypeActivity_Load), ((ActivationAction) list.getAdapter().getItem(2)).getName());
        shadowOf(list).performItemClick(1);
        assertEquals(MarketBuyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trialAndLoadAreRefusedByTheLicenceServer() throws Exception {
        MarketTrialActivity trial = Robolectric.buildActivity(MarketTrialActivity.class).setup().get();
        trial.myEmail.setText("user@example.com");
        trial.countryspinner.setSelection(1);
        trial.myActivateButton.performClick();
        assertEquals("4", node(nextLicenceRequest(1), "UidType"));
        assertRefusalShown(trial);

        MarketLoadActivity load = Robolectric.buildActivity(MarketLoadActivity.class).setup().get();
        load.myEmail.setText("user@example.com");
        load.myActivateButton.performClick();
        String request = nextLicenceRequest(2);
        assertEquals("10", node(request, "UidType"));
        assertTrue(request.contains("<ACTIVATION_SOURCE TYPE=\"ANDROIDMARKET\" ACTION=\"RESYNC\">"));
        assertRefusalShown(load);
    }

    @Test
    public void buyIsAnsweredUnpaidAndTheButtonComesBack() throws Exception {
        MarketBuyActivity screen = Robolectric.buildActivity(MarketBuyActivity.class).setup().get();
        // first open: transactions are restored, then billing support is checked
        assertFalse(screen.myActivateButton.isEnabled());
        waitUntil(() -> screen.myActivateButton.isEnabled());
        assertFalse(screen.bInitializing);

        screen.myActivateButton.performClick();
        assertFalse(screen.myActivateButton.isEnabled());
        assertNotNull(shadowOf(screen).getLastIntentSenderRequest());
        waitUntil(() -> screen.myActivateButton.isEnabled());
        assertFalse(app.getSettings().getBoolean("DEXTER_TICKET_EXIST", false));
    }

    @Test
    public void renewOnLaterOpenRequestsTheRenewalAndOffersTheStore() throws Exception {
        app.getSettings().putBoolean("DB_INITIALIZED_ID_KEY", true);
        final String[] item = { null };
        setStore(request -> {
            if ("REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))) {
                item[0] = request.getString("ITEM_ID");
            }
            Bundle response = new Bundle();
            response.putInt("RESPONSE_CODE", ResponseCode.RESULT_OK.ordinal());
            return response;
        });
        MarketRenewActivity screen = Robolectric.buildActivity(MarketRenewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.myActivateButton.isEnabled());
        screen.myActivateButton.performClick();
        assertEquals("1_year_license_renewal", item[0]);

        // the dialog for a store without billing offers to open the store app
        screen.mDialog.show();
        ((AlertDialog) screen.mDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.vending", store.getComponent().getPackageName());
    }

    @Test
    public void paidPurchaseSendsTheTicketAndKeepsItWhenRefused() throws Exception {
        app.getSettings().putBoolean("MAIN_KEY_SHOW_EULA", false);
        app.getSettings().putBoolean("DB_INITIALIZED_ID_KEY", true);
        final String signedData = "{\"nonce\":1,\"orders\":[{\"notificationId\":\"n-1\",\"orderId\":\"order-1\","
                + "\"packageName\":\"com.quanorix.emsw\",\"productId\":\"1_year_license_new\","
                + "\"purchaseTime\":1300000000000,\"purchaseState\":0}]}";
        final MarketBuyActivity[] buy = { null };
        // paid: the store accepts the purchase and then tells of the order
        setStore(request -> {
            Bundle response = new Bundle();
            response.putInt("RESPONSE_CODE", ResponseCode.RESULT_OK.ordinal());
            if ("REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))) {
                response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(app, 0, new Intent(), 0));
                response.putLong("REQUEST_ID", 77);
                new Handler(Looper.getMainLooper()).post(() -> {
                    BillingService.checkResponseCode(77, ResponseCode.RESULT_OK);
                    buy[0].mBillingService.purchaseStateChanged(1, signedData, "c2lnbmF0dXJl");
                });
            }
            return response;
        });
        buy[0] = Robolectric.buildActivity(MarketBuyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        buy[0].myActivateButton.performClick();

        String request = nextLicenceRequest(1);
        assertEquals("10", node(request, "UidType"));
        assertTrue(request.contains("<ANDROID_MARKET_TICKET>" + signedData + "</ANDROID_MARKET_TICKET>"));
        assertTrue(request.contains("<FINGERPRINT>c2lnbmF0dXJl</FINGERPRINT>"));
        assertEquals(signedData, app.getSettings().getString("signed_Data"));
        assertEquals(6, app.getSettings().getInt("TYPE_ACTIVATION", -1));

        // the task waits a minute after each refusal: cut the waits short
        String message = app.getString(R.string.ActivationErrorMarket_01);
        for (int i = 0; i < 1200 && !dialogText().contains(message); i++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement frame : thread.getStackTrace()) {
                    if (frame.getClassName().endsWith("PurchaseResponseTask")) {
                        thread.interrupt();
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(dialogText().contains(message));
        assertEquals(5, LicenceServer.licenceRequests.size());
        assertTrue(app.getSettings().getBoolean("DEXTER_TICKET_EXIST", false));
        assertNull(app.getSettings().getString("ORDER_ID_KEY0"));
    }

    @Test
    public void storedRenewalTicketIsSentAgainOnStart() throws Exception {
        // what a refused renewal leaves behind
        app.getSettings().putBoolean("MAIN_KEY_SHOW_EULA", false);
        app.getSettings().putBoolean("DEXTER_TICKET_EXIST", true);
        app.getSettings().putInt("TYPE_ACTIVATION", 4);
        app.getSettings().putString("signed_Data", "{\"orders\":[]}");
        app.getSettings().putString("signature", "c2lnbmF0dXJl");
        app.getSettings().putString("license_Username", "dXNlcg==");
        app.getSettings().putString("license_Password", "cGFzcw==");
        Robolectric.buildActivity(com.quanorix.emsw.main.MainActivity.class).setup();
        String request = nextLicenceRequest(1);
        assertEquals("10", node(request, "UidType"));
        assertEquals("dXNlcg==", node(request, "LicenseUsername"));
        assertEquals("cGFzcw==", node(request, "LicensePassword"));
        assertTrue(request.contains("<ANDROID_MARKET_TICKET>{\"orders\":[]}</ANDROID_MARKET_TICKET>"));
    }
}
