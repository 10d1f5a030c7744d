package com.quanorix.emsw.antitheft;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.AntitheftTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Anti-theft settings and SMS-command settings: Done or Back stores, Cancel does not. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private EmsApplication app;

    @Before
    public void setUp() throws Exception {
        AntitheftTestSupport.reset();
        app = (EmsApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void forceDisableStoresSimMatchingOffOnDone() {
        app.getSettings().putBoolean("ANTITHEFT_SIM_MATCHING", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.myForceDisableSimMatching.setChecked(true);
        shadowOf(settings).clickMenuItem(R.id.Antitheft_Menu_Done);

        assertTrue(app.getSettings().getBoolean("ANTITHEFT_FORCE_DISABLE_SIM_MATCHING", false));
        assertFalse(app.getSettings().getBoolean("ANTITHEFT_SIM_MATCHING", true));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void smsCommandSwitchesAreStoredOnBackButNotOnCancel() {
        SmsCommandsActivity commands = Robolectric.buildActivity(SmsCommandsActivity.class).setup().get();
        assertTrue(commands.myEnableSmsCmd.isChecked());
        commands.myEnableSmsCmd.setChecked(false);
        shadowOf(commands).clickMenuItem(R.id.Antitheft_Menu_Cancel);
        assertTrue(app.getSettings().getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD", true));

        commands = Robolectric.buildActivity(SmsCommandsActivity.class).setup().get();
        commands.myEnableSmsCmd.setChecked(false);
        commands.myEnableSmsRstCmd.setChecked(false);
        commands.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertFalse(app.getSettings().getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD", true));
        assertFalse(app.getSettings().getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_RST_CMD", true));
    }
}
