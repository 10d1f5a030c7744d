package com.quanorix.emsw.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.versioncheck.VersionCheckServer;

/**
 * The program's version check against the version-check service's stand-in, and the screen that
 * offers the newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest
{
	static final String LINK = "http://download.example/security/android/security.apk";

	@Rule
	public TemporaryFolder myTemp = new TemporaryFolder();

	VersionCheckServer myServer;

	@After
	public void tearDown()
	{
		if (myServer != null)
			myServer.stop();
	}

	private EmsApplication app()
	{
		return (EmsApplication) RuntimeEnvironment.getApplication();
	}

	private VersionCheckActivity checkAndOpenOffer() throws Exception
	{
		myServer = new VersionCheckServer(VersionCheckServer.RELEASES);
		myServer.start();
		assertTrue(new VersionChecker(app()).checkForUpdate());
		assertEquals("2.1.0", app().getSettings().getStringOr("UPDATES_VERSION", ""));
		assertEquals(LINK, app().getSettings().getStringOr("UPDATES_DOWNLINK", ""));
		VersionCheckActivity activity = Robolectric.buildActivity(VersionCheckActivity.class).setup().get();
		assertTrue(activity.textViewInfo.getText().toString().contains("2.1.0"));
		return activity;
	}

	@Test
	public void newerVersionIsStoredAndDownloadOpensItsLink() throws Exception
	{
		VersionCheckActivity activity = checkAndOpenOffer();
		activity.myPositiveButton.performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(LINK, view.getDataString());
		assertEquals("", app().getSettings().getStringOr("UPDATES_VERSION", "x"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ignoreKeepsTheOfferAndMarksItIgnored() throws Exception
	{
		VersionCheckActivity activity = checkAndOpenOffer();
		activity.myNegativeButton.performClick();
		assertTrue(app().getSettings().getBoolean("IGNORE_UPDATES", false));
		assertEquals("2.1.0", app().getSettings().getStringOr("UPDATES_VERSION", ""));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void olderServerVersionIsNoUpdate() throws Exception
	{
		// the program is 1.0
		File releases = myTemp.newFile();
		Files.write(releases.toPath(), ("android.version=0.9\nandroid.link=" + LINK + "\n").getBytes());
		myServer = new VersionCheckServer(releases);
		myServer.start();
		assertFalse(new VersionChecker(app()).checkForUpdate());
	}

	@Test
	public void newGenerationOfferAsksTheServiceForTheDownloadLink() throws Exception
	{
		myServer = new VersionCheckServer(VersionCheckServer.RELEASES);
		myServer.start();
		assertEquals(LINK, VersionCheckClient.requestDownloadLink());
	}
}
