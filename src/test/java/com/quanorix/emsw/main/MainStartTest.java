package com.quanorix.emsw.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.command.CommandWorker;
import com.quanorix.emsw.securityaudit.receiver.BateryInfoReceiver;
import com.quanorix.emsw.securityaudit.receiver.USBInfoReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start as Android runs it: EmsApplication, then the launcher MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest
{
    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity start()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static AlertDialog eula()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits until the worker ran the posted start-up commands and their results were delivered. */
    static void waitForWorker(MainActivity activity) throws InterruptedException
    {
        CommandWorker worker = (CommandWorker) ((EmsApplication) activity.getApplication()).getCommandRunner();
        long end = System.currentTimeMillis() + 20000;
        do
        {
            Thread.sleep(50);
            idle();
        }
        while (!worker.isReady() && System.currentTimeMillis() < end);
        Thread.sleep(100);
        idle();
    }

    static List<Class> registeredReceivers()
    {
        List<Class> result = new ArrayList<Class>();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            result.add(w.getBroadcastReceiver().getClass());
        return result;
    }

    @Test
    public void firstStartShowsTheEulaAndStartsNothing()
    {
        MainActivity activity = start();

        AlertDialog dialog = eula();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.eulaName), shadowOf(dialog).getTitle());
        WebView page = (WebView) dialog.findViewById(R.id.webViewHelp);
        assertEquals("file:///android_asset/default/eula.htm", shadowOf(page).getLastLoadedUrl());
        assertTrue(activity.mySettings.getBoolean("MAIN_KEY_SHOW_EULA", true));
        assertFalse(registeredReceivers().contains(BateryInfoReceiver.class));
    }

    @Test
    public void acceptingTheEulaRunsTheStartCommandsAndShowsTheMenu() throws Exception
    {
        Native.isInitialized = false;
        MainActivity activity = start();

        eula().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForWorker(activity);

        assertFalse(eula().isShowing());
        assertFalse(activity.mySettings.getBoolean("MAIN_KEY_SHOW_EULA", true));
        // command 1: the engine is set up through the stand-in
        assertTrue(Native.isInitialized);
        // command 2 stops at the licence check: no protection service is started
        assertNull(shadowOf((Application) activity.getApplication()).getNextStartedService());
        assertTrue(registeredReceivers().contains(BateryInfoReceiver.class));
        assertTrue(registeredReceivers().contains(USBInfoReceiver.class));

        MenuItemAdapter menu = activity.myItemsAdapter;
        assertEquals(HeaderType.NotActivatedHeader, ((MenuItem) menu.getItem(0)).getType());
        assertEquals(activity.getString(R.string.MenuItem_Antivirus_Header), ((MenuItem) menu.getItem(1)).getTitle());
        assertEquals(activity.getString(R.string.UninstalWizard_Title), ((MenuItem) menu.getItem(menu.getCount() - 1)).getTitle());

        // the status thread sets the ongoing notification
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(26985));
    }

    @Test
    public void laterStartsWaitForTheStartCommandsWithoutTheEula() throws Exception
    {
        // the EULA was accepted on an earlier start: the application starts the worker itself
        EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
        app.getSettings().putBoolean("MAIN_KEY_SHOW_EULA", false);
        app.performInit();

        MainActivity activity = start();
        waitForWorker(activity);

        // no EULA; a progress dialog, if the commands were still running, is closed
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(activity.myProgressDialog == null || !activity.myProgressDialog.isShowing());
        assertEquals(HeaderType.NotActivatedHeader, ((MenuItem) activity.myItemsAdapter.getItem(0)).getType());
        assertTrue(Native.isInitialized);
    }

    @Test
    public void anEngineThatCannotStartIsReported() throws Exception
    {
        // a signature database that claims the shipped version but is damaged
        Application app = RuntimeEnvironment.getApplication();
        byte[] header = new byte[10];
        InputStream shipped = app.getResources().openRawResource(R.raw.esetav_ad);
        shipped.read(header);
        shipped.close();
        FileOutputStream damaged = new FileOutputStream(new File(app.getFilesDir(), "esetav_ad.smp"));
        damaged.write(header);
        damaged.write("damaged".getBytes());
        damaged.close();

        MainActivity activity = start();
        eula().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForWorker(activity);

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.MainActivity_InitErrorTitle), shadowOf(error).getTitle());
    }

    @Test
    public void decliningTheEulaClosesTheScreen()
    {
        MainActivity activity = start();

        eula().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertTrue(activity.mySettings.getBoolean("MAIN_KEY_SHOW_EULA", true));
    }
}
