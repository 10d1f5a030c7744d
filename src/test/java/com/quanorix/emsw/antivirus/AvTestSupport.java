package com.quanorix.emsw.antivirus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.library.LogApiThreat;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.command.action.NativeInitTask;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Shared steps of the antivirus tests: engine start as command 1 does it, test files, waiting. */
final class AvTestSupport {
    /** Threat name the engine's database gives the standard antivirus test string. */
    static final String EICAR_NAME = "EICAR-Test-File";

    private AvTestSupport() {
    }

    /** The standard antivirus test string, built at run time so no class file holds it whole. */
    static String eicar() {
        return new StringBuilder("X5O!P%@AP[4\\PZX54(P^)7CC)7}$").append("EICAR-STANDARD-ANTIVIRUS-")
                .append("TEST-FILE!$H+H*").toString();
    }

    static EmsApplication app() {
        return (EmsApplication) RuntimeEnvironment.getApplication();
    }

    static PreferenceStore settings() {
        return app().getSettings();
    }

    private static boolean engineStarted;

    /** Extracts the database and starts the engine the way the start-up command does. */
    static void startEngine() {
        new NativeInitTask(app()).execute();
        engineStarted = true;
    }

    /** Stops the engine's workers after a test that started it. */
    static void stopEngine() {
        if (engineStarted) {
            Native.Deinitialize();
            engineStarted = false;
        }
    }

    /** Writes the test string into dir/name. */
    static File plant(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(eicar().getBytes("US-ASCII"));
        }
        return file;
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Next activity started anywhere in the application, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Newest entry of the on-access threat log, or null when it is empty. */
    static LogApiThreat newestThreat() {
        LogApiThreat threat = new LogApiThreat();
        return Native.LogThreatRead(Native.LogGetLastIdx(0), threat) == 1 ? threat : null;
    }
}
