package com.quanorix.emsw.antitheft.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.antitheft.LockActivity;
import com.quanorix.emsw.antitheft.services.AntitheftService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The SIM guard: the service the licence check starts, and the trusted-SIM match it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SimGuardTest {
    private static final String TRUSTED = "231011234567890";
    private static final String FRIEND = "+421900111222";
    private EmsApplication app;

    @Before
    public void setUp() throws Exception {
        AntitheftTestSupport.reset();
        app = (EmsApplication) RuntimeEnvironment.getApplication();
        List sims = new ArrayList();
        sims.add(SimTools.createIdentityFor("Home", TRUSTED));
        new SimCardFileIO(app).saveRecipients("simcards.sdf", sims);
        // Robolectric has no SMS service, which SmsManager.divideMessage asks for the subscription.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? Integer.valueOf(0)
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null));
    }

    private void insertSim(String imsi) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
    }

    @Test
    public void untrustedSimLocksThePhoneAndTextsTheFriends() throws Exception {
        AntitheftTestSupport.setPassword(app, "secret");
        app.getSettings().putBoolean("ANTITHEFT_SIM_MATCHING", true);
        RecipientStore2.getInstance(app).getItems().add(RecipientFactory.createRecipient("Anna", FRIEND));
        insertSim("231019999999999");

        ServiceController<AntitheftService> service =
                Robolectric.buildService(AntitheftService.class).create().startCommand(0, 1);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        AntitheftTestSupport.waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null, 10000);

        assertEquals(FRIEND, sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertTrue(String.join("", sms.getLastSentMultipartTextMessageParams().getParts()).contains("231019999999999"));
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(2, app.getSettings().getInt("ANTITHEFT_ISLOCKED", 0));

        // the sent receipt ends the sender's wait
        sms.getLastSentMultipartTextMessageParams().getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        service.destroy();
    }

    @Test
    public void simIsTrustedWhenItsImsiHoldsAStoredOne() {
        SimCardStore.getInstance(app).setReady(true);
        SimCardValidator validator = new SimCardValidator("simcards.sdf", app, new SimCardFileIO(app));

        insertSim(TRUSTED);
        assertEquals(0, validator.computeState(1000, true, true));
        insertSim("231019999999999");
        assertEquals(1, validator.computeState(0, true, true));
        insertSim(null);
        assertEquals(2, validator.computeState(1, true, true));
    }
}
