package com.quanorix.emsw.activation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.licence.LicenceServer;

/**
 * Waiting for the activation thread, reading the dialog it leaves and the request the licence
 * server stand-in received.
 */
public final class ActivationTestSupport {

    private ActivationTestSupport() {
    }

    /** Runs the main looper until the condition holds (at most a minute). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    /** All texts of the latest dialog shown, or "" when there is none. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Waits for the next licence request and returns it. */
    public static String nextLicenceRequest(int count) throws InterruptedException {
        waitUntil(() -> LicenceServer.licenceRequests.size() >= count);
        return LicenceServer.licenceRequests.get(count - 1);
    }

    /** The VALUE of a NODE of a licence request, or null. */
    public static String node(String request, String name) {
        Matcher m = Pattern.compile("<NODE NAME=\"" + name + "\" VALUE=\"([^\"]*)\"").matcher(request);
        return m.find() ? m.group(1) : null;
    }
}
