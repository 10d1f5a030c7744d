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
        for (Class<?> c : new Class<?>[] {com.quanorix.emsw.library.PasswordManager.class,
                com.quanorix.emsw.library.SecurityStatusChecker.class}) {
            Field f = c.getDeclaredField("myInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The stores are swapped for this test's at once, never left empty: the status thread of
        // an earlier test's application would otherwise make them again with its own files folder.
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        set(RecipientStore2.class, new RecipientStore2(context));
        set(SimCardStore.class, new SimCardStore(context));
        set(SmsSender.class, null);
        PhoneLocker.setLocked(false);
        com.quanorix.emsw.antitheft.RecipientCollectionActivity.myChangesWereMade = false;
        com.quanorix.emsw.antitheft.SIMCardCollectionActivity.ChangesWereMade = false;
        shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
        shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    private static void set(Class<?> c, Object instance) throws Exception {
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, instance);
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
