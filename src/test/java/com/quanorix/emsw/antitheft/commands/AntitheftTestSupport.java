package com.quanorix.emsw.antitheft.commands;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

/**
 * The anti-theft stores, the SMS sender, the password manager and the status checker are process-wide singletons that
 * keep the context of the test that made them; each test starts without them.
 */
public final class AntitheftTestSupport {
    private AntitheftTestSupport() {
    }

    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {RecipientStore2.class, SimCardStore.class, SmsSender.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        for (Class<?> c : new Class<?>[] {com.quanorix.emsw.library.PasswordManager.class,
                com.quanorix.emsw.library.SecurityStatusChecker.class}) {
            Field f = c.getDeclaredField("myInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        PhoneLocker.setLocked(false);
        com.quanorix.emsw.antitheft.RecipientCollectionActivity.myChangesWereMade = false;
        com.quanorix.emsw.antitheft.SIMCardCollectionActivity.ChangesWereMade = false;
        shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
        shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    /** Gives the phone a password, as the password screen does. */
    public static void setPassword(android.content.Context context, String password) throws Exception {
        com.quanorix.emsw.library.PasswordManager.getInstance(context).setPassword(password);
        com.quanorix.emsw.library.PasswordManager.getInstance(context).save();
    }

    /** Waits for a background thread's work to show, running the main looper meanwhile. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
