package com.quanorix.emsw.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.AntitheftTestSupport;
import com.quanorix.emsw.antitheft.commands.PhoneLocker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock screen stays until the right password is typed; it offers an emergency call. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private EmsApplication app;

    @Before
    public void setUp() throws Exception {
        AntitheftTestSupport.reset();
        app = (EmsApplication) RuntimeEnvironment.getApplication();
        AntitheftTestSupport.setPassword(app, "secret");
    }

    private LockActivity lockFor(int lockId) {
        new PhoneLocker(app, null).lockDevice(false, lockId);
        Intent start = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LockActivity.class, start).setup().get();
    }

    private void unlockWith(LockingDialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.editTextUnlockPassword)).setText(password);
        dialog.findViewById(R.id.unlockButton).performClick();
    }

    @Test
    public void lockStaysUntilTheRightPasswordIsTyped() {
        app.getSettings().putInt("ANTITHEFT_ISLOCKED", 2);
        LockActivity lock = lockFor(2);
        LockingDialog dialog = lock.myDialog;
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.PasswordGuard_Dialog_Message_SimChanged),
                ((TextView) dialog.findViewById(R.id.textInfo)).getText().toString());

        unlockWith(dialog, "wrong");
        assertFalse(lock.isFinishing());
        assertTrue(dialog.getIsLocked());

        unlockWith(dialog, "secret");
        assertTrue(lock.isFinishing());
        assertFalse(dialog.getIsLocked());
        assertEquals(0, app.getSettings().getInt("ANTITHEFT_ISLOCKED", -1));
        assertTrue(new PhoneLocker(app, null).lockDevice(false, 1));
    }

    @Test
    public void wrongTriesShowHowToResetThePassword() {
        LockingDialog dialog = lockFor(3).myDialog;
        for (int i = 0; i < 3; i++) {
            unlockWith(dialog, "wrong");
        }
        TextView reset = (TextView) dialog.findViewById(R.id.textViewResetPassText);
        assertTrue(reset.getText().toString().contains("#RC# remote reset"));
        unlockWith(dialog, "secret");
    }

    @Test
    public void emergencyButtonOpensTheEmergencyDialer() throws Exception {
        LockingDialog dialog = lockFor(1).myDialog;
        dialog.findViewById(R.id.ButtonEmergency).performClick();
        dialog.emergencyThread.join(5000);

        assertEquals("com.android.phone.EmergencyDialer.DIAL", shadowOf(app).getNextStartedActivity().getAction());
        unlockWith(dialog, "secret");
    }
}
