package com.quanorix.emsw.library.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.antitheft.services.AntitheftService;
import com.quanorix.emsw.library.SecurityStatusChecker;
import com.quanorix.emsw.library.command.CommandWorker;
import com.quanorix.emsw.main.MainIntentReceiver;
import com.quanorix.emsw.securityaudit.audit.Auditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

import stubs.versioncheck.VersionCheckServer;

/**
 * The periodic service: the hourly alarm wakes it, and each of its jobs runs when it is due.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodicServiceTest
{
    private static final Intent ALARM = new Intent("TRIGGER_WAKEFULL_SERVICE");

    @Test
    public void theAlarmStartsTheServiceUnderAWakeLock()
    {
        EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
        new MainIntentReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        new MainIntentReceiver().onReceive(app, ALARM);
        assertEquals(EmsPeriodicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        Robolectric.buildService(EmsPeriodicService.class, ALARM).create().get().onHandleIntent(ALARM);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void withoutALicenceTheServiceStopsTheProtection()
    {
        EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
        CommandWorker worker = (CommandWorker) app.getCommandRunner();
        worker.post(1);
        assertFalse(worker.isReady());

        EmsPeriodicService service = Robolectric.buildService(EmsPeriodicService.class, ALARM).create().get();
        service.doWork(ALARM);

        assertEquals(AntitheftService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(worker.isReady());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(app.getSettings().getLong("TIME_PERIOD_" + EmsApplication.class.getName(), -1) > 0);
    }

    @Test
    public void behindTheLicenceCheckTheVersionCheckAndAuditRunWhenDue() throws Exception
    {
        EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
        // the licence was checked a moment ago, so that check is not due
        app.getSettings().putLong("TIME_PERIOD_" + EmsApplication.class.getName(), System.currentTimeMillis());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        VersionCheckServer server = new VersionCheckServer(VersionCheckServer.RELEASES);
        server.start();
        try
        {
            Robolectric.buildService(EmsPeriodicService.class, ALARM).create().get().doWork(ALARM);
        }
        finally
        {
            server.stop();
        }

        assertEquals("2.1.0", app.getSettings().getStringOr("UPDATES_VERSION", ""));
        SecurityStatusChecker.getInstance(app).setSettings(app.getSettings());
        assertTrue((SecurityStatusChecker.getInstance(app).computeStatus() & 0x800) != 0);
        assertTrue(app.getSettings().getLong("TIME_PERIOD_" + Auditor.class.getName(), -1) > 0);
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
