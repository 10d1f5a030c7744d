package com.quanorix.emsw.securityaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.main.HelpActivity;
import com.quanorix.emsw.securityaudit.audit.AuditEntry;
import com.quanorix.emsw.securityaudit.audit.AuditItem;
import com.quanorix.emsw.securityaudit.audit.AuditLogIO;
import com.quanorix.emsw.securityaudit.audit.AuditSnapshot;
import com.quanorix.emsw.securityaudit.audit.Auditor;
import com.quanorix.emsw.securityaudit.audit.BatteryAudit;
import com.quanorix.emsw.securityaudit.audit.BluetoothAudit;
import com.quanorix.emsw.securityaudit.audit.DataRoamingAudit;
import com.quanorix.emsw.securityaudit.audit.DiskSpaceAudit;
import com.quanorix.emsw.securityaudit.audit.GpsAudit;
import com.quanorix.emsw.securityaudit.audit.GsmAudit;
import com.quanorix.emsw.securityaudit.audit.MemoryCardAudit;
import com.quanorix.emsw.securityaudit.audit.ResultLevel;
import com.quanorix.emsw.securityaudit.audit.SecurityAuditResult;
import com.quanorix.emsw.securityaudit.audit.UsbAudit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecurityAuditTest.ShadowMemoryActivityManager.class)
public class SecurityAuditTest {
	static final String APP_PACKAGE = "org.example.notes";

	EmsApplication myApp;
	PreferenceStore mySettings;

	@Before
	public void setUp() {
		myApp = (EmsApplication) RuntimeEnvironment.getApplication();
		mySettings = myApp.getSettings();
		// The disk-space item measures what StatFs reports: give it the host's own figures.
		registerHostStats(Environment.getDataDirectory());
		registerHostStats(Environment.getExternalStorageDirectory());
		installLauncherApp();
		// Robolectric's adapter starts in no valid state; a phone's Bluetooth is off or on
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
	}

	// ---- jobs ----

	@Test
	public void menu_opensAuditSettingsLogsTaskManagerAndHelp() {
		SecurityAuditActivity menu = Robolectric.buildActivity(SecurityAuditActivity.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.menuListView);
		assertEquals(5, list.getAdapter().getCount());
		Class[] expected = {DoSecurityAuditActivity.class, SettingsTabActivity.class, AuditLogsActivity.class,
				TaskManagerTabActivity.class, HelpActivity.class};
		for (int i = 0; i < expected.length; i++) {
			list.performItemClick(null, i, i);
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(expected[i].getName(), started.getComponent().getClassName());
		}
		// help page of the security audit
		list.performItemClick(null, 4, 4);
		assertEquals(4, shadowOf(menu).getNextStartedActivity().getIntExtra("HELP_FILE_NAME", 0));
	}

	@Test
	public void onDemandAudit_runsTheNineItemsThroughTheWorker_logsIt_andDrillsDownAndBack() {
		startApp();
		int logsBefore = Native.LogGetCount(LogConstants.logCategoryScan);
		DoSecurityAuditActivity audit = runAudit();
		ListView list = (ListView) audit.findViewById(R.id.auditListView);
		assertEquals(9, list.getAdapter().getCount());
		String[] titles = new String[9];
		for (int i = 0; i < 9; i++) {
			titles[i] = ((AuditEntry) list.getAdapter().getItem(i)).getTitle();
		}
		assertEquals(Arrays.asList("Battery", "Bluetooth", "Data roaming", "Free space", "GPS", "Mobile network",
				"Installed applications", "Memory card", "USB"), Arrays.asList(titles));
		assertEquals(logsBefore + 1, Native.LogGetCount(LogConstants.logCategoryScan));

		// drill down into the disk-space item: card, phone storage, RAM and threshold
		list.performItemClick(null, 3, 3);
		assertFalse(audit.myResultAdapter.isShowingAll());
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Phone storage", ((AuditEntry) list.getAdapter().getItem(1)).getTitle());
		// back one level
		audit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(9, list.getAdapter().getCount());
		assertFalse(audit.isFinishing());
		audit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(audit.isFinishing());
	}

	@Test
	public void fixItem_switchesBluetoothOff() {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(true);
		shadowOf(bt).setState(BluetoothAdapter.STATE_ON);
		startApp();
		final DoSecurityAuditActivity audit = runAudit();
		final ListView list = (ListView) audit.findViewById(R.id.auditListView);
		assertEquals(ResultLevel.ERROR, ((AuditEntry) list.getAdapter().getItem(1)).getStatus());

		list.performItemClick(null, 1, 1);   // Bluetooth details
		list.performItemClick(null, 0, 0);   // status row: fix dialog
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.buttonPositive).performClick();

		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return audit.myResultAdapter.isShowingAll() && list.getAdapter().getCount() == 9
						&& ((AuditEntry) list.getAdapter().getItem(1)).getStatus() == ResultLevel.OK;
			}
		});
		assertFalse(bt.isEnabled());
	}

	@Test
	public void installedAppRow_offersUninstall() {
		startApp();
		DoSecurityAuditActivity audit = runAudit();
		ListView list = (ListView) audit.findViewById(R.id.auditListView);
		list.performItemClick(null, 6, 6);   // installed applications
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("Example Notes".equals(((AuditEntry) list.getAdapter().getItem(i)).getTitle())) row = i;
		}
		assertTrue(row >= 0);
		list.performItemClick(null, row, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();

		Intent delete = shadowOf(audit).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + APP_PACKAGE, delete.getDataString());
	}

	@Test
	public void settings_doneSavesBothTabs_cancelDropsChanges() {
		SettingsTabActivity settings = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
		assertNotNull(shadowOf(settings.getTabHost()).getSpecByTag("tab" + R.string.SecurityAudit_SettingsTab_Main));
		assertNotNull(shadowOf(settings.getTabHost()).getSpecByTag("tab" + R.string.SecurityAudit_SettingsTab_AuditItems));
		ListView items = (ListView) settings.findViewById(R.id.listViewAuditOptions);
		assertEquals(9, items.getAdapter().getCount());

		items.performItemClick(null, 1, 1);   // stop auditing Bluetooth
		settings.myDoPeriodicaly.setChecked(false);
		settings.myFixAutomatically.setChecked(true);
		settings.myBatteryTreshold.setSelection(5);
		settings.myMaxStoredLogs.setSelection(2);
		shadowOf(settings).clickMenuItem(R.id.SecurityAudit_Menu_Settings_Done);

		assertTrue(settings.isFinishing());
		assertEquals(511 & ~2, mySettings.getInt("SECAUDIT_MASK", 0));
		assertFalse(mySettings.getBoolean("SECAUDIT_PERIODICAL_CHECK", true));
		assertEquals(-999L, mySettings.getLong("SECAUDIT_PERIOD_VALUE", 0));
		assertTrue(mySettings.getBoolean("SECAUDIT_AUTOFIX", false));
		assertEquals(5, mySettings.getInt("SECAUDIT_BATTERY_TRESHOLD_INDEX", 0));
		assertEquals(2, mySettings.getInt("SECAUDIT_MAX_STOREDLOGS_INDEX", 0));

		// reopened: the stored values are shown; Cancel leaves them as they are
		SettingsTabActivity again = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
		assertFalse(((AuditItem) again.myAuditItemAdapter.getItem(1)).isEnabled());
		assertEquals(5, again.myBatteryTreshold.getSelectedItemPosition());
		((ListView) again.findViewById(R.id.listViewAuditOptions)).performItemClick(null, 0, 0);
		again.myBatteryTreshold.setSelection(0);
		shadowOf(again).clickMenuItem(R.id.SecurityAudit_Menu_Settings_Cancel);
		assertTrue(again.isFinishing());
		assertEquals(511 & ~2, mySettings.getInt("SECAUDIT_MASK", 0));
		assertEquals(5, mySettings.getInt("SECAUDIT_BATTERY_TRESHOLD_INDEX", 0));
	}

	@Test
	public void logs_listStoredAudits_andShowOneAgain() {
		startApp();
		sendBattery(64);
		Auditor auditor = new Auditor(myApp);
		auditor.initItems(mySettings, myApp);
		assertTrue(auditor.doAudit());
		new AuditLogIO(myApp).applyAudit(new AuditSnapshot(true, myApp).buildLogAudit(auditor.getLastResults()));

		final AuditLogsActivity logs = Robolectric.buildActivity(AuditLogsActivity.class).setup().get();
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !logs.myProgressDlg.isShowing();
			}
		});
		ListView list = (ListView) logs.findViewById(R.id.auditLogsListView);
		assertTrue(list.getAdapter().getCount() >= 1);

		list.performItemClick(null, 0, 0);   // newest first
		Intent show = shadowOf(logs).getNextStartedActivity();
		assertNotNull(show.getCharSequenceExtra("AUDIT_LOG_FILENAME"));
		DoSecurityAuditActivity shown = Robolectric.buildActivity(DoSecurityAuditActivity.class, show).setup().get();
		ListView results = (ListView) shown.findViewById(R.id.auditListView);
		assertEquals(9, results.getAdapter().getCount());
		results.performItemClick(null, 0, 0);   // battery details from the log
		assertEquals("64 %", ((AuditEntry) results.getAdapter().getItem(0)).getValue());
	}

	/** Robolectric's activity manager gives no per-process memory figures; this one does. */
	@Implements(ActivityManager.class)
	public static class ShadowMemoryActivityManager extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				infos[i].dalvikPss = 2048;
			}
			return infos;
		}
	}

	@Test
	public void taskManager_showsThreeTabs_refreshes_andKillsAUserApp() {
		ActivityManager am = (ActivityManager) myApp.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(APP_PACKAGE, 4242, new String[] {APP_PACKAGE});
		shadowOf(am).setProcesses(Arrays.asList(proc));
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new android.content.ComponentName(APP_PACKAGE, APP_PACKAGE + ".SyncService");
		service.pid = 4242;
		shadowOf(am).setServices(Arrays.asList(service));

		final TaskManagerTabActivity tm = Robolectric.buildActivity(TaskManagerTabActivity.class).setup().get();
		for (int tab : new int[] {R.string.SecurityAudit_TaskMgr_ProcessTab, R.string.SecurityAudit_TaskMgr_ServiceTab, R.string.SecurityAudit_TaskMgr_TaskTab}) {
			assertNotNull(shadowOf(tm.getTabHost()).getSpecByTag("tab" + tab));
		}
		final ListView procs = (ListView) tm.findViewById(R.id.listViewRunningProcesses);
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !tm.myProgressDlg.isShowing();
			}
		});
		assertEquals(1, procs.getAdapter().getCount());
		assertEquals(1, ((ListView) tm.findViewById(R.id.listViewRunningServices)).getAdapter().getCount());
		assertEquals(APP_PACKAGE + ".SyncService",
				((com.quanorix.emsw.securityaudit.audit.ProcessInfo) ((ListView) tm.findViewById(R.id.listViewRunningServices)).getAdapter().getItem(0)).getName());

		shadowOf(tm).clickMenuItem(R.id.SecurityAudit_Menu_TaskManager_Refresh);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, procs.getAdapter().getCount());

		procs.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
		assertEquals(APP_PACKAGE, shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void periodicAudit_auditsOnlyMaskedItems_andLogsThem() {
		startApp();
		mySettings.putInt("SECAUDIT_MASK", 1 | 256);   // battery and USB
		sendBattery(80);
		myApp.sendBroadcast(new Intent(Intent.ACTION_UMS_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		int logsBefore = Native.LogGetCount(LogConstants.logCategoryScan);

		// EmsPeriodicService.doWork's audit part (it sits behind the licence check)
		Auditor auditor = new Auditor(myApp);
		auditor.initItems(mySettings, myApp);
		auditor.applyMask(myApp);
		assertTrue(auditor.doAudit());
		SecurityAuditResult[] results = auditor.getLastResults();
		new AuditLogIO(myApp).applyAudit(new AuditSnapshot(false, myApp).buildLogAudit(results));

		assertEquals(2, results.length);
		assertEquals(ResultLevel.OK, status(results[0]));        // battery 80 % over 20 %
		assertEquals(ResultLevel.WARNING, status(results[1]));   // USB connected
		assertEquals(logsBefore + 1, Native.LogGetCount(LogConstants.logCategoryScan));
		// the service keeps its Auditor and audits again at the next period
		assertTrue(auditor.doAudit());
	}

	// ---- rules the items rest on ----

	@Test
	public void battery_aboveThresholdOk_atItWarning_belowOrUnknownError() {
		BatteryAudit battery = item(BatteryAudit.class);   // threshold index 3: 20 %
		assertEquals(ResultLevel.ERROR, status(battery.doAudit(false, false)));   // no broadcast yet
		sendBattery(21);
		assertEquals(ResultLevel.OK, status(battery.doAudit(false, false)));
		sendBattery(20);
		assertEquals(ResultLevel.WARNING, status(battery.doAudit(false, false)));
		sendBattery(19);
		assertEquals(ResultLevel.ERROR, status(battery.doAudit(false, false)));
	}

	@Test
	public void diskSpace_eachPartAgainstThreshold() {
		// 4 KiB blocks: card 30 % free, phone storage 20 % free (= threshold)
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 300);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 200, 200);
		List rows = details(item(DiskSpaceAudit.class).doAudit(false, false));
		assertEquals(color(R.color.dark_green), ((AuditEntry) rows.get(0)).getFlags());
		assertEquals(color(R.color.dark_yellow), ((AuditEntry) rows.get(1)).getFlags());
		assertTrue(((AuditEntry) rows.get(1)).getValue().endsWith("20 %"));

		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 100, 100);
		rows = details(item(DiskSpaceAudit.class).doAudit(false, false));
		assertEquals(color(R.color.dark_red), ((AuditEntry) rows.get(1)).getFlags());
	}

	@Test
	public void periodicAudit_clearsTheDownloadCacheOnlyWithAutoFix() throws Exception {
		File cached = new File(Environment.getDownloadCacheDirectory(), "old.apk");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 100, 100);   // 10 % free
		mySettings.putInt("SECAUDIT_MASK", 8);   // disk space
		Auditor auditor = new Auditor(myApp);
		auditor.initItems(mySettings, myApp);
		auditor.applyMask(myApp);
		assertTrue(auditor.doAudit());
		assertTrue(cached.exists());
		mySettings.putBoolean("SECAUDIT_AUTOFIX", true);
		assertTrue(auditor.doAudit());
		assertFalse(cached.exists());
	}

	@Test
	public void bluetooth_onError_offOk_withFixOnlyWhenOn() {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setState(BluetoothAdapter.STATE_OFF);
		BluetoothAudit audit = item(BluetoothAudit.class);
		assertEquals(ResultLevel.OK, status(audit.doAudit(false, false)));
		assertEquals(com.quanorix.emsw.securityaudit.audit.FixResult.NotFixed, audit.fix(null));
		shadowOf(bt).setState(BluetoothAdapter.STATE_ON);
		assertEquals(ResultLevel.ERROR, status(audit.doAudit(false, false)));
	}

	@Test
	public void gps_matchingTheSmsCommandSettingOk_otherwiseWarning() {
		LocationManager lm = (LocationManager) myApp.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals(ResultLevel.OK, status(item(GpsAudit.class).doAudit(false, false)));   // SMS commands default on
		mySettings.putBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD", false);
		assertEquals(ResultLevel.WARNING, status(item(GpsAudit.class).doAudit(false, false)));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals(ResultLevel.OK, status(item(GpsAudit.class).doAudit(false, false)));
	}

	@Test
	public void gsm_homeOk_roamingOrNoNetworkWarning() {
		TelephonyManager tm = (TelephonyManager) myApp.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		GsmAudit gsm = item(GsmAudit.class);
		shadowOf(tm).setNetworkOperator("");
		assertEquals(ResultLevel.WARNING, status(gsm.doAudit(false, false)));
		shadowOf(tm).setNetworkOperator("23001");
		assertEquals(ResultLevel.OK, status(gsm.doAudit(false, false)));
		shadowOf(tm).setIsNetworkRoaming(true);
		assertEquals(ResultLevel.WARNING, status(gsm.doAudit(false, false)));
	}

	@Test
	public void dataRoaming_onError_offOk() {
		DataRoamingAudit roaming = item(DataRoamingAudit.class);
		Settings.Secure.putInt(myApp.getContentResolver(), Settings.Secure.DATA_ROAMING, 1);
		assertEquals(ResultLevel.ERROR, status(roaming.doAudit(false, false)));
		Settings.Secure.putInt(myApp.getContentResolver(), Settings.Secure.DATA_ROAMING, 0);
		assertEquals(ResultLevel.OK, status(roaming.doAudit(false, false)));
	}

	@Test
	public void memoryCardAndUsb_sharedOverUsbWarning_otherwiseOk() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(ResultLevel.OK, status(item(MemoryCardAudit.class).doAudit(false, false)));
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		assertEquals(ResultLevel.WARNING, status(item(MemoryCardAudit.class).doAudit(false, false)));

		myApp.getBroadcastFactory().registerAll();
		UsbAudit usb = item(UsbAudit.class);
		assertEquals(ResultLevel.OK, status(usb.doAudit(false, false)));
		myApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SHARED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ResultLevel.WARNING, status(usb.doAudit(false, false)));
		myApp.sendBroadcast(new Intent(Intent.ACTION_UMS_DISCONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ResultLevel.OK, status(usb.doAudit(false, false)));
	}

	// ---- helpers ----

	/** Audits on demand, as the menu's first row starts it, and waits for the progress dialog to close. */
	DoSecurityAuditActivity runAudit() {
		final DoSecurityAuditActivity audit = Robolectric.buildActivity(DoSecurityAuditActivity.class).setup().get();
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !audit.myProgressDlg.isShowing();
			}
		});
		return audit;
	}

	/** What the application does once the EULA is accepted: worker, engine start, receivers. */
	void startApp() {
		mySettings.putBoolean("MAIN_KEY_SHOW_EULA", false);
		myApp.performInit();
		registered = true;
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ((com.quanorix.emsw.library.command.CommandWorker) myApp.getCommandRunner()).isReady();
			}
		});
	}

	void sendBattery(int level) {
		if (!registered) {
			myApp.getBroadcastFactory().registerAll();
			registered = true;
		}
		myApp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean registered;

	<T> T item(Class<T> type) {
		Auditor auditor = new Auditor(myApp);
		auditor.initItems(mySettings, myApp);
		for (Object o : auditor.getItems()) {
			if (type.isInstance(o)) return type.cast(o);
		}
		throw new AssertionError(type.getName());
	}

	static ResultLevel status(SecurityAuditResult result) {
		return ((AuditEntry) result.getItems().get(0)).getStatus();
	}

	static List details(SecurityAuditResult result) {
		return ((AuditEntry) result.getItems().get(0)).getSubAudit().getItems();
	}

	int color(int id) {
		return myApp.getResources().getColor(id);
	}

	static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void registerHostStats(File dir) {
		File existing = dir;
		while (!existing.exists()) existing = existing.getParentFile();
		int block = ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(dir, (int) (existing.getTotalSpace() / block),
				(int) (existing.getFreeSpace() / block), (int) (existing.getUsableSpace() / block));
	}

	void installLauncherApp() {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = APP_PACKAGE;
		ai.sourceDir = "/data/app/" + APP_PACKAGE + "/base.apk";
		ai.nonLocalizedLabel = "Example Notes";
		PackageInfo pi = new PackageInfo();
		pi.packageName = APP_PACKAGE;
		pi.applicationInfo = ai;
		android.content.pm.ServiceInfo si = new android.content.pm.ServiceInfo();
		si.packageName = APP_PACKAGE;
		si.name = APP_PACKAGE + ".SyncService";
		si.applicationInfo = ai;
		pi.services = new android.content.pm.ServiceInfo[] {si};
		shadowOf(myApp.getPackageManager()).installPackage(pi);
		shadowOf(myApp.getPackageManager()).setApplicationIcon(APP_PACKAGE,
				new BitmapDrawable(myApp.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = APP_PACKAGE;
		ri.activityInfo.name = APP_PACKAGE + ".NotesActivity";
		ri.activityInfo.applicationInfo = ai;
		Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(myApp.getPackageManager()).addResolveInfoForIntent(launcher, ri);
	}
}
