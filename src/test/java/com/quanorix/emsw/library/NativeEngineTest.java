package com.quanorix.emsw.library;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stand-in engine (stubs/ems) driven through Native the way its Java callers drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeEngineTest {
	/** The standard antivirus test file, joined from parts so this source doesn't hold it whole. */
	private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-" + "TEST-FILE!$H+H*";
	private static final String EICAR_NAME = "EICAR-Test-File";
	/** LogConstants.levelWarning (a quarantined threat) and statusFail (a stopped scan). */
	private static final int QUARANTINED = 3, STOPPED = 1;

	private File dir;

	/** Start-up as NativeInitTask does it, with the shipped database extracted to files/. */
	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		dir = app.getFilesDir();
		int db = app.getResources().getIdentifier("esetav_ad", "raw", app.getPackageName());
		try (InputStream in = app.getResources().openRawResource(db)) {
			Files.copy(in, new File(dir, "esetav_ad.smp").toPath(), REPLACE_EXISTING);
		}
		Native.ScanSetExtensions(0);
		Native.ScanSetPath(dir.getPath());
		Native.ScanSetQuarantinePath(new File(dir, "quarantine").getPath() + "/");
		Native.ODSettings od = new Native.ODSettings();
		od.iHeuristics = 1;
		Native.ScanSetOd(od);
		assertEquals(0, Native.Initialize());
	}

	@After
	public void tearDown() {
		Native.Deinitialize();
	}

	private File plant(String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(UTF_8));
		return f;
	}

	/** Polls as ScanThread does until the walk pauses on a threat (true) or ends (false). */
	private static boolean pollWalk() throws Exception {
		for (int i = 0; i < 500; i++) {
			if (Native.OdScanThreatFound() == 1) return true;
			if (Native.ScanGetActualScanningPathFile().isEmpty()) return false;
			Thread.sleep(10);
		}
		throw new AssertionError("walk did not finish");
	}

	@Test
	public void databaseIsOpenedAndChecked() throws Exception {
		int[] version = new int[2];
		assertEquals(1, Native.ScanIsDbOpened(version));
		assertArrayEquals(new int[] {1, 1}, version);
		File db = new File(dir, "esetav_ad.smp");
		assertEquals(1, Native.ScanCheckDbIntegrity(db.getPath(), new int[2], Native.ICODER_VALUE));
		assertEquals(0, Native.ScanCheckDbIntegrity(db.getPath(), new int[2], 0));
		byte[] bytes = Files.readAllBytes(db.toPath());
		bytes[bytes.length - 2] ^= 1;
		File bad = new File(dir, "bad.up3");
		Files.write(bad.toPath(), bytes);
		assertEquals(0, Native.ScanCheckDbIntegrity(bad.getPath(), new int[2], Native.ICODER_VALUE));
	}

	@Test
	public void fileScanFindsThreatsAndQuarantineRestores() throws Exception {
		File eicar = plant("Download/eicar.com", EICAR + "\r\n");
		assertEquals(EICAR_NAME, Native.OdScanFile(eicar.getPath()));
		assertEquals("", Native.OdScanFile(plant("Download/clean.txt", "hello").getPath()));
		assertEquals("", Native.OdScanFile(null));
		File heuristic = plant("heur.bin", "EMS-STANDIN-HEURISTIC-SAMPLE");
		assertEquals("StandIn.Heuristic.Sample", Native.OaScanFile(heuristic.getPath(), 0));
		Native.ScanSetOd(new Native.ODSettings());
		assertEquals("", Native.OdScanFile(heuristic.getPath()));

		assertEquals(1, Native.ScanQuarantineInsert(eicar.getPath(), 1));
		assertFalse(eicar.exists());
		assertEquals(1, Native.ScanQuarantineGetInfo(0, null));
		Native.QData q = new Native.QData();
		assertEquals(1, Native.ScanQuarantineGetInfo(1, q));
		assertEquals(0, Native.ScanQuarantineGetInfo(1, new Native.QData()));
		Native.ScanQuarantineGetInfo(2, null);
		assertEquals(eicar.getPath(), q.strPathFileName);
		assertTrue(Math.abs(System.currentTimeMillis() - q.lTime) < 60000);
		assertEquals("", Native.OdScanFile(q.strRealPathFileName));   // inert while quarantined

		assertEquals(1, Native.ScanQuarantineRestore(q.strRealPathFileName, 0));
		assertEquals(EICAR + "\r\n", new String(Files.readAllBytes(eicar.toPath()), UTF_8));
		Native.ScanQuarantineGetInfo(0, null);
		assertEquals(0, Native.ScanQuarantineGetInfo(1, new Native.QData()));
		Native.ScanQuarantineGetInfo(2, null);
	}

	@Test
	public void folderWalkPausesOnThreatUntilContinued() throws Exception {
		File walk = new File(dir, "walk");
		plant("walk/a.txt", "clean");
		plant("walk/b.dex", "dex\n035");
		File eicar = plant("walk/sub/c.txt", EICAR);
		Native.Scan("", 0);
		Native.Scan(walk.getPath(), 1);
		assertTrue(pollWalk());
		assertEquals(eicar.getPath(), Native.ScanGetActualScanningPathFile());
		assertEquals(EICAR_NAME, Native.ScanGetActualThreat());
		assertEquals(1, Native.ScanActualThreatQuarantine());
		Native.OdScanContinue();
		assertFalse(pollWalk());
		assertEquals(3, Native.ScanGetTotal());
		assertEquals(1, Native.ScanGetInfected());
		assertFalse(eicar.exists());

		// Only .dex files with mask 1; Scan("",2) wakes and ends a paused walk.
		plant("walk/d.dex", EICAR);
		Native.ScanSetExtensions(1);
		Native.Scan("", 0);
		Native.Scan(walk.getPath(), 1);
		assertTrue(pollWalk());
		Native.Scan("", 2);
		assertFalse(pollWalk());
		assertEquals(1, Native.ScanGetInfected());
		assertTrue(Native.ScanGetTotal() <= 2);
	}

	@Test
	public void memoryCardWalkQueuesThreats() throws Exception {
		File eicar = plant("sdcard/DCIM/x.jpg", EICAR);
		plant("sdcard/y.txt", "clean");
		assertEquals(1, Native.OaScanSetPath(new File(dir, "sdcard").getPath()));
		int ret;
		while ((ret = Native.OaScanWait()) == 1) Thread.sleep(10);
		assertEquals(2, ret);
		assertEquals(EICAR_NAME, Native.OaScanGetActualThreat());
		assertEquals(eicar.getPath(), Native.OaScanGetActualScanningPathFile());
		while ((ret = Native.OaScanWait()) == 1) Thread.sleep(10);
		assertEquals(0, ret);
	}

	@Test
	public void recordAndEventLogsReadBack() throws Exception {
		LogApiThreat threat = new LogApiThreat();
		threat.strPathFileName = "/sdcard/Download/x.apk";
		threat.strVirusName = EICAR_NAME;
		threat.iAction = LogApiThreat.ACTION_QUARANTINED;
		threat.iScannerId = LogApiThreat.SCANNER_ID_MONACCESS;
		assertEquals(1, Native.LogThreatAdd(threat));
		LogApiThreat t = new LogApiThreat();
		assertEquals(1, Native.LogThreatRead(Native.LogGetLastIdx(0), t));
		assertEquals(threat.strPathFileName, t.strPathFileName);
		assertEquals(LogApiThreat.ACTION_QUARANTINED, t.iAction);
		assertTrue(t.lTime > 0);
		assertEquals(0, Native.LogThreatRead(2, new LogApiThreat()));

		LogApiAntispam sms = new LogApiAntispam();
		sms.iSpam = LogApiAntispam.SPAM_YES;
		sms.strPhoneNumber = "+420123";
		sms.strMessageBody = "Win\ta prize\\now\nreply";
		Native.LogAntispamAdd(sms);
		LogApiAntispam s = new LogApiAntispam();
		assertEquals(1, Native.LogAntispamRead(Native.LogGetLastIdx(5), s));
		assertEquals(sms.strMessageBody, s.strMessageBody);
		assertEquals(LogApiAntispam.SPAM_YES, s.iSpam);

		LogApiCall call = new LogApiCall();
		call.lTime = 1234L;
		call.iDuration = 61;
		call.strPhoneNumber = "+420456";
		Native.LogCallAdd(call);
		LogApiCall c = new LogApiCall();
		assertEquals(1, Native.LogCallRead(Native.LogGetLastIdx(7), c));
		assertEquals(1234L, c.lTime);
		assertEquals(61, c.iDuration);

		Native.LogEventAdd(3, 0x03000100, "engine event");
		File out = new File(dir, "app.log");
		assertEquals(0, Native.LogCopyLogFile(2, 0, out.getPath()));
		assertTrue(new String(Files.readAllBytes(out.toPath()), UTF_8).contains("engine event"));
	}

	@Test
	public void scanAndAuditLogsReadBack() throws Exception {
		File eicar = plant("x.apk", EICAR);
		Native.LogScanPrepare();
		Native.OdScanFile(eicar.getPath());
		Native.LogScanAddThreat(QUARANTINED);
		// {taskId, taskType, scannerId, memoryScan, total, infected, cleaned, status} as LogConstants builds it
		Native.LogScanFinish(new int[] {123, 2, 0x03010100, 0, 10, 1, 0, STOPPED}, 1000L, 5L, 1500L, "User", "");
		assertEquals(1, Native.LogFileRead(3, "scan_" + Native.LogGetLastIdx(3) + ".log"));
		LogApiScan scan = new LogApiScan();
		assertEquals(1, Native.LogScanReadMain(scan));
		assertEquals(10, scan.iTotal);
		assertEquals(1, scan.iInfected);
		assertEquals(STOPPED, scan.iStatus);
		assertEquals(1500L, scan.lTimeDuration);
		assertEquals(2500L, scan.lTimeStop);
		assertEquals("1.1", scan.strVirusDbVer);
		LogApiScanThreat st = new LogApiScanThreat();
		assertEquals(1, Native.LogScanGetThreat(st));
		assertEquals(eicar.getPath(), st.strObject);
		assertEquals(QUARANTINED, st.iAction);
		assertEquals(0, Native.LogScanGetThreat(new LogApiScanThreat()));
		Native.LogSetStoredLogsCnt(3, 1);
		Native.LogScanPrepare();
		Native.LogScanFinish(new int[8], 2000L, 0L, 0L, "User", "");
		assertEquals(1, Native.LogGetCount(3));
		assertEquals("scan_2.log", Native.LogGetFileName(3, 0));

		Native.LogAuditPrepare();
		Native.LogAuditAddDisk(new LogApiAuditDisk("/sdcard", -1, 0, 0, 1, 1));
		Native.LogAuditAddProc(new LogApiAuditProc("Maps", "/data/app/maps.apk", 42));
		LogApiAudit audit = new LogApiAudit();
		audit.iLogApiAuditTaskId = 7;
		audit.iLogApiAuditSectionValues[59] = 3;
		assertEquals(1, Native.LogAuditFinish(audit));
		assertEquals(1, Native.LogGetCount(4));
		assertEquals(1, Native.LogFileRead(4, Native.LogGetFileName(4, 0)));
		LogApiAudit a = new LogApiAudit();
		assertEquals(1, Native.LogAuditReadMain(a));
		assertEquals(7, a.iLogApiAuditTaskId);
		assertEquals(3, a.iLogApiAuditSectionValues[59]);
		assertNull(a.strLogApiAuditUserName);
		LogApiAuditDisk disk = new LogApiAuditDisk();
		assertEquals(1, Native.LogAuditReadDisk(disk));
		assertEquals("/sdcard", disk.strDisk);
		assertEquals(0xFFFFFFFFL, disk.getFreeSize());
		assertEquals(0x100000000L, disk.getTotalSize());
		LogApiAuditProc proc = new LogApiAuditProc();
		assertEquals(1, Native.LogAuditReadProc(proc));
		assertEquals(42, proc.iLogApiAuditProcMemoryUsage);
		assertEquals(0, Native.LogAuditReadProc(new LogApiAuditProc()));
	}

	@Test
	public void licenceRefusesAndCredentialsEncryptReversibly() throws Exception {
		Native.ActivationParams p = new Native.ActivationParams();
		p.pCode = "ABCD-EFGH-IJKL".getBytes(UTF_8);
		p.nCodeLen = p.pCode.length;
		p.strLoginPssw = "user:secret";
		p.pExpiration = 4102444800L;
		assertEquals(0, Native.ScanCheckActivationCode(p));
		assertEquals(24, p.iError);
		assertEquals(0L, p.pExpiration);
		assertNull(p.strLoginPssw);
		assertEquals(0, Native.ScanCheckActivationCode(new Native.ActivationParams()));

		byte[] plain = "user@example.com".getBytes("UTF-16BE");
		byte[] buf = plain.clone();
		Native.ScanIceEncrypt(buf, 0, buf.length);
		assertFalse(java.util.Arrays.equals(plain, buf));
		Native.ScanIceEncrypt(buf, 0, buf.length);
		assertArrayEquals(plain, buf);
	}
}
