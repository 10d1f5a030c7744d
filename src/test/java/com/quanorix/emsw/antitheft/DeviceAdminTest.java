package com.quanorix.emsw.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.AntitheftTestSupport;
import com.quanorix.emsw.antitheft.commands.PhoneLocker;
import com.quanorix.emsw.antitheft.receiver.AdminReceiver;
import com.quanorix.emsw.password.PasswordTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Device administration: turning it on, and the lock when it is turned off. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {
    private EmsApplication app;

    @Before
    public void setUp() throws Exception {
        AntitheftTestSupport.reset();
        app = (EmsApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void withoutPasswordThePasswordScreenComesFirst() {
        AddDeviceAdminActivity screen = Robolectric.buildActivity(AddDeviceAdminActivity.class).setup().get();
        screen.myActionButton.performClick();

        assertEquals(PasswordTabActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withPasswordTheSystemIsAskedToMakeTheAppAnAdmin() throws Exception {
        AntitheftTestSupport.setPassword(app, "secret");
        AddDeviceAdminActivity screen = Robolectric.buildActivity(AddDeviceAdminActivity.class).setup().get();
        screen.myActionButton.performClick();

        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(new ComponentName(app, AdminReceiver.class),
                request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void adminOffWithoutActiveLicenceDoesNotLock() throws Exception {
        AntitheftTestSupport.setPassword(app, "secret");
        new AdminReceiver().onDisabled(app, new Intent(android.app.admin.DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void adminOffLockShowsItsWarning() throws Exception {
        // the part the licence check guards in AdminReceiver.onDisabled
        AntitheftTestSupport.setPassword(app, "secret");
        new PhoneLocker(app, null).lockDevice(false, 4);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        assertEquals(app.getString(R.string.PasswordGuard_Dialog_Message_RmAdmin),
                ((TextView) lock.myDialog.findViewById(R.id.textInfo)).getText().toString());
        ((android.widget.EditText) lock.myDialog.findViewById(R.id.editTextUnlockPassword)).setText("secret");
        lock.myDialog.findViewById(R.id.unlockButton).performClick();
    }
}
