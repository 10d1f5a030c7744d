package com.quanorix.emsw.main;

import com.quanorix.emsw.library.OngoingNotification;
import com.quanorix.emsw.library.SecurityStatusChecker;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new application for each test but keeps the classes' static state. The
 * singletons that hold the application they were first made with are let go here, so they bind
 * to the test's application as they do in a fresh process.
 */
final class FreshProcess
{
    static void reset() throws Exception
    {
        set(SecurityStatusChecker.class, null, "myInstance", null);
        set(OngoingNotification.class, OngoingNotification.getInstance(), "settings", null);
        set(OngoingNotification.class, OngoingNotification.getInstance(), "notificationManager", null);
    }

    private static void set(Class type, Object owner, String name, Object value) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
