package com.quanorix.emsw.antivirus;

import static com.quanorix.emsw.antivirus.AvTestSupport.EICAR_NAME;
import static com.quanorix.emsw.antivirus.AvTestSupport.nextStarted;
import static com.quanorix.emsw.antivirus.AvTestSupport.plant;
import static com.quanorix.emsw.antivirus.AvTestSupport.settings;
import static com.quanorix.emsw.antivirus.AvTestSupport.startEngine;
import static com.quanorix.emsw.antivirus.AvTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.gui.RightSpinner;
import com.quanorix.emsw.main.HelpActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OnDemandScanTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        AvTestSupport.stopEngine();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts OdScanActivity with the intent and waits until its scan thread has finished it. */
    private static OdScanActivity scan(Intent intent) throws Exception {
        OdScanActivity activity = Robolectric.buildActivity(OdScanActivity.class, intent).setup().get();
        waitFor(activity::isFinishing);
        return activity;
    }

    /** Answers the threat dialog of a running scan with the spinner position. */
    private static void answer(OdScanActivity activity, String path, int action) throws Exception {
        waitFor(() -> activity.dlgVirusFound.isShowing()
                && path.equals(text(activity.dlgVirusFound.getWindow().getDecorView(), R.id.TextInfectedFileValue)));
        assertEquals(EICAR_NAME, text(activity.dlgVirusFound.getWindow().getDecorView(), R.id.textThreatValue));
        ((RightSpinner) activity.dlgVirusFound.findViewById(R.id.spinnerDefaultAction)).setSelection(action);
        activity.dlgVirusFound.findViewById(R.id.ButtonAntivirusThreatDone).performClick();
    }

    @Test
    public void menuRowsOpenEachScreenAndHelp() {
        AntivirusActivity menu = Robolectric.buildActivity(AntivirusActivity.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.menuListView);
        Class<?>[] screens = {OdScanActivity.class, ScanFolderActivity.class, ScanLogsActivity.class,
                QuarantineActivity.class, SettingsTabActivity.class, HelpActivity.class};
        assertEquals(screens.length, list.getAdapter().getCount());
        Intent started = null;
        for (int i = 0; i < screens.length; i++) {
            shadowOf(list).performItemClick(i);
            started = nextStarted();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        assertEquals(1, started.getIntExtra("HELP_FILE_NAME", 0));
    }

    @Test
    public void deviceScanOffersToRemoveAnInfectedAppThenWalksStorageUntilCancelled() throws Exception {
        startEngine();
        File apk = plant(tmp.newFolder("app"), "base.apk");
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = "com.example.infected";
        app.sourceDir = apk.getPath();
        PackageInfo info = new PackageInfo();
        info.packageName = app.packageName;
        info.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.packageName;
        launcher.activityInfo.name = "com.example.infected.Main";
        launcher.activityInfo.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);

        OdScanActivity activity = Robolectric.buildActivity(OdScanActivity.class).setup().get();
        waitFor(() -> activity.dlgApkInfected.isShowing());
        assertEquals(EICAR_NAME, text(activity.dlgApkInfected.getWindow().getDecorView(), R.id.textThreatValue));
        activity.dlgApkInfected.findViewById(R.id.ButtonAntivirusThreatDone).performClick();
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.infected", uninstall.getDataString());

        // the storage walk of "/" follows; the progress dialog's Cancel stops it
        waitFor(() -> Native.ScanIsScanning() != 0);
        activity.dlgScan.findViewById(R.id.ScanDlgCancel).performClick();
        waitFor(activity::isFinishing);

        Intent log = nextStarted();
        assertEquals(LogDetailActivity.class.getName(), log.getComponent().getClassName());
        assertEquals("", log.getStringExtra("SCANLOG_FILE"));
        LogDetailActivity detail = Robolectric.buildActivity(LogDetailActivity.class, log).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.textViewLogUserAction).getVisibility());
        assertEquals(detail.getString(R.string.Antivirus_STR_SCAN_STOPPED_BY_USER), text(root, R.id.textViewLogUserAction));
        assertEquals("1", text(root, R.id.textViewLogDeleted));
        assertTrue(Integer.parseInt(text(root, R.id.textViewLogInfected)) >= 1);
    }

    @Test
    public void folderScanAsksForEachThreatAndShowsTheLogWithItsInfectedList() throws Exception {
        startEngine();
        File root = tmp.newFolder("pick");
        File one = plant(root, "one.txt");
        File two = plant(new File(root, "sub"), "two.zip");

        ScanFolderActivity folders = Robolectric.buildActivity(ScanFolderActivity.class).setup().get();
        folders.ChangeDirectory(root);
        assertEquals(root.getCanonicalPath(), ((TextView) folders.findViewById(R.id.actualPathTextView)).getText().toString());
        ListView list = folders.myDirectoryListView;
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewById(R.id.listViewItemSelected).performClick();
        }
        shadowOf(folders).clickMenuItem(R.id.Antivirus_Menu_FolderScan_Scan);
        Intent intent = nextStarted();
        assertArrayEquals(new String[] {"d;" + two.getParent(), "f;" + one.getPath()},
                intent.getStringArrayExtra(OdScanActivity.PATH_ARRAY));

        OdScanActivity activity = Robolectric.buildActivity(OdScanActivity.class, intent).setup().get();
        answer(activity, one.getPath(), 2);
        answer(activity, two.getPath(), 1);
        waitFor(activity::isFinishing);
        assertFalse(one.exists());
        assertFalse(two.exists());

        LogDetailActivity detail = Robolectric.buildActivity(LogDetailActivity.class, nextStarted()).setup().get();
        View view = detail.getWindow().getDecorView();
        assertEquals(View.GONE, view.findViewById(R.id.textViewLogUserAction).getVisibility());
        assertEquals("2", text(view, R.id.textViewLogInfected));
        assertEquals("1", text(view, R.id.textViewLogDeleted));
        assertEquals("1", text(view, R.id.textViewLogQuarantined));
        assertEquals("2", text(view, R.id.textViewLogScanCount));
        assertEquals("00:00:01", text(view, R.id.textViewLogScanTime));
        View list2 = view.findViewById(R.id.textViewInfectedList);
        assertEquals(one.getPath() + "\n" + two.getPath() + "\n", text(view, R.id.textViewInfectedList));
        assertEquals(View.GONE, list2.getVisibility());
        view.findViewById(R.id.tableRowShowHide).performClick();
        assertEquals(View.VISIBLE, list2.getVisibility());
        assertEquals(detail.getString(R.string.Antivirus_Logs_Title_HideInfected), text(view, R.id.textViewShowHideState));
        view.findViewById(R.id.tableRowShowHide).performClick();
        assertEquals(View.GONE, list2.getVisibility());
    }

    @Test
    public void folderWithoutPermissionShowsItsDialog() throws Exception {
        ScanFolderActivity folders = Robolectric.buildActivity(ScanFolderActivity.class).setup().get();
        folders.ChangeDirectory(new File(tmp.getRoot().getPath()) {
            @Override
            public File[] listFiles() {
                throw new SecurityException("denied");
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(folders.getString(R.string.Antivirus_NoPermission_Dialog_Title), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutTheDialogEachThreatTakesTheDefaultAction() throws Exception {
        startEngine();
        settings().putBoolean("AntivirusOdShowAlertDialog", false);
        // 0 ignores, 1 deletes, 2 quarantines
        boolean[] kept = {true, false, false};
        int[] quarantined = {0, 0, 1};
        for (int action = 0; action < 3; action++) {
            settings().putInt("AntivirusOdDefaultAction", action);
            // a file name may hold the list's separator
            File file = plant(tmp.newFolder("default" + action), "x;y.txt");
            scan(new Intent(RuntimeEnvironment.getApplication(), OdScanActivity.class)
                    .putExtra(OdScanActivity.PATH_ARRAY, new String[] {"f;" + file.getPath()}));
            LogDetailActivity detail = Robolectric.buildActivity(LogDetailActivity.class, nextStarted()).setup().get();
            assertEquals(kept[action], file.exists());
            assertEquals("1", text(detail.getWindow().getDecorView(), R.id.textViewLogInfected));
            assertEquals(String.valueOf(quarantined[action]), text(detail.getWindow().getDecorView(), R.id.textViewLogQuarantined));
        }
    }

    @Test
    public void progressDialogShortensLongNamesAndAnyKeyCancels() {
        ScanDialog dialog = new ScanDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        String name = "/sdcard/some/deep/folder/with/a/long/file-name.apk";
        dialog.ActualyScannedFile(name);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("..." + name.substring(name.length() - 27), text(dialog.getWindow().getDecorView(), R.id.fileNameText));
        assertFalse(dialog.bCanceled);
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.bCanceled);
    }
}
