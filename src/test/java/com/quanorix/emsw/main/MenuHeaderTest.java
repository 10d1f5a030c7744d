package com.quanorix.emsw.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.activation.core.LicenseState;
import com.quanorix.emsw.antitheft.commands.Recipient;
import com.quanorix.emsw.antitheft.commands.RecipientStore2;
import com.quanorix.emsw.antitheft.receiver.AdminReceiver;
import com.quanorix.emsw.library.Contact;
import com.quanorix.emsw.library.PasswordManager;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.SecurityStatusChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The rules the main menu rests on: which header row shows for which licence state and security
 * level, and which rows are enabled. The licence check stays in force: the licensed states are
 * handed to the menu directly, as the activation module does through update(LicenseState).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuHeaderTest
{
    private MainActivity myActivity;
    private PreferenceStore mySettings;

    @Before
    public void startWithTheEulaAccepted() throws Exception
    {
        FreshProcess.reset();
        EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
        mySettings = app.getSettings();
        mySettings.putBoolean("MAIN_KEY_SHOW_EULA", false);
        myActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainStartTest.idle();
        SecurityStatusChecker.getInstance(app).setSettings(mySettings);
        PasswordManager.initialize(app).clearPassword();
    }

    private HeaderType header()
    {
        return ((MenuItem) myActivity.myItemsAdapter.getItem(0)).getType();
    }

    /** Rows 1-6 are the protection modules; Activation, Language, Help and Uninstall follow. */
    private void assertModuleRowsEnabled(boolean enabled)
    {
        MenuItemAdapter menu = myActivity.myItemsAdapter;
        for (int i = 1; i <= 6; i++)
            assertEquals(enabled, menu.isEnabled(i));
        for (int i = 7; i < menu.getCount(); i++)
            assertTrue(menu.isEnabled(i));
    }

    @Test
    public void unlicensedStatesShowTheirHeaderAndDisableTheModules()
    {
        assertEquals(HeaderType.NotActivatedHeader, header());
        assertModuleRowsEnabled(false);

        myActivity.update(LicenseState.Expired);
        assertEquals(HeaderType.ActivationExpiredHeader, header());
        assertModuleRowsEnabled(false);

        myActivity.update(LicenseState.TrialExpired);
        assertEquals(HeaderType.ActivationTrialExpiredHeader, header());
        assertModuleRowsEnabled(false);
    }

    @Test
    public void licensedStatesShowTheSecurityLevel() throws Exception
    {
        Context context = myActivity;
        // no password: a red issue
        myActivity.update(LicenseState.Active);
        assertEquals(HeaderType.RedHeader, header());
        assertModuleRowsEnabled(true);
        myActivity.update(LicenseState.WillExpire);
        assertEquals(HeaderType.RedHeader, header());

        // the red issues fixed; warnings remain (no trusted friend, the new-generation offer)
        PasswordManager.initialize(context).setPassword("secret");
        DevicePolicyManager policy = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(policy).setActiveAdmin(new ComponentName(context, AdminReceiver.class));
        SecurityStatusChecker.getInstance((EmsApplication) myActivity.getApplication()).setForceDisableSimMatching(true);
        myActivity.update(LicenseState.Active);
        assertEquals(HeaderType.OrangeHeader, header());
        myActivity.update(LicenseState.TrialWillExpire);
        assertEquals(HeaderType.OrangeHeader, header());
        assertModuleRowsEnabled(true);

        // no issue left: maximum security, where the expiry warnings show
        mySettings.putInt("SETTINGS_KEY_NEXT_GEN_INFO_REMINDER", 4);
        RecipientStore2.getInstance(context).getItems().add(new Recipient(Contact.createFrom("Friend", new String[] { "+420123456789" }, null, null)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        myActivity.update(LicenseState.Active);
        assertEquals(HeaderType.GreenHeader, header());
        myActivity.update(LicenseState.WillExpire);
        assertEquals(HeaderType.ActivationWillExpireHeader, header());
        myActivity.update(LicenseState.TrialWillExpire);
        assertEquals(HeaderType.ActivationTrialWillExpireHeader, header());
        assertModuleRowsEnabled(true);

        RecipientStore2.getInstance(context).getItems().clear();
        PasswordManager.initialize(context).clearPassword();
    }
}
