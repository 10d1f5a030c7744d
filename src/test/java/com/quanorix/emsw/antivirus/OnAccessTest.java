package com.quanorix.emsw.antivirus;

import static com.quanorix.emsw.antivirus.AvTestSupport.EICAR_NAME;
import static com.quanorix.emsw.antivirus.AvTestSupport.app;
import static com.quanorix.emsw.antivirus.AvTestSupport.newestThreat;
import static com.quanorix.emsw.antivirus.AvTestSupport.nextStarted;
import static com.quanorix.emsw.antivirus.AvTestSupport.plant;
import static com.quanorix.emsw.antivirus.AvTestSupport.settings;
import static com.quanorix.emsw.antivirus.AvTestSupport.startEngine;
import static com.quanorix.emsw.antivirus.AvTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiThreat;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.gui.RightSpinner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OnAccessTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        AvTestSupport.stopEngine();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadScanRunsOnlyBehindTheLicenceAndThenTakesTheDefaultAction() throws Exception {
        startEngine();
        File downloads = tmp.newFolder("Download");
        File file = plant(downloads, "game.apk");
        OnAccessFileObserver observer = new OnAccessFileObserver(downloads.getPath(), app());

        // the licence stand-in refuses: a finished download is left alone
        observer.onEvent(FileObserver.CLOSE_WRITE, file.getName());
        assertTrue(file.exists());
        assertNull(newestThreat());

        // behind the check: with the dialog off the default action (1 = delete) is taken and logged
        settings().putBoolean("AntivirusOaShowAlertDialog", false);
        settings().putInt("AntivirusOaDefaultAction", 1);
        observer.scanFile(file.getPath());
        assertFalse(file.exists());
        LogApiThreat logged = newestThreat();
        assertEquals(file.getPath(), logged.strPathFileName);
        assertEquals(EICAR_NAME, logged.strVirusName);
        assertEquals(LogApiThreat.ACTION_ERASED, logged.iAction);
    }

    @Test
    public void threatDialogHandlesQueuedDownloadsOneAfterAnother() throws Exception {
        startEngine();
        File downloads = tmp.newFolder("Download");
        File first = plant(downloads, "first.apk");
        File second = plant(downloads, "second.apk");
        OnAccessFileObserver observer = new OnAccessFileObserver(downloads.getPath(), app());
        observer.scanFile(first.getPath());
        Intent intent = nextStarted();
        assertEquals(OnAccessDlgActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(EICAR_NAME, intent.getStringExtra("FOUND_THREAD_NAME"));

        ActivityController<OnAccessDlgActivity> controller = Robolectric.buildActivity(OnAccessDlgActivity.class, intent).setup();
        observer.scanFile(second.getPath());
        Intent again = nextStarted();
        controller.newIntent(again);
        controller.newIntent(again);
        assertEquals(2, OnAccessDlgActivity.vThreats.size());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(first.getPath(), text(dialog, R.id.TextInfectedFileValue));
        ((RightSpinner) dialog.findViewById(R.id.spinnerDefaultAction)).setSelection(2);
        dialog.findViewById(R.id.ButtonAntivirusThreatDone).performClick();
        assertFalse(first.exists());
        assertEquals(LogApiThreat.ACTION_QUARANTINED, newestThreat().iAction);

        assertEquals(second.getPath(), text(dialog, R.id.TextInfectedFileValue));
        dialog.findViewById(R.id.ButtonAntivirusThreatCancel).performClick();
        assertTrue(second.exists());
        assertEquals(second.getPath(), newestThreat().strPathFileName);
        assertEquals(LogApiThreat.ACTION_IGNORED, newestThreat().iAction);
        assertTrue(controller.get().isFinishing());
        assertEquals(0, OnAccessDlgActivity.vThreats.size());
    }

    @Test
    public void newlyInstalledInfectedAppOpensTheRemoveDialog() throws Exception {
        startEngine();
        File apk = plant(tmp.newFolder("app"), "base.apk");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.dropper";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app().getPackageManager()).installPackage(info);

        // the manifest declares the receiver (Robolectric drops its data schemes, so it is called directly)
        assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED)));
        new ScanOnAccess().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.dropper")));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DlgApkInfected && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(EICAR_NAME, text(dialog, R.id.textThreatValue));
        dialog.findViewById(R.id.ButtonAntivirusThreatDone).performClick();

        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.dropper", uninstall.getDataString());
        assertEquals("com.example.dropper", newestThreat().strPathFileName);
        assertEquals(LogApiThreat.ACTION_ERASED, newestThreat().iAction);
    }

    @Test
    public void mountedCardIsScannedAndEjectStopsScanning() throws Exception {
        startEngine();
        settings().putBoolean("AntivirusOaSDCardScan", true);
        settings().putBoolean("AntivirusOaShowAlertDialog", false);
        File card = Environment.getExternalStorageDirectory();
        File infected = plant(new File(card, "DCIM"), "photo.jpg");

        new ScanOnAccess().onReceive(app(), new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        assertTrue(ScanOnAccess.bSdCardThreadRunning);
        waitFor(() -> !ScanOnAccess.bSdCardThreadRunning);
        // default action 2: quarantined and logged
        assertFalse(infected.exists());
        assertEquals(infected.getPath(), newestThreat().strPathFileName);
        assertEquals(LogApiThreat.ACTION_QUARANTINED, newestThreat().iAction);

        // a running device scan paused on a threat is aborted, and on-access scanning is off
        File dir = tmp.newFolder("walk");
        plant(dir, "a.zip");
        Native.Scan("", 0);
        Native.Scan(dir.getPath(), 1);
        waitFor(() -> Native.OdScanThreatFound() == 1);
        new ScanOnAccess().onReceive(app(), new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(card)));
        waitFor(() -> Native.ScanIsScanning() == 0);
        assertTrue(ScanOnAccess.bUnmounted);
        assertEquals("", Native.OaScanFile(plant(card, "later.apk").getPath(), 1));
    }
}
