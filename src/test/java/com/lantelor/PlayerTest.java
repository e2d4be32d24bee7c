/*
 * Opens the player activity under Robolectric on files created by media(...), and checks how each
 * kind of intent is resolved to a title, resuming, the audio cover, the controller, moving through
 * a folder's playlist, the software retry, drag and key gestures, snapshots, switching audio
 * tracks, the floating popup and stopping. open builds the activity with setup() and keeps its
 * controller in a field, so pause and stop calls later in a test act on the most recently opened
 * player. clock moves main-looper time forward, so position updates and end-of-item handling
 * happen without real waiting. Positions and durations from the view are in microseconds and are
 * divided by 1000000 wherever seconds are compared.
 */
package com.lantelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.b.a.R;
import com.lantelor.activity.EmptyActivity;
import com.lantelor.activity.VideoActivity;
import com.lantelor.model.Video;
import com.lantelor.util.PropertyManager;
import com.lantelor.util.VideoManager;
import com.lantelor.util.TimeUtil;
import com.lantelor.view.SuperVideoView;
import com.lantelor.view.VideoSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import superplayer.stub.StubServer;

import java.io.File;
import java.time.Duration;

/** The player screen on the player-library stand-in: opening, playback, controls, playlist, gestures, snapshots, audio tracks, the popup and leaving. */
public class PlayerTest extends Harness {
	/**
	 * Replaced on every open call; tests use it to drive lifecycle changes on the latest player.
	 */
	private ActivityController<VideoActivity> controller;

	private VideoActivity open(Intent intent) {
		// setup() takes the activity through create, start and resume; run(300) then gives
		// playback time to begin before callers inspect the player.
		controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
		run(300);
		return controller.get();
	}

	private VideoActivity open(File file) {
		// The path goes into the same video extra the main screen uses to start the player.
		return open(new Intent(app(), VideoActivity.class).putExtra(VideoActivity.INTENT_VIDEO_URI, file.getPath()));
	}

	private static SuperVideoView view(VideoActivity player) {
		return (SuperVideoView) player.findViewById(R.id.superVideoView);
	}

	private static String text(VideoActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private static void awaitTitle(VideoActivity player, String name) throws Exception {
		// Title and playing state must hold together; the name is the assertion message if the
		// wait gives up.
		assertTrue(name, await(() -> name.equals(text(player, R.id.title_text)) && view(player).isPlaying()));
	}

	private static void clock(long seconds) {
		// Main-looper time moves forward by whole seconds, then run(200) lets the work posted by
		// those timers complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		run(200);
	}

	/** A finger put down at (x, y), moved by (dx, dy) in ten steps, and lifted. */
	private static void drag(View v, float x, float y, float dx, float dy) {
		// Every event shares the down time t, moves are 10 ms apart and the up comes at t+110; the
		// tenth move already lands at (x+dx, y+dy).
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		run(100);
	}

	/** Answers MediaStore's DATA column for one content uri. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric creates the provider; every query
		 * returns it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes whatever projection the caller asked for and holds one row whose
			// only value is path, so it fits a single-column query.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports the same mp4 video type; the write methods below change nothing.
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void opensFromTheExtraFileContentSdcardAndStream() throws Exception {
		// The same file is opened by extra, by file uri, by /sdcard path, through the content
		// provider and as a shared stream.
		File a = media("Movies/a.mp4", 1000);
		startMain();
		assertEquals("a.mp4", text(open(a), R.id.title_text));
		assertEquals("a.mp4", text(open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(a))), R.id.title_text));
		// For the /sdcard form, only playback is checked, not the title.
		VideoActivity sdcard = open(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Movies/a.mp4")));
		assertTrue(view(sdcard).isPlaying());
		MediaProvider.path = a.getPath();
		// Registers MediaProvider under the media.test authority, so the content uri below
		// resolves to a's path.
		Robolectric.buildContentProvider(MediaProvider.class).create("media.test");
		assertTrue(view(open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media.test/video/1")))).isPlaying());
		VideoActivity sent = open(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(a)));
		assertEquals("a.mp4", text(sent, R.id.title_text));
		// An ACTION_VIEW with no data finishes the player and posts an error form whose exception
		// field mentions the intent error; the wait allows up to 10000.
		VideoActivity none = open(new Intent(Intent.ACTION_VIEW));
		assertTrue(none.isFinishing());
		assertTrue(StubServer.awaitForm("/send_error", 10000).get("exception").contains("intent error"));
	}

	@Test
	public void playsFromTheLoadingMaskAndResumesWhereItWasLeft() throws Exception {
		startMain();
		// The scan is allowed to finish before the file is created and opened.
		assertTrue(await(() -> PropertyManager.mgr().getLastScanTime() > 0));
		File a = media("Movies/take-7.mp4", 1000);
		VideoActivity player = open(a);
		awaitTitle(player, "take-7.mp4");
		// Once playback starts, the loading mask is gone and the video surface is shown.
		assertEquals(View.GONE, player.findViewById(R.id.loading_mask).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.videoView).getVisibility());
		assertTrue(view(player).isPlaying());
		// After thirty seconds of play, back closes the player; reopening the same file must
		// resume at 30000000 microseconds or later.
		clock(30);
		player.onBackPressed();
		run(100);
		assertTrue(player.isFinishing());
		VideoActivity again = open(a);
		awaitTitle(again, "take-7.mp4");
		assertTrue(view(again).getPosition() >= 30000000L);
	}

	@Test
	public void musicShowsTheCover() throws Exception {
		File song = media("song.mp3", 100);
		VideoActivity player = open(song);
		// An mp3 plays as audio only, and the cover replaces the video view.
		assertTrue(view(player).isAudioOnly());
		assertEquals(View.VISIBLE, player.findViewById(R.id.audio_cover).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.videoView).getVisibility());
	}

	@Test
	public void controlsShowTimesAndPlayPauseSeekZoomAndLock() throws Exception {
		VideoActivity player = open(media("a.mp4", 1000));
		SuperVideoView view = view(player);
		View controls = player.findViewById(R.id.video_controller);
		assertEquals("a.mp4", text(player, R.id.title_text));
		// The duration is divided down to seconds before formatting; time_text holds a two-digit
		// pair on each side of a colon.
		assertEquals(TimeUtil.formatTime(view.getDuration() / 1000000), text(player, R.id.duration_text));
		assertEquals(View.VISIBLE, player.findViewById(R.id.decoder_img).getVisibility());
		assertTrue(text(player, R.id.time_text).matches("\\d\\d:\\d\\d"));
		// After 65 seconds the position reads 01:05 and the top controller has hidden itself; a
		// tap (a drag with no movement) brings it back.
		clock(65);
		assertEquals("01:05", text(player, R.id.position_text));
		assertEquals(View.GONE, player.findViewById(R.id.controller_top).getVisibility());
		drag(controls, 160, 200, 0, 0);
		assertEquals(View.VISIBLE, player.findViewById(R.id.controller_top).getVisibility());
		// play_btn toggles between pause and play.
		player.findViewById(R.id.play_btn).performClick();
		run(100);
		assertFalse(view.isPlaying());
		player.findViewById(R.id.play_btn).performClick();
		run(100);
		assertTrue(view.isPlaying());
		SeekBar seek = (SeekBar) player.findViewById(R.id.video_progress);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
		// The seek takes effect between start and stop tracking; progress 200000 lands at 200
		// seconds, so the bar counts milliseconds.
		listener.onStartTrackingTouch(seek);
		seek.setProgress(200000);
		listener.onStopTrackingTouch(seek);
		run(100);
		assertEquals(200, view.getPosition() / 1000000);
		player.findViewById(R.id.zoom_btn).performClick();
		assertTrue(player.findViewById(R.id.zoom_btn).isSelected());
		// Locking shows the lock mask, and back does nothing until unlock_img is pressed.
		player.findViewById(R.id.lock_btn).performClick();
		assertTrue(view.isLocked());
		assertEquals(View.VISIBLE, player.findViewById(R.id.lock_mask).getVisibility());
		player.onBackPressed();
		assertFalse(player.isFinishing());
		player.findViewById(R.id.unlock_img).performClick();
		assertFalse(view.isLocked());
	}

	@Test
	public void playlistGoesThroughTheFolderAndSkipsMissingFiles() throws Exception {
		// Three files in one folder with looping off; next and previous move through them in name
		// order.
		File a = media("Movies/a.mp4", 100);
		File b = media("Movies/b.mp4", 100);
		media("Movies/c.mp4", 100);
		restartWith("loop", false);
		startMain();
		assertTrue(await(() -> PropertyManager.mgr().getLastScanTime() > 0));
		VideoActivity player = open(a);
		// Previous on the first item only shows a toast.
		player.findViewById(R.id.previous_btn).performClick();
		run(100);
		assertEquals(player.getString(R.string.is_first_video), ShadowToast.getTextOfLatestToast());
		// With b.mp4 deleted, next fails on b, shows play_error and moves on to c.
		b.delete();
		player.findViewById(R.id.next_btn).performClick();
		awaitTitle(player, "c.mp4");
		assertEquals(player.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
		// Next on the last item shows is_last_video; previous goes from c straight back to a,
		// because b is still missing.
		player.findViewById(R.id.next_btn).performClick();
		run(100);
		assertEquals(player.getString(R.string.is_last_video), ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.previous_btn).performClick();
		awaitTitle(player, "a.mp4");
		// 170 seconds of play runs a to its end and on to c; another 170 seconds ends c, and with
		// looping off the player finishes.
		clock(170);
		awaitTitle(player, "c.mp4");
		clock(170);
		assertTrue(await(() -> player.isFinishing()));
		// A file alone in its folder and an rtsp stream each still play, titled by their last path
		// segment.
		awaitTitle(open(media("Inbox/lone.mp4", 100)), "lone.mp4");
		awaitTitle(open(new Intent(Intent.ACTION_VIEW, Uri.parse("rtsp://cam.harbour.example/live/quay.sdp"))), "quay.sdp");
	}

	@Test
	public void loopStartsAgainAndABadFileIsRetriedInSoftwareThenSkipped() throws Exception {
		// The zero-length a.mp4 cannot play; it is marked forceUseSW in the manager and passed
		// over for b.mp4, while the decoder for b stays hardware.
		File bad = media("Movies/a.mp4", 0);
		media("Movies/b.mp4", 100);
		startMain();
		assertTrue(await(() -> PropertyManager.mgr().getLastScanTime() > 0));
		VideoActivity player = open(bad);
		awaitTitle(player, "b.mp4");
		assertTrue(VideoManager.mgr().findCurrent(Video.fromUri(bad.getPath())).forceUseSW);
		assertEquals(VideoSession.DECODER_TYPE_HARD, view(player).getDecoderType());
		// Looping is not turned off here, so after b ends the list starts again and lands on b,
		// without finishing the player.
		clock(120);
		awaitTitle(player, "b.mp4");
		assertFalse(player.isFinishing());
		// Another file in the same folder opened afterwards still plays.
		awaitTitle(open(media("Movies/c.mp4", 100)), "c.mp4");
	}

	@Test
	public void dragsAndKeysChangeVolumeBrightnessAndPosition() throws Exception {
		VideoActivity player = open(media("a.mp4", 1000));
		View controls = player.findViewById(R.id.video_controller);
		// The horizontal start point picks the gesture: near the right edge volume, near the left
		// edge brightness, in the middle seeking.
		int width = controls.getWidth();
		AudioManager audio = (AudioManager) player.getSystemService(android.content.Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// An upward drag of 40 px at 90% of the width raises the music volume and shows the OSD.
		drag(controls, width * 0.9f, 300, 0, -40);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
		assertEquals(View.VISIBLE, player.findViewById(R.id.osd_mask).getVisibility());
		volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Volume-down lowers the stream by one step, and the OSD shows the current level over the
		// maximum.
		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals((volume - 1) + "/" + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), text(player, R.id.osd_text));
		// An upward drag on the left side raises brightness above 0.85; the OSD shows brightness
		// times ten, truncated, so 0.9 reads 9/10.
		drag(controls, width * 0.1f, 300, 0, -40);
		float brightness = PropertyManager.mgr().getBrightness();
		assertTrue(brightness > 0.85f);
		assertEquals((int) (brightness * 10) + "/10", text(player, R.id.osd_text));
		long before = view(player).getPosition();
		// A 100 px horizontal drag in the middle seeks forward, and the OSD shows the target time
		// and the offset.
		drag(controls, width * 0.5f, 300, 100, 0);
		// 100 px at 25000 us each
		assertEquals(TimeUtil.formatTime((before + 2500000L) / 1000000) + " (+00:02)", text(player, R.id.osd_text));
		// The position may drift by up to 150000 microseconds through playback during the drag,
		// and playback continues.
		assertEquals(before + 2500000L, view(player).getPosition(), 150000L);
		assertTrue(view(player).isPlaying());
	}

	@Test
	public void snapshotSavesAJpegOrToastsTheError() throws Exception {
		File a = media("a.mp4", 1000);
		VideoActivity player = open(a);
		// The toast is snapshot_ok, which ends in ": ", followed by the path of the saved file;
		// that file must not be empty.
		player.findViewById(R.id.snapshot_btn).performClick();
		assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
		String toast = ShadowToast.getTextOfLatestToast();
		String ok = player.getString(R.string.snapshot_ok);
		assertTrue(toast, toast.startsWith(ok) && ok.endsWith(": "));
		assertTrue(new File(toast.substring(ok.length())).length() > 0);
		// without mounted storage, snapshots go to the app's own files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// VideoManager.init runs again so the storage change is picked up; the next path then
		// starts under the app's files directory.
		VideoManager.init(app());
		// Clearing toasts makes the await see only the new one.
		ShadowToast.reset();
		player.findViewById(R.id.snapshot_btn).performClick();
		assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(ok + app().getFilesDir()));
		// With the source file gone, the snapshot fails and snapshot_error is shown.
		a.delete();
		player.findViewById(R.id.snapshot_btn).performClick();
		assertTrue(await(() -> player.getString(R.string.snapshot_error).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void anotherAudioTrackRestartsAtTheSamePosition() throws Exception {
		VideoActivity player = open(media("a.mp4", 2000));
		// After 40 seconds the audio dialog lists three tracks, the third being "#3 jpn"; picking
		// list item 2 restarts on stream index 3 at the same 40 seconds.
		clock(40);
		player.findViewById(R.id.audio_select_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, dialog.getListView().getAdapter().getCount());
		assertEquals("#3 jpn", dialog.getListView().getAdapter().getItem(2));
		shadowOf(dialog).clickOnItem(2);
		run(300);
		assertEquals(3, view(player).getAudioStreamIndex());
		assertEquals(40, view(player).getPosition() / 1000000);
		assertTrue(view(player).isPlaying());
	}

	@Test
	public void popupFloatsDragsScalesAndComesBack() throws Exception {
		VideoActivity player = open(media("a.mp4", 1000));
		SuperVideoView view = view(player);
		// The popup item sends a HOME category intent and turns the view into a floating
		// system-alert window with a close button.
		player.onOptionsItemSelected(new RoboMenuItem(R.id.btn_popup));
		assertEquals(Intent.CATEGORY_HOME, shadowOf(player).getNextStartedActivity().getCategories().iterator().next());
		assertTrue(view.isPopup());
		assertEquals(View.VISIBLE, view.findViewById(R.id.close_btn).getVisibility());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, params.type);
		int x = params.x;
		View controls = view.getVideoController();
		// A 45 px horizontal drag on the controller moves the window's x by 45, to within 1.
		drag(controls, controls.getWidth() / 2, controls.getHeight() / 2, 45, 0);
		assertEquals(x + 45, params.x, 1);
		int width = params.width;
		// Scaling by 1.5 widens the window.
		view.onScale(1.5f);
		assertTrue(params.width > width);
		// max_btn ends the popup and starts EmptyActivity, which finishes itself at once; the
		// window's x is stored and read back through getPop(0)[0].
		view.findViewById(R.id.max_btn).performClick();
		assertFalse(view.isPopup());
		assertEquals(EmptyActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(EmptyActivity.class).setup().get().isFinishing());
		assertEquals(params.x, PropertyManager.mgr().getPop(0)[0]);
		// After popup_btn, pausing and resuming the activity leaves the view out of popup.
		view.findViewById(R.id.popup_btn).performClick();
		controller.pause().resume();
		assertFalse(view.isPopup());
		// From popup, the close button finishes the player and stops playback.
		view.onPopup();
		view.findViewById(R.id.close_btn).performClick();
		run(100);
		assertTrue(player.isFinishing());
		assertFalse(view.isPlaying());
	}

	@Test
	public void stoppingPausesUnlessBackgroundPlayIsOn() throws Exception {
		VideoActivity player = open(media("a.mp4", 1000));
		// Stopping pauses video by default; with play_video_bg on, video keeps playing, and an mp3
		// keeps playing even with that option off.
		controller.pause().stop();
		run(100);
		assertFalse(view(player).isPlaying());
		restartWith("play_video_bg", true);
		player = open(media("b.mp4", 1000));
		controller.pause().stop();
		run(100);
		assertTrue(view(player).isPlaying());
		restartWith("play_video_bg", false);
		player = open(media("song.mp3", 100));
		controller.pause().stop();
		run(100);
		assertTrue(view(player).isPlaying());
	}

	@Test
	public void formatTimeGivesMinutesAndSeconds() {
		// Seconds become minutes and seconds with no hour field, so 3725 gives 62:05; a negative
		// value keeps its sign, so -9 gives -00:09.
		assertEquals("02:05", TimeUtil.formatTime(125));
		assertEquals("62:05", TimeUtil.formatTime(3725));
		assertEquals("-00:09", TimeUtil.formatTime(-9));
	}
}
