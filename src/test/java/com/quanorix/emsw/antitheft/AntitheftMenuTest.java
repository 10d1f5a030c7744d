package com.quanorix.emsw.antitheft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.antitheft.commands.AntitheftTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The anti-theft menu: trusted SIMs only while SIM matching applies, then friends, settings, SMS commands, help. */
@RunWith(RobolectricTestRunner.class)
public class AntitheftMenuTest {
    private EmsApplication app;

    @Before
    public void setUp() throws Exception {
        AntitheftTestSupport.reset();
        app = (EmsApplication) RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
    }

    private String opened(AntitheftActivity menu, int position) {
        ListView list = menu.myMenuListView;
        list.performItemClick(null, position, position);
        return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuOpensEachScreen() {
        AntitheftActivity menu = Robolectric.buildActivity(AntitheftActivity.class).setup().get();

        assertEquals(5, menu.myItemsAdapter.getCount());
        assertEquals(SIMCardCollectionActivity.class.getName(), opened(menu, 0));
        assertEquals(RecipientCollectionActivity.class.getName(), opened(menu, 1));
        assertEquals(SettingsActivity.class.getName(), opened(menu, 2));
        assertEquals(SmsCommandsActivity.class.getName(), opened(menu, 3));
        assertEquals(com.quanorix.emsw.main.HelpActivity.class.getName(), opened(menu, 4));
    }

    @Test
    public void trustedSimsAreLeftOutWhenSimMatchingIsForcedOff() {
        app.getSettings().putBoolean("ANTITHEFT_FORCE_DISABLE_SIM_MATCHING", true);
        AntitheftActivity menu = Robolectric.buildActivity(AntitheftActivity.class).setup().get();

        assertEquals(4, menu.myItemsAdapter.getCount());
        assertEquals(RecipientCollectionActivity.class.getName(), opened(menu, 0));
    }
}
