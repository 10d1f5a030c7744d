package com.quanorix.emsw.antivirus;

import static com.quanorix.emsw.antivirus.AvTestSupport.nextStarted;
import static com.quanorix.emsw.antivirus.AvTestSupport.plant;
import static com.quanorix.emsw.antivirus.AvTestSupport.settings;
import static com.quanorix.emsw.antivirus.AvTestSupport.startEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.gui.RightCheckBox;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        AvTestSupport.stopEngine();
    }

    /** Infected files the engine's folder walk finds in dir. */
    private static int walk(File dir) throws InterruptedException {
        Native.Scan("", 0);
        Native.Scan(dir.getPath(), 1);
        while (!"".equals(Native.ScanGetActualScanningPathFile())) {
            if (Native.OdScanThreatFound() == 1) {
                Native.OdScanContinue();
            }
            Thread.sleep(20);
        }
        return Native.ScanGetInfected();
    }

    @Test
    public void doneSavesTheSettingsAndHandsTheExtensionMaskToTheEngine() throws Exception {
        startEngine();
        File dir = tmp.newFolder("walk");
        plant(dir, "readme.txt");
        plant(dir, "classes.dex");
        // default mask 7: dex, so and archives only
        assertEquals(1, walk(dir));

        SettingsTabActivity screen = Robolectric.buildActivity(SettingsTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsTabActivity.class).putExtra("TAB_INDEX", 1))
                .setup().get();
        assertEquals(1, screen.getTabHost().getCurrentTab());
        ((RightCheckBox) screen.findViewById(R.id.checkBoxExtensionOthers)).setChecked(true);
        ((RightCheckBox) screen.findViewById(R.id.checkBoxOdHeuristics)).setChecked(false);
        shadowOf(screen).clickMenuItem(R.id.Antivirus_Menu_Settings_Done);

        assertTrue(screen.isFinishing());
        assertEquals(15, settings().getInt("AntivirusOdExtensions", 0));
        assertFalse(settings().getBoolean("AntivirusOdHeuristics", true));
        assertEquals(2, walk(dir));
    }

    @Test
    public void cancelDropsTheChangesAndReturnsToTheMenu() {
        SettingsTabActivity screen = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
        ((RightCheckBox) screen.findViewById(R.id.checkBoxEnableOnAccess)).setChecked(false);
        shadowOf(screen).clickMenuItem(R.id.Antivirus_Menu_Settings_Cancel);
        assertTrue(settings().getBoolean("AntivirusOaEnable", true));
        assertEquals(AntivirusActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
