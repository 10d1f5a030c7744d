package com.quanorix.emsw.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.versioncheck.VersionCheckServer;

/**
 * The new-generation offer that the security issues open when bit 0x1000 is set (web edition).
 */
@RunWith(RobolectricTestRunner.class)
public class NewGenerationOfferTest
{
    private static NewGenerationWebActivity open(EmsApplication[] app)
    {
        NewGenerationWebActivity offer = Robolectric.buildActivity(NewGenerationWebActivity.class).setup().get();
        app[0] = (EmsApplication) offer.getApplication();
        return offer;
    }

    @Test
    public void ignoringOrPostponingTheOfferEndsItsStatusBit()
    {
        EmsApplication[] app = new EmsApplication[1];
        NewGenerationWebActivity offer = open(app);
        SecurityStatusChecker checker = SecurityStatusChecker.getInstance(app[0]);
        checker.setSettings(app[0].getSettings());
        assertEquals(String.format(offer.getString(R.string.eol_follow_these), 3), ((TextView) offer.findViewById(R.id.follow_these)).getText().toString());
        assertTrue((checker.computeStatus() & 0x1000) != 0);

        offer.findViewById(R.id.buttonRemind).performClick();
        assertTrue(offer.isFinishing());
        assertEquals(1, app[0].getSettings().getInt("SETTINGS_KEY_NEXT_GEN_INFO_REMINDER", 0));
        assertEquals(0, checker.computeStatus() & 0x1000);

        offer = open(app);
        offer.findViewById(R.id.buttonIgnore).performClick();
        assertTrue(offer.isFinishing());
        assertEquals(4, app[0].getSettings().getInt("SETTINGS_KEY_NEXT_GEN_INFO_REMINDER", 0));
        assertEquals(0, checker.computeStatus() & 0x1000);
    }

    @Test
    public void downloadOpensTheLinkTheVersionServiceGives() throws Exception
    {
        VersionCheckServer server = new VersionCheckServer(VersionCheckServer.RELEASES);
        server.start();
        try
        {
            NewGenerationWebActivity offer = open(new EmsApplication[1]);
            offer.findViewById(R.id.buttonDownload).performClick();
            Intent browser = null;
            for (long end = System.currentTimeMillis() + 10000; browser == null && System.currentTimeMillis() < end; )
            {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                browser = shadowOf(offer).getNextStartedActivity();
            }
            assertNotNull(browser);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://download.example/security/android/security.apk", browser.getDataString());
        }
        finally
        {
            server.stop();
        }
    }
}
