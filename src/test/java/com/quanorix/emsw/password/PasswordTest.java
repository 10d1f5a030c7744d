package com.quanorix.emsw.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.antivirus.AntivirusActivity;
import com.quanorix.emsw.antispam.AntispamActivity;
import com.quanorix.emsw.main.MainActivity;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PasswordManager;
import com.quanorix.emsw.library.ProtectionModule;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.gui.PasswordGuardDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Password settings and the password guard in front of the protected modules.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest
{
    private PasswordManager myManager;

    @Before
    public void noPassword() throws Exception
    {
        myManager = PasswordManager.initialize(RuntimeEnvironment.getApplication());
        myManager.clearPassword();
        myManager.setReminderPhrase("");
        for (ProtectionModule module : ProtectionModule.values())
            myManager.setProtected(module, false);
    }

    @Test
    public void settingsStoreThePasswordReminderAndProtectedModules() throws Exception
    {
        PasswordTabActivity screen = Robolectric.buildActivity(PasswordTabActivity.class).setup().get();
        screen.editTextPassword.setText("1234");
        screen.editTextPasswordCheck.setText("1234");
        screen.editTextReminderPhrase.setText("the cat's name");
        screen.checkBoxAntivirus.setChecked(true);
        screen.checkBoxAntispam.setChecked(false);

        shadowOf(screen).clickMenuItem(R.id.Password_Menu_Done);

        assertTrue(screen.isFinishing());
        assertTrue(myManager.verifyPassword("1234"));
        // salted: the same password set again is stored differently, and still checks
        String stored = storedHash();
        myManager.setPassword("1234");
        assertNotEquals(stored, storedHash());
        assertTrue(myManager.verifyPassword("1234"));
        assertFalse(myManager.verifyPassword("12345"));
        assertEquals("the cat's name", myManager.getReminderPhrase());
        assertTrue(myManager.isProtected(ProtectionModule.Antivirus));
        assertFalse(myManager.isProtected(ProtectionModule.Antispam));
    }

    @Test
    public void settingsRefuseAMissingOrUnconfirmedPassword()
    {
        PasswordTabActivity screen = Robolectric.buildActivity(PasswordTabActivity.class).setup().get();
        screen.checkBoxAntivirus.setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.Password_Menu_Done);
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.Password_EmptyPassword_Dialog_Title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        screen.editTextPassword.setText("1234");
        screen.editTextPasswordCheck.setText("4321");
        shadowOf(screen).clickMenuItem(R.id.Password_Menu_Done);
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.Password_NotMatchPassword_Dialog_Title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(myManager.hasPassword());

        // spaces alone are no password either
        screen.editTextPassword.setText("  ");
        screen.editTextPasswordCheck.setText("  ");
        shadowOf(screen).clickMenuItem(R.id.Password_Menu_Done);
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.Password_EmptyPassword_Dialog_Title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(myManager.isProtected(ProtectionModule.Antivirus));
    }

    /**
     * What customer care answers to the unlock code the user reads out: the check code of the
     * engine stand-in (stubs/ems/ems.c, ScanCheckSupportData) for that code.
     */
    /** The hash as the manager stores it. */
    private String storedHash() throws Exception
    {
        java.lang.reflect.Field field = PasswordManager.class.getDeclaredField("myData");
        field.setAccessible(true);
        Object data = field.get(myManager);
        java.lang.reflect.Method getter = data.getClass().getMethod("getPrimaryPassword");
        getter.setAccessible(true);
        return (String) getter.invoke(data);
    }

    private static String supportCheckCode(String unlockCode)
    {
        int h = 0x811c9dc5 ^ Native.ICODER_VALUE;
        for (byte b : unlockCode.getBytes())
            h = (h ^ (b & 0xff)) * 16777619;
        int v0 = h, v1 = ~h, sum = 0;
        int[] k = { 0x45736574, 0x53746e64, 0x2d496e45, 0x6d734b79 };
        for (int i = 0; i < 32; i++)
        {
            v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
            sum += 0x9E3779B9;
            v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
        }
        return String.format("%08d", (v0 & 0xffffffffL) % 100000000L);
    }

    @Test
    public void theCheckCodeFromCustomerCareResetsThePassword()
    {
        myManager.setPassword("1234");
        myManager.setProtected(ProtectionModule.Antivirus, true);
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordGuardDialog guard = new PasswordGuardDialog(menu, AntivirusActivity.class, ProtectionModule.Antivirus);
        guard.show();

        EditText password = (EditText) guard.findViewById(R.id.editTextPassword);
        password.setText("00000000");
        guard.findViewById(R.id.unlockButton).performClick();
        assertTrue(myManager.hasPassword());

        password.setText(supportCheckCode(Tools.getUnlockCode(menu)));
        guard.findViewById(R.id.unlockButton).performClick();
        assertFalse(myManager.hasPassword());
        assertFalse(guard.isShowing());
        Intent main = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("RECHECK_ACTIVATION", main.getAction());
    }

    @Test
    public void guardAsksForThePasswordAndShowsTheReminderAfterThreeWrongTries()
    {
        myManager.setPassword("1234");
        myManager.setReminderPhrase("the cat's name");
        myManager.setProtected(ProtectionModule.Antivirus, true);
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();

        // an unprotected module opens at once
        new PasswordGuardDialog(menu, AntispamActivity.class, ProtectionModule.Antispam).show();
        assertEquals(AntispamActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        PasswordGuardDialog guard = new PasswordGuardDialog(menu, AntivirusActivity.class, ProtectionModule.Antivirus);
        guard.show();
        assertTrue(guard.isShowing());
        EditText password = (EditText) guard.findViewById(R.id.editTextPassword);
        TextView reminder = (TextView) guard.findViewById(R.id.textViewReminderPhrase);
        for (int i = 0; i < 3; i++)
        {
            password.setText("wrong");
            guard.findViewById(R.id.unlockButton).performClick();
        }
        assertTrue(guard.isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(View.VISIBLE, reminder.getVisibility());
        assertEquals("the cat's name", reminder.getText().toString());

        // the fourth wrong try also tells how to reset the password
        password.setText("wrong");
        guard.findViewById(R.id.unlockButton).performClick();
        assertEquals(View.VISIBLE, guard.findViewById(R.id.textViewResetPassText).getVisibility());

        password.setText("1234");
        guard.findViewById(R.id.unlockButton).performClick();
        assertFalse(guard.isShowing());
        assertEquals(AntivirusActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
