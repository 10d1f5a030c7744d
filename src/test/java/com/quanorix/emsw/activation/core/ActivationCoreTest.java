package com.quanorix.emsw.activation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.ActivationAction;
import com.quanorix.emsw.activation.web.WebActivationActivity;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.command.task.ActivationResyncCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.licence.LicenceServer;

/**
 * The licence state machine, the reminder rule and the reply-code messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationCoreTest {

    private EmsApplication app;
    private PreferenceStore settings;

    @Before
    public void setUp() {
        app = (EmsApplication) RuntimeEnvironment.getApplication();
        settings = app.getSettings();
        Native.isInitialized = false;
    }

    @Test
    public void stateFollowsLicenceFileAndEngine() {
        assertEquals(LicenseState.NotActivated, new ActivationChecker(app).getState());
        assertFalse(app.isLicenseActive());

        // a refused server reply stored as the licence: the engine's check refuses it too
        assertTrue(new ActivationState("REFUSED".getBytes()).saveToFile(app));
        assertEquals(LicenseState.NotActivated, new ActivationChecker(app).getState());
        Native.isInitialized = true;
        assertEquals(LicenseState.Expired, new ActivationChecker(app).getState());
        assertFalse(app.isTrialLicense());

        // the overview offers what an expired licence allows
        settings.putBoolean("MAIN_KEY_SHOW_EULA", false);
        WebActivationActivity screen = Robolectric.buildActivity(WebActivationActivity.class).setup().get();
        assertEquals(app.getString(R.string.ActivationHeaderLicenseExpired),
                ((TextView) screen.findViewById(R.id.activation_Date)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.listViewItemsToFix);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.ActivationTypeActivity_Registration),
                ((ActivationAction) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void resyncCommandIsRefusedAndLeavesStateAsItIs() throws Exception {
        LicenceServer.start();
        LicenceServer.licenceRequests.clear();
        ActivationResyncCommand command = new ActivationResyncCommand(app, 0);
        assertEquals(8, command.getType());
        command.execute();
        // the web edition resyncs with type 7
        String request = LicenceServer.licenceRequests.get(0);
        assertTrue(request.contains("<ACTIVATION_SOURCE TYPE=\"ANDROID\" ACTION=\"RESYNC\">"));
        int result = (Integer) command.getResult();
        assertTrue(result != 0 && result != -1 && result != -57005);
        assertFalse(settings.getBoolean("DEXTER_LICENSE_RESYNC", true));
        assertFalse(ActivationState.licenseExists(app));
        assertEquals(LicenseState.NotActivated, app.getState());
    }

    /** Picks a choice in the remind-later dialog the way a tap on its row does. */
    private static void choose(ActivationReminder reminder, int position) {
        reminder.showDialog();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemsCollection);
        View row = items.getAdapter().getView(position, null, items);
        row.findViewById(R.id.tableLayoutDialogItem).performClick();
    }

    @Test
    public void reminderFollowsTheStoredChoice() {
        assertTrue(new ActivationReminder(app).shouldRemind());

        settings.putBoolean("MAIN_KEY_SHOW_EULA", false);
        WebActivationActivity screen = Robolectric.buildActivity(WebActivationActivity.class).setup().get();
        ActivationReminder reminder = new ActivationReminder(app, screen, screen);
        choose(reminder, 1);
        assertTrue(screen.isFinishing());
        assertEquals("Period12hours", settings.getStringOr("REMINDER_PERIOD", ""));
        assertFalse(reminder.shouldRemind());

        long now = System.currentTimeMillis() / 1000;
        settings.setString("REMINDER_START_TIME", String.valueOf(now - 12 * 3600));
        assertTrue(reminder.shouldRemind());
        settings.setString("REMINDER_PERIOD", "Period1day");
        assertFalse(reminder.shouldRemind());
        settings.setString("REMINDER_START_TIME", String.valueOf(now - 24 * 3600));
        assertTrue(reminder.shouldRemind());

        choose(reminder, 2);
        assertEquals("Never", settings.getStringOr("REMINDER_PERIOD", ""));
        assertFalse(reminder.shouldRemind());
    }

    @Test
    public void replyCodesMapToMessages() {
        int[][] table = {
                { 500, R.string.ActivationErrorOther_00 }, { 501, R.string.ActivationError_09 },
                { 503, R.string.ActivationErrorOther_03 }, { 504, R.string.ActivationErrorOther_04 },
                { 505, R.string.ActivationErrorOther_05 }, { 1, R.string.ActivationError_00 },
                { 78, R.string.ActivationError_00 }, { 29, R.string.ActivationError_01 },
                { 14, R.string.ActivationError_02 }, { 84, R.string.ActivationError_03 },
                { 24, R.string.ActivationError_04 }, { 27, R.string.ActivationError_05 },
                { 28, R.string.ActivationError_06 }, { 97, R.string.ActivationError_07 },
                { 113, R.string.ActivationError_08 }, { 16, R.string.ActivationError_10 },
                { 10, R.string.ActivationError_11 }, { 59, R.string.ActivationError_12 },
                { 108, R.string.ActivationError_13 }, { 110, R.string.ActivationError_14 },
                { 126, R.string.ActivationError_15 }, { 130, R.string.ActivationError_16 },
                { 20, R.string.ActivationError_17 }, { 107, R.string.ActivationError_18 },
                { 42, R.string.ActivationError_09 },
                // only the last three digits count
                { 20024, R.string.ActivationError_04 } };
        for (int[] row : table) {
            assertEquals("code " + row[0], app.getString(row[1]), ActivationException.getErrorMessage(app, row[0]));
        }
        assertTrue(ActivationException.isOtherError(503));
        assertFalse(ActivationException.isOtherError(24));
    }
}
