package com.quanorix.emsw.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.quanorix.emsw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The dial guard: plain numbers go to the dialer, USSD codes wait for the user's confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class DialCheckerTest
{
    @Before
    public void phoneWithADialer()
    {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Dialer";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456")), dialer);
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:*%2306%23")), dialer);
    }

    private static DialChecker dial(String number)
    {
        return Robolectric.buildActivity(DialChecker.class, new Intent(Intent.ACTION_VIEW, Uri.parse(number))).setup().get();
    }

    @Test
    public void aPlainNumberGoesStraightToTheDialer()
    {
        DialChecker guard = dial("tel:123456");
        assertTrue(guard.isFinishing());
        Intent next = shadowOf(guard).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, next.getAction());
        assertEquals("tel:123456", next.getDataString());
        assertNull(shadowOf(guard).getNextStartedActivity());
    }

    @Test
    public void aUssdCodeIsDialledOnlyAfterConfirmation()
    {
        DialChecker guard = dial("tel:*%2306%23");
        assertFalse(guard.isFinishing());
        assertNull(shadowOf(guard).getNextStartedActivity());
        assertTrue(((TextView) guard.findViewById(R.id.textThreatFound)).getText().toString().contains("*#06#"));

        guard.findViewById(R.id.ButtonAntivirusThreatDone).performClick();
        assertEquals("tel:*%2306%23", shadowOf(guard).getNextStartedActivity().getDataString());
        assertTrue(guard.isFinishing());

        guard = dial("tel:*%2306%23");
        guard.findViewById(R.id.ButtonAntivirusThreatCancel).performClick();
        assertTrue(guard.isFinishing());
        assertNull(shadowOf(guard).getNextStartedActivity());
    }
}
