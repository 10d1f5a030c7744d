package com.quanorix.emsw.antitheft.commands;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Robolectric's SMS manager cannot split a text (it has no SMS service behind it); this one splits
 * it into 160-character parts as a GSM phone would.
 */
@Implements(SmsManager.class)
public class DividingSmsManagerShadow extends ShadowSmsManager {
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<String>();
        for (int i = 0; i < text.length(); i += 160) {
            parts.add(text.substring(i, Math.min(text.length(), i + 160)));
        }
        return parts;
    }
}
