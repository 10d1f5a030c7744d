package com.quanorix.emsw.antivirus;

import static com.quanorix.emsw.antivirus.AvTestSupport.EICAR_NAME;
import static com.quanorix.emsw.antivirus.AvTestSupport.nextStarted;
import static com.quanorix.emsw.antivirus.AvTestSupport.plant;
import static com.quanorix.emsw.antivirus.AvTestSupport.startEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiThreat;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.Native;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogsAndQuarantineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        AvTestSupport.stopEngine();
    }

    private static void addThreat(String path, int action) {
        LogApiThreat threat = new LogApiThreat();
        threat.strPathFileName = path;
        threat.strVirusName = EICAR_NAME;
        threat.iAction = action;
        Native.LogThreatAdd(threat);
    }

    /** Clicks a button of the newest dialog. */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void logScreenListsScanLogsAndThreatsNewestFirstAndOpensADetail() {
        startEngine();
        LogConstants.prepareScanLog();
        LogConstants.finishScanLog(LogConstants.levelTrace, LogConstants.statusOk, 0, 0, 0, 0, "");
        addThreat("/sdcard/Download/first.apk", LogApiThreat.ACTION_IGNORED);
        addThreat("/sdcard/Download/second.apk", LogApiThreat.ACTION_QUARANTINED);

        ScanLogsActivity logs = Robolectric.buildActivity(ScanLogsActivity.class).setup().get();
        String newestLog = "scan_" + Native.LogGetLastIdx(LogConstants.logCategoryFile) + ".log";
        assertEquals(1, logs.myLogItemAdapter.getCount());
        assertEquals(newestLog, ((ScanLogEntry) logs.myLogItemAdapter.getItem(0)).name);
        assertEquals(2, logs.myOaLogItemAdapter.getCount());
        assertEquals("/sdcard/Download/second.apk", ((LogApiThreat) logs.myOaLogItemAdapter.getItem(0)).strPathFileName);
        assertEquals("/sdcard/Download/first.apk", ((LogApiThreat) logs.myOaLogItemAdapter.getItem(1)).strPathFileName);

        shadowOf(logs.myScanLogsListView).performItemClick(0);
        Intent intent = nextStarted();
        assertEquals(newestLog, intent.getStringExtra("SCANLOG_FILE"));
        LogDetailActivity detail = Robolectric.buildActivity(LogDetailActivity.class, intent).setup().get();
        assertEquals(newestLog + " " + detail.getString(R.string.Antivirus_Logs_Title_Header),
                ((TextView) detail.findViewById(R.id.textViewLogHeader)).getText().toString());
        // no threats: the infected list and its row stay hidden
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.tableRowShowHide).getVisibility());
    }

    @Test
    public void quarantineRestoresDeletesOneAndDeletesAllEachAfterConfirmation() throws Exception {
        startEngine();
        File[] files = new File[3];
        for (int i = 0; i < files.length; i++) {
            files[i] = plant(tmp.getRoot(), "q" + i + ".txt");
            assertTrue(Native.ScanQuarantineInsert(files[i].getPath(), 1) != 0);
            assertFalse(files[i].exists());
        }
        QuarantineActivity quarantine = Robolectric.buildActivity(QuarantineActivity.class).setup().get();
        assertEquals(3, quarantine.myLogItemAdapter.getCount());
        String shown = ((Native.QData) quarantine.myLogItemAdapter.getItem(0)).strPathFileName;

        // restore: chooser, then No keeps it, then Yes restores it
        shadowOf(quarantine.myQuarantineListView).performItemClick(0);
        click(R.id.editReceipentButton);
        click(R.id.buttonNegative);
        assertEquals(3, quarantine.myLogItemAdapter.getCount());
        shadowOf(quarantine.myQuarantineListView).performItemClick(0);
        click(R.id.editReceipentButton);
        click(R.id.buttonPositive);
        assertEquals(2, quarantine.myLogItemAdapter.getCount());
        assertTrue(new File(shown).exists());

        // delete one
        shown = ((Native.QData) quarantine.myLogItemAdapter.getItem(0)).strPathFileName;
        shadowOf(quarantine.myQuarantineListView).performItemClick(0);
        click(R.id.deleteReceipentButton);
        click(R.id.buttonPositive);
        assertEquals(1, quarantine.myLogItemAdapter.getCount());
        assertFalse(new File(shown).exists());

        // delete all from the menu
        shadowOf(quarantine).clickMenuItem(R.id.Antivirus_Quarantine_DeleteAll);
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(R.id.buttonPositive);
        assertFalse(confirm.isShowing());
        assertEquals(0, quarantine.myLogItemAdapter.getCount());
        Native.ScanQuarantineGetInfo(0, null);
        assertEquals(0, Native.ScanQuarantineGetInfo(1, new Native.QData()));
        Native.ScanQuarantineGetInfo(2, null);
    }
}
