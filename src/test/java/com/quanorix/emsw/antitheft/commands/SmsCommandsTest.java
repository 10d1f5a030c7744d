package com.quanorix.emsw.antitheft.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.antitheft.LockActivity;
import com.quanorix.emsw.antitheft.services.CommandHandlerService;
import com.quanorix.emsw.library.PasswordManager;
import com.quanorix.emsw.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** Remote SMS commands as CommandHandlerService gets them from the SMS receiver. */
@RunWith(RobolectricTestRunner.class)
public class SmsCommandsTest {
    private static final String OWNER = "+421900111222";
    private EmsApplication app;

    @Before
    public void setUp() throws Exception {
        AntitheftTestSupport.reset();
        app = (EmsApplication) RuntimeEnvironment.getApplication();
        AntitheftTestSupport.setPassword(app, "secret");
    }

    /** Parses the text and hands the result on with the extras the SMS receiver puts in. */
    private void receive(String body) {
        StringBuilder text = new StringBuilder();
        Command command = SmsCommandHandler.parse(body, OWNER, "", text, app);
        Intent intent = new Intent(app, CommandHandlerService.class);
        intent.putExtra(CommandHandlerService.SMS_BODY, command.toString());
        intent.putExtra(CommandHandlerService.SMS_ADDRESS, OWNER);
        intent.putExtra(CommandHandlerService.SMS_COMMAND, "");
        intent.putExtra(CommandHandlerService.SMS_USER_TEXT, text.toString());
        Robolectric.buildService(CommandHandlerService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void lockCommandLocksWithTheSentTextAndConfirms() {
        receive("#RC# LP secret call 555");

        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("LOCKING_START", lock.getAction());
        assertEquals(3, app.getSettings().getInt("ANTITHEFT_ISLOCKED", 0));
        assertEquals("call 555", app.getSettings().getStringOr("ANTITHEFT_USER_MESSAGE", ""));
        assertTrue(app.getSettings().getBoolean("ANTITHEFT_LOCKED_FROM_SMS", false));
        assertEquals(OWNER, sms().getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(sms().getLastSentTextMessageParams().getText().contains("#RC# LP"));
    }

    @Test
    public void locateCommandTextsBackTheFixTheGpsFinds() {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        receive("#RC# PL secret");
        assertTrue(sms().getLastSentTextMessageParams().getText().contains("#RC# PL"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.15);
        fix.setLongitude(17.11);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(OWNER, sms().getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(sms().getLastSentTextMessageParams().getText().contains("maps?q=48.15,17.11"));
    }

    @Test
    public void locateWithoutProvidersTextsThatThePlaceIsUnknown() {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        receive("#RC# PL secret");

        assertEquals(app.getString(com.quanorix.emsw.R.string.Antitheft_SMS_Unknown_Location),
                sms().getLastSentTextMessageParams().getText());
    }

    @Test
    public void remoteResetFromAFriendRemovesThePasswordAndUnlocks() throws Exception {
        RecipientStore2.getInstance(app).getItems().add(RecipientFactory.createRecipient("Anna", OWNER));

        receive("#RC# remote reset");

        assertFalse(PasswordManager.initialize(app).hasPassword());
        boolean closed = false, recheck = false;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            closed |= "LOCKING_CLOSE".equals(i.getAction());
            recheck |= MainActivity.class.getName().equals(i.getComponent().getClassName())
                    && "RECHECK_ACTIVATION".equals(i.getAction());
        }
        assertTrue(closed && recheck);
        assertTrue(sms().getLastSentTextMessageParams().getText().contains("#RC# remote reset"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        receive("#RC# LP wrong");

        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(sms().getLastSentTextMessageParams());
        assertEquals(0, app.getSettings().getInt("ANTITHEFT_ISLOCKED", 0));
    }
}
