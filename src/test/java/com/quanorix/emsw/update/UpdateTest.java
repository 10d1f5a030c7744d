package com.quanorix.emsw.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.command.action.NativeInitTask;
import com.quanorix.emsw.main.HelpActivity;
import com.quanorix.emsw.update.download.MetaFile;
import com.quanorix.emsw.update.download.Updater;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.update.UpdateServer;
import stubs.versioncheck.VersionCheckServer;

/**
 * The update menu, the manual and the periodic database update against the update server's
 * stand-in, the update settings and the metafile rules. The manual update starts only with an
 * active licence, so its tests begin behind that check, at Updater.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest
{
	@Rule
	public TemporaryFolder myTemp = new TemporaryFolder();

	EmsApplication myApp;
	UpdateServer myServer;
	UpdateActivity myActivity;

	@Before
	public void setUp() throws Exception
	{
		myApp = (EmsApplication) RuntimeEnvironment.getApplication();
		// the start-up command extracts the database the program ships and loads it
		new NativeInitTask(myApp).execute();
		myActivity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
	}

	@After
	public void tearDown()
	{
		if (myServer != null)
			myServer.stop();
		// stops the engine's workers the start-up started
		Native.Deinitialize();
	}

	private void startServer(File root) throws Exception
	{
		myServer = new UpdateServer(root);
		myServer.start();
	}

	/** The stand-in's data with one file replaced. */
	private File dataWith(String name, byte[] content) throws Exception
	{
		File root = myTemp.newFolder();
		File dir = new File(root, "mobile/ad");
		dir.mkdirs();
		for (File f : new File(UpdateServer.DATA, "mobile/ad").listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.write(new File(dir, name).toPath(), content);
		return root;
	}

	/** "Update now" behind the licence check: the request and the screen's result handling. */
	private void updateNow(String user, String password) throws Exception
	{
		Updater updater = new Updater(myApp, myApp.getSettings());
		updater.setHandler(new UpdateMessageHandler(myActivity));
		updater.onRequest("update-server.example", user, password);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("UpdateRevertableThread"))
				t.join(30000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int dbVersion()
	{
		int[] version = new int[2];
		assertEquals(1, Native.ScanIsDbOpened(version));
		return version[1];
	}

	private void assertErrorDialog(int code, int message)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(myApp.getString(R.string.Update_Message_Dialog_Title) + code,
				((TextView) dialog.findViewById(R.id.textViewDialogTitle)).getText().toString());
		assertEquals(myApp.getString(message), ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());
	}

	@Test
	public void menuOpensSettingsAndHelpAndUpdatesOnlyWithActiveLicence()
	{
		ListView list = (ListView) myActivity.findViewById(R.id.menuListView);
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		assertEquals(SettingsActivity.class.getName(), shadowOf(myActivity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(list).performItemClick(2);
		Intent help = shadowOf(myActivity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(5, help.getIntExtra("HELP_FILE_NAME", 0));
		// no licence here: "Update now" does nothing
		shadowOf(list).performItemClick(0);
		assertFalse(myActivity.myProgressDlg.isShowing());
	}

	@Test
	public void updateNowInstallsNewerDatabaseThenReportsUpToDate() throws Exception
	{
		startServer(UpdateServer.DATA);
		int shipped = dbVersion();
		long before = System.currentTimeMillis();
		updateNow("user", "secret");
		assertEquals(myApp.getString(R.string.Update_Message_AllOk), ShadowToast.getTextOfLatestToast());
		assertTrue(dbVersion() > shipped);
		assertTrue(new File(myApp.getFilesDir(), "esetav_ad.tmp").exists());
		assertTrue(myApp.getSettings().getLong("EMS_UPDATE_LAST", 0) >= before);

		updateNow("user", "secret");
		assertEquals(myApp.getString(R.string.Update_Message_DB_UP_TO_DATE), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterTheUpdateANewerProgramVersionIsOffered() throws Exception
	{
		startServer(UpdateServer.DATA);
		VersionCheckServer versions = new VersionCheckServer(VersionCheckServer.RELEASES);
		versions.start();
		try
		{
			updateNow("user", "secret");
		}
		finally
		{
			versions.stop();
		}
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) offer.findViewById(R.id.textViewMessage)).getText().toString().contains("2.1.0"));
		offer.findViewById(R.id.buttonPositive).performClick();
		Intent view = shadowOf(myActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://download.example/security/android/security.apk", view.getDataString());
		assertEquals("", myApp.getSettings().getStringOr("UPDATES_DOWNLINK", "x"));
	}

	@Test
	public void updateWithoutLoginReportsInvalidLogin507() throws Exception
	{
		startServer(UpdateServer.DATA);
		int shipped = dbVersion();
		updateNow("", "");
		assertErrorDialog(507, R.string.Update_Message_INVALID_LOGIN);
		assertEquals(shipped, dbVersion());
	}

	@Test
	public void corruptDatabaseIsReportedAsError() throws Exception
	{
		startServer(dataWith("signatures.up3", "not a signature database".getBytes()));
		int shipped = dbVersion();
		updateNow("user", "secret");
		assertErrorDialog(-4, R.string.Update_Message_UNKNOWN_Error);
		assertEquals(shipped, dbVersion());
	}

	@Test
	public void invalidMetafileReports506() throws Exception
	{
		startServer(dataWith("update.ver", "[MOBILEDB]\nversion=new\n".getBytes()));
		updateNow("user", "secret");
		assertErrorDialog(506, R.string.Update_Message_INVALID_METAFILE);
	}

	@Test
	public void noNetworkReports500() throws Exception
	{
		startServer(UpdateServer.DATA);
		ConnectivityManager cm = (ConnectivityManager) myApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		updateNow("user", "secret");
		assertErrorDialog(500, R.string.ActivationErrorOther_00);
	}

	@Test
	public void unreachableServerReports508() throws Exception
	{
		updateNow("user", "secret");
		assertErrorDialog(508, R.string.Update_Message_DB_INACCESSIBLE);
	}

	@Test
	public void settingsDoneStoresPeriodCancelDropsIt()
	{
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		settings.myUpdatePeriod.setSelection(2);
		shadowOf(settings).clickMenuItem(R.id.Update_Menu_Settings_Done);
		assertTrue(settings.isFinishing());
		assertEquals(2, myApp.getSettings().getInt("EMS_AUTOUPDATE_PERIOD", 0));
		assertEquals(AlarmManager.INTERVAL_DAY * 7, new Updater(myApp, myApp.getSettings()).getPeriod(myApp.getSettings(), myApp));

		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(2, settings.myUpdatePeriod.getSelectedItemPosition());
		settings.myUpdatePeriod.setSelection(5);
		shadowOf(settings).clickMenuItem(R.id.Update_Menu_Settings_Cancel);
		assertEquals(AlarmManager.INTERVAL_DAY * 7, myApp.getSettings().getLong("EMS_AUTOUPDATE_PERIOD_VALUE", 0));
	}

	@Test
	public void periodicUpdateInstallsNewerDatabase() throws Exception
	{
		startServer(UpdateServer.DATA);
		int shipped = dbVersion();
		Updater updater = new Updater(myApp, myApp.getSettings());
		assertTrue(updater.runRevertable("mobile-update.example", "user", "secret"));
		assertTrue(dbVersion() > shipped);
		// the next start keeps the newer database
		new NativeInitTask(myApp).execute();
		assertTrue(dbVersion() > shipped);
		// nothing newer: still a success
		assertTrue(updater.runRevertable("mobile-update.example", "user", "secret"));
	}

	@Test
	public void periodicUpdateTriesThreeTimesAndCountsTheFailures() throws Exception
	{
		startServer(dataWith("signatures.up3", "not a signature database".getBytes()));
		Updater updater = new Updater(myApp, myApp.getSettings());
		assertFalse(updater.runRevertable("mobile-update.example", "user", "secret"));
		// three failed tries make the periodic service resync the licence
		assertEquals(3, updater.getErrorCount());
	}

	@Test
	public void metafileRules() throws Exception
	{
		String meta = "http://update.example/mobile/ad/update.ver";
		MetaFile m = MetaFile.parse("\n[MOBILEDB]\nplatform=android\n\nversion=7\nbuild=2\ndate=20240101\nfile=db.up3\nsize=10\n".getBytes(), meta);
		assertEquals(7, m.getVersion());
		assertEquals("http://update.example/mobile/ad/db.up3", m.getUpdateUrl().toString());
		assertEquals("http://update.example/other/db.up3",
				MetaFile.parse("[MOBILEDB]\nfile=/other/db.up3\n".getBytes(), meta).getUpdateUrl().toString());
		assertEquals("http://mirror.example/db.up3",
				MetaFile.parse("[MOBILEDB]\nfile=http://mirror.example/db.up3\n".getBytes(), meta).getUpdateUrl().toString());
		// the section marker is required, and each value line holds exactly one "="
		assertNull(MetaFile.parse("version=7\nfile=db.up3\n".getBytes(), meta));
		assertNull(MetaFile.parse("[MOBILEDB]\nfile=a=b\n".getBytes(), meta));
		assertNull(MetaFile.parse("[MOBILEDB]\nplatform\n".getBytes(), meta));
	}
}
