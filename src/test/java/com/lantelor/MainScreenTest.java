/*
 * Drives the main activity under Robolectric against media files created by media(...), and checks
 * the scanned list, folder browsing, opening and deleting videos, the network list, ad removal and
 * billing, the rate notice, banner rotation, and the stored string form of Video. Most tests start
 * through startScanned, which waits for a finished scan before rows are read from the list
 * adapter. The list, rows, row and click helpers look the list view up on every call, so they
 * follow the adapter as folder navigation or a rescan replaces it. Most steps are followed by
 * run(...) or await(...), so queued work can finish before the next assertion reads the screen.
 */
package com.lantelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.b.a.R;
import com.lantelor.activity.MainActivity;
import com.lantelor.activity.VideoActivity;
import com.lantelor.billing.IabHelper;
import com.lantelor.model.Video;
import com.lantelor.util.FileUtil;
import com.lantelor.util.PropertyManager;
import com.lantelor.util.VideoManager;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen's scan, browsing, playing, deleting, network list, billing, rating and ads, and the Video model they rest on. */
public class MainScreenTest extends Harness {

	/**
	 * The list is found by id on every call instead of being cached, so each caller sees the
	 * adapter that is current at that moment.
	 */
	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.list_video);
	}

	/**
	 * Every adapter item is cast to Video, folders included (the Movies row is one), and its name
	 * is collected in adapter order.
	 */
	private static List<String> rows(MainActivity main) {
		ListAdapter adapter = list(main).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Video) adapter.getItem(i)).name);
		}
		return names;
	}

	private static View row(MainActivity main, int position) {
		// No recycled view is passed, so the adapter builds a fresh row that shows the item's
		// current data, with the list as its parent.
		return list(main).getAdapter().getView(position, null, list(main));
	}

	private static void click(MainActivity main, int position) {
		list(main).performItemClick(row(main, position), position, position);
		// The short run after the click lets its effects settle before callers read rows or
		// started intents, such as entering a folder or starting the player.
		run(50);
	}

	private static MainActivity startScanned() throws Exception {
		MainActivity main = startMain();
		// A recorded scan time alone could be seen while the scan is still writing results, so the
		// wait also needs isScanning to be false; run(100) then gives the list time to refresh.
		assertTrue(await(() -> PropertyManager.mgr().getLastScanTime() > 0 && !VideoManager.mgr().isScanning()));
		run(100);
		return main;
	}

	private static void clickDialog(int button) {
		// This always acts on the most recently shown alert dialog, so callers must open the
		// dialog they mean just before calling it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		run(50);
	}

	@Test
	public void scanListsVideosFirstByNameWithThumbnailDurationAndSize() throws Exception {
		// Two top-level videos, one video in a folder, a non-video file and a video under a dot
		// folder.
		media("b.avi", 3000);
		media("a.mp4", 2000);
		media("Movies/c.mkv", 1000);
		media("notes.txt", 10);
		media(".hidden/d.mp4", 10);
		MainActivity main = startScanned();
		// The videos come ahead of the folder, and they are ordered by name; notes.txt and the dot
		// folder are left out.
		assertEquals("[a.mp4, b.avi, Movies]", rows(main).toString());
		Video a = (Video) list(main).getAdapter().getItem(0);
		// The scan writes a thumbnail file, named by the video's id, under VideoManager.baseDir.
		assertTrue(new File(VideoManager.baseDir, a.id).exists());
		View row = row(main, 0);
		// 07:20 is the stored duration checked below, 440000000 microseconds, which is 440
		// seconds; the size is shown in whole megabytes.
		assertEquals("07:20", ((TextView) row.findViewById(R.id.fileDuration)).getText().toString());
		assertEquals("0MB", ((TextView) row.findViewById(R.id.fileSize)).getText().toString());
		// a thumbnail cut off in its header gives no picture, and the reading ends
		File cut = media("cut.ppm", 0);
		// The read runs on a daemon thread and is joined for at most five seconds, so a read that
		// never returns fails the isAlive check instead of hanging the run.
		Thread read = new Thread(() -> FileUtil.readBitmapFromPPM(cut.getPath()));
		read.setDaemon(true);
		read.start();
		read.join(5000);
		assertFalse(read.isAlive());
		// the list is stored: a new start reads it back without scanning
		app().onCreate();
		// After onCreate, findCurrent returns the manager's copy of the scanned entry, and that
		// copy must still carry the scanned duration.
		Video stored = VideoManager.mgr().findCurrent(a);
		assertEquals(440000000L, stored.duration);
		// This load returns the two top-level files, without the Movies folder that the screen
		// showed.
		assertEquals("[a.mp4, b.avi]", names(VideoManager.mgr().load(null, true, true)));
	}

	/**
	 * Does the same job as rows, but for a raw list from VideoManager.load, so stored results
	 * compare as a string such as "[a.mp4, b.avi]".
	 */
	private static String names(List videos) {
		List<String> names = new ArrayList<String>();
		for (Object v : videos) {
			names.add(((Video) v).name);
		}
		return names.toString();
	}

	@Test
	public void scanRunsAgainOnlyWhenOldOrAskedFor() throws Exception {
		// The scan at start finds no media, so a file added afterwards must not appear until the
		// scan item is pressed.
		MainActivity main = startScanned();
		media("new.mp4", 100);
		// Rebuilding the options menu and running the looper gives an automatic rescan a chance to
		// happen; the last scan is recent, so the list stays empty.
		main.supportInvalidateOptionsMenu();
		run(200);
		assertEquals("[]", rows(main).toString());
		shadowOf(main).clickMenuItem(R.id.btn_scan);
		// await is used because the requested scan finishes some time after the click.
		assertTrue(await(() -> rows(main).contains("new.mp4")));
	}

	@Test
	public void scanFindsCustomSuffixesAndMusicWhenAskedTo() throws Exception {
		media("show.foo", 100);
		media("song.mp3", 100);
		// The suffix is given with surrounding spaces and a trailing comma, yet show.foo must
		// still be found.
		restartWith("custom_suffix", " foo, ");
		restartWith("play_music", true);
		MainActivity main = startScanned();
		assertEquals("[show.foo, song.mp3]", rows(main).toString());
		restartWith("custom_suffix", "");
		restartWith("play_music", false);
		// scan() is called directly; with both options cleared, the same two files are no longer
		// listed.
		assertTrue(VideoManager.mgr().scan());
		assertEquals("[]", names(VideoManager.mgr().load(null, true)));
	}

	@Test
	public void browseFoldersWithUpAndBack() throws Exception {
		media("Movies/c.mkv", 100);
		media("Movies/Old/e.mkv", 100);
		MainActivity main = startScanned();
		// Both folders appear at the top level, although Old lies inside Movies.
		assertEquals("[Movies, Old]", rows(main).toString());
		// Entering Movies lists only c.mkv and sets the action bar's home-as-up flag.
		click(main, 0);
		assertEquals("[c.mkv]", rows(main).toString());
		assertTrue((main.getSupportActionBar().getDisplayOptions() & com.actionbarsherlock.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// The home (up) item returns from the folder to the top level.
		shadowOf(main).clickMenuItem(android.R.id.home);
		run(50);
		assertEquals("[Movies, Old]", rows(main).toString());
		// After entering Old, back also returns to the top level instead of closing the screen;
		// only a second back at the top level finishes the activity.
		click(main, 1);
		main.onBackPressed();
		run(50);
		assertEquals("[Movies, Old]", rows(main).toString());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void videoOpensThePlayerAndAMissingFileToasts() throws Exception {
		File a = media("a.mp4", 100);
		File b = media("b.mp4", 100);
		MainActivity main = startScanned();
		// Row 0 is a.mp4, so the player is started with that file's path in the video extra.
		click(main, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(a.getPath(), started.getStringExtra(VideoActivity.INTENT_VIDEO_URI));
		// Deleting b.mp4 after the scan leaves its row in place; clicking the row must show a
		// toast instead of starting the player.
		b.delete();
		click(main, 1);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressPlaysOrDeletesAfterConfirming() throws Exception {
		File a = media("a.mp4", 100);
		media("b.mp4", 100);
		MainActivity main = startScanned();
		// The first item is captured before the delete, so its id can be checked in the
		// preferences afterwards.
		Video video = (Video) list(main).getAdapter().getItem(0);
		// The long press sets row 0 as the target for the context items that follow.
		list(main).getOnItemLongClickListener().onItemLongClick(list(main), row(main, 0), 0, 0);
		main.onContextItemSelected(new RoboMenuItem(MainActivity.VIDEO_ACTION_PLAY));
		assertEquals(a.getPath(), shadowOf(main).getNextStartedActivity().getStringExtra(VideoActivity.INTENT_VIDEO_URI));
		// Cancelling the confirmation keeps the file; the long press is repeated before the second
		// delete so the target is set again.
		main.onContextItemSelected(new RoboMenuItem(MainActivity.VIDEO_ACTION_DELETE));
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.exists());
		list(main).getOnItemLongClickListener().onItemLongClick(list(main), row(main, 0), 0, 0);
		main.onContextItemSelected(new RoboMenuItem(MainActivity.VIDEO_ACTION_DELETE));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(a.exists());
		assertEquals("[b.mp4]", rows(main).toString());
		// Deleting also removes the video's entry, keyed "v_" plus its id, from the
		// video_preference store.
		assertFalse(app().getSharedPreferences("video_preference", 0).contains("v_" + video.id));
	}

	private static void add(MainActivity main, String url) {
		// Opens the add dialog from the menu, types into the dialog's view and confirms; callers
		// then check whether a row appeared or the player started.
		shadowOf(main).clickMenuItem(R.id.btn_add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(url);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void networkListAddsAndPlaysStreamsButNotLocalPaths() throws Exception {
		MainActivity main = startScanned();
		// Switching navigation to the network location shows the network list, which starts empty.
		main.getSupportActionBar().setSelectedNavigationItem(MainActivity.LOCATION_NET);
		run(50);
		assertEquals("[]", rows(main).toString());
		// Blank text, a plain path and a file: uri are all refused, so no player starts and no row
		// is added.
		add(main, "  ");
		add(main, "/sdcard/a.mp4");
		add(main, "file:///sdcard/a.mp4");
		assertNull(shadowOf(main).getNextStartedActivity());
		// Surrounding spaces are trimmed; the row is named after the url's last path segment, and
		// the player starts with the trimmed url.
		add(main, " rtsp://example.test/live/stream ");
		assertEquals("[stream]", rows(main).toString());
		assertEquals("rtsp://example.test/live/stream", shadowOf(main).getNextStartedActivity().getStringExtra(VideoActivity.INTENT_VIDEO_URI));
		// saved: a new start lists it again
		app().onCreate();
		// After the restart this load returns the saved stream.
		assertEquals("[stream]", names(VideoManager.mgr().load(null, false)));
	}

	@Test
	public void removeAdsStaysUnpaidUntilPaid() throws Exception {
		MainActivity main = startMain();
		ViewGroup ads = (ViewGroup) main.findViewById(R.id.ac_ad_container);
		// On start the container holds an AdLayout banner.
		assertTrue(ads.getChildAt(0) instanceof AdLayout);
		// While IabHelper reports no payment, the click leaves isUpgraded false and the item stays
		// visible.
		shadowOf(main).clickMenuItem(R.id.btn_remove_ad);
		assertEquals(Boolean.FALSE, PropertyManager.mgr().isUpgraded());
		main.onPrepareOptionsMenu(menu(main));
		assertTrue(menu(main).findItem(R.id.btn_remove_ad).isVisible());
		// After setPaid(true), the same click marks the app upgraded, empties the ad container,
		// and hides the item the next time the menu is prepared.
		IabHelper.setPaid(true);
		shadowOf(main).clickMenuItem(R.id.btn_remove_ad);
		assertEquals(Boolean.TRUE, PropertyManager.mgr().isUpgraded());
		assertEquals(0, ads.getChildCount());
		main.onPrepareOptionsMenu(menu(main));
		assertFalse(menu(main).findItem(R.id.btn_remove_ad).isVisible());
	}

	@Test
	public void billingErrorToastsAndUpgradeNoticeStartsThePurchase() throws Exception {
		// The billing service is reported unavailable, and with run_count preset to 4 the upgrade
		// notice is showing on start.
		IabHelper.setServiceAvailable(false);
		restartWith("run_count", 4);
		MainActivity main = startMain();
		View notice = main.findViewById(R.id.upgradeNotice);
		assertEquals(View.VISIBLE, notice.getVisibility());
		// Pressing upgrade hides the notice and then shows the billing error toast, because no
		// purchase can begin.
		main.findViewById(R.id.upgradeBtn).performClick();
		assertEquals(View.GONE, notice.getVisibility());
		assertEquals(main.getString(R.string.could_not_billing), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateNoticeOnTheThirdRunOpensTheMarket() throws Exception {
		// run_count is 2 before this start, which makes it the third run, the one that shows the
		// rate notice.
		restartWith("run_count", 2);
		MainActivity main = startMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rateNotice).getVisibility());
		main.findViewById(R.id.rateBtn).performClick();
		// The rate button opens the app's market page, records the rating, hides the notice, and
		// leaves the banner in place.
		assertEquals("market://details?id=com.rong.superplayer", shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(PropertyManager.mgr().getRated());
		assertEquals(View.GONE, main.findViewById(R.id.rateNotice).getVisibility());
		assertTrue(((ViewGroup) main.findViewById(R.id.ac_ad_container)).getChildAt(0) instanceof AdLayout);
	}

	@Test
	public void rateOnKindleOpensAmazonAndNoMarketToasts() throws Exception {
		restartWith("run_count", 2);
		// Setting Build.MODEL to a Kindle name sends the rate button to the Amazon store page
		// instead.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "Kindle Fire");
		MainActivity main = startMain();
		main.findViewById(R.id.rateBtn).performClick();
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.rong.superplayer", shadowOf(main).getNextStartedActivity().getDataString());
		// Resetting run_count and rated brings the notice back for a second activity.
		restartWith("run_count", 2);
		restartWith("rated", false);
		MainActivity other = startMain();
		// checkActivities(true) makes starting an unresolvable intent fail, so the market launch
		// fails, a toast is shown and rated stays false.
		shadowOf(app()).checkActivities(true);
		other.findViewById(R.id.rateBtn).performClick();
		assertEquals(other.getString(R.string.couldnt_launch_market), ShadowToast.getTextOfLatestToast());
		assertFalse(PropertyManager.mgr().getRated());
	}

	@Test
	public void amazonBannerReloadsAndMoPubTakesOverWhenItFails() throws Exception {
		MainActivity main = startMain();
		ViewGroup ads = (ViewGroup) main.findViewById(R.id.ac_ad_container);
		AdLayout banner = (AdLayout) ads.getChildAt(0);
		// One load happens at start and one more within 35 seconds of main-looper time, so the
		// banner reloads on a timer.
		assertEquals(1, banner.getLoadCount());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
		assertEquals(2, banner.getLoadCount());
		// Once loads fail, the next cycle replaces the banner with a loaded MoPubView, and it is
		// the container's only child.
		AdLayout.setFailLoads(true);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
		assertTrue(ads.getChildAt(0) instanceof MoPubView);
		assertTrue(((MoPubView) ads.getChildAt(0)).isLoaded());
		assertEquals(1, ads.getChildCount());
	}

	@Test
	public void storedVideoReadsBackAndBadEntriesAreDropped() {
		// fromUri takes the name from the last path segment, space included.
		Video video = Video.fromUri("/sdcard/Movies/a b.mp4");
		video.duration = 125000000L;
		video.pos = 42;
		video.level = 1;
		video.parent = "/sdcard/Movies";
		// toString gives the stored form and the String constructor parses it back; the copy must
		// be valid, equal, and serialise the same way.
		Video back = new Video(video.toString());
		assertTrue(back.valid);
		assertEquals(video, back);
		assertEquals(video.toString(), back.toString());
		assertEquals("a b.mp4", back.name);
		// 125000000 microseconds is 125 seconds, shown as 02:05.
		assertEquals("02:05", back.getDurationTxt());
		// A null string, or one not written by Video, gives an invalid Video rather than an
		// exception.
		assertFalse(new Video((String) null).valid);
		assertFalse(new Video("not stored by a Video").valid);
		// An http uri is not local but counts as existing, while a file: uri to a missing path
		// does not exist.
		assertFalse(Video.fromUri("http://example.test/a.mp4").isLocal());
		assertTrue(Video.fromUri("http://example.test/a.mp4").isExist());
		assertFalse(Video.fromUri("file:///nowhere/a.mp4").isExist());
	}
}
