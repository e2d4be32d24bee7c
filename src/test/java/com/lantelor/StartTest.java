/*
 * Drives the app's start under Robolectric against the local server replacement: a supported
 * device opening the local list and sending stats, a CPU or SDK level refused with a dialog and an
 * error report, CPUs that first download a codec and fall back to a second host, analytics hits on
 * start and stop, and the Quit item. Each test sets the device's CPU or SDK before MainActivity
 * starts, then checks the forms and hosts the server recorded or polls app state until it settles.
 */
package com.lantelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;

import com.b.a.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.lantelor.activity.MainActivity;
import com.lantelor.activity.VideoActivity;
import com.lantelor.util.FileUtil;
import com.lantelor.util.LibUtil;
import com.lantelor.util.PropertyManager;
import com.lantelor.util.VideoManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import superplayer.stub.StubServer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/** The start, unsupported devices, the codec download, reports, analytics and quit. */
public class StartTest extends Harness {

	@Test
	public void startOpensTheLocalListWithItsMenu() throws Exception {
		// With no override the test application's default device applies, an SDK 18 phone with an
		// ARMv7 NEON CPU, so the player is supported and no codec download is needed.
		MainActivity main = startMain();
		assertTrue(PropertyManager.mgr().isSupport());
		assertFalse(LibUtil.needDownloadLib);
		assertTrue(VideoManager.baseDir.startsWith(android.os.Environment.getExternalStorageDirectory().getPath()));
		assertEquals(MainActivity.LOCATION_LOCAL, main.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals("Local", main.getResources().getStringArray(R.array.locations)[0]);
		List<String> titles = new ArrayList<String>();
		// The titles are collected into a list so a failed containsAll prints every title the menu
		// actually had.
		for (int i = 0; i < menu(main).size(); i++) {
			titles.add(menu(main).getItem(i).getTitle().toString());
		}
		assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("Scan", "Settings", "Remove ads", "Quit")));
		// the first run sends the stats
		Map<String, String> stat = StubServer.awaitForm("/send_stat", 10000);
		assertNotNull(stat);
		// 18 is the SDK_INT the test application sets in onCreate, so the stat carries the
		// platform level.
		assertEquals("18", stat.get("version"));
		assertEquals("com.rong.superplayer", stat.get("package"));
	}

	@Test
	public void cpuWithoutArmShowsNotSupportedAndReports() throws Exception {
		// The test application writes cpu_version 7 only when the key is absent, so this stored 0
		// survives and reaches the app's own support check.
		restartWith("cpu_version", 0);
		assertFalse(PropertyManager.mgr().isSupport());
		MainActivity main = startMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.not_support), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// run(50) gives queued main-thread work time to run before isFinishing is read.
		run(50);
		assertTrue(main.isFinishing());
		Map<String, String> report = StubServer.awaitForm("/send_error", 10000);
		assertNotNull(report);
		assertTrue(report.get("exception").contains("not support"));
		assertEquals("18", report.get("version"));
		assertEquals("superplayer", report.get("app"));
		assertEquals("true", report.get("tls"));
		assertTrue(report.containsKey("cpu") && report.containsKey("log") && report.containsKey("model"));
	}

	@Test
	public void sdkWithoutPlayerLibraryIsNotSupportedAndCancelCloses() {
		// The test application already set 18, so after raising SDK_INT to 19 LibUtil.init must
		// run again for the support check to see the new level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		LibUtil.init(app());
		assertFalse(PropertyManager.mgr().isSupport());
		MainActivity main = startMain();
		// Cancelling, rather than pressing a button, must also close the screen.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		run(50);
		assertTrue(main.isFinishing());
		// the player shows the same dialog, and a volume key there leaves it open
		VideoActivity player = Robolectric.buildActivity(VideoActivity.class).setup().get();
		// False means the player did not consume the volume key.
		assertFalse(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void otherArmDownloadsTheCodecThenScans() throws Exception {
		restartWith("cpu_version", 5);
		assertTrue(LibUtil.needDownloadLib);
		startMain();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Both must hold: the download flag cleared and a scan recorded a time after it.
		assertTrue(await(() -> !LibUtil.needDownloadLib && PropertyManager.mgr().getLastScanTime() > 0));
		assertTrue(FileUtil.getFFMPEGFile(app(), 5).exists());
		// The LinkedHashSet drops repeated contacts but keeps first-contact order, so a single
		// entry means the first codec host alone served the download.
		assertEquals("[codec.app.example]", new LinkedHashSet<String>(StubServer.getCodecHosts()).toString());
	}

	@Test
	public void codecFallsBackToTheSecondAddress() throws Exception {
		// The refusal is set before the restart, so the first download attempt already fails; the
		// two hosts then appear in that order.
		StubServer.refuseHost("codec.app.example");
		restartWith("cpu_version", 6);
		startMain();
		assertTrue(await(() -> !LibUtil.needDownloadLib));
		assertTrue(FileUtil.getFFMPEGFile(app(), 6).exists());
		assertEquals("[codec.app.example, 203.0.113.10]", new LinkedHashSet<String>(StubServer.getCodecHosts()).toString());
	}

	@Test
	public void analyticsSeeStartAndStop() {
		// setup() runs create, start and resume, so the start hit is recorded by then.
		org.robolectric.android.controller.ActivityController<MainActivity> controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		List<String> hits = EasyTracker.getInstance(app()).getHits();
		// EasyTracker keeps one static instance whose hits pile up across tests, so only the
		// newest hit is compared.
		assertEquals("start MainActivity", hits.get(hits.size() - 1));
		controller.stop();
		hits = EasyTracker.getInstance(app()).getHits();
		assertEquals("stop MainActivity", hits.get(hits.size() - 1));
	}

	@Test
	public void quitClosesTheScreen() {
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.btn_quit);
		assertTrue(main.isFinishing());
	}
}
