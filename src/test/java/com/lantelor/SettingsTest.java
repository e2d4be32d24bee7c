/*
 * Opens the settings activity through the main screen's settings item, then checks what its
 * preferences show and store. Every listed preference must have a title and summary. Setting a
 * preference must change what PropertyManager returns, and a player started afterwards must honour
 * the orientation. The seek bar preferences map their progress to stored values and clamp them.
 * The subtitle colour dialog stores its pick only on the positive button. openSettings checks that
 * the started intent targets SettingActivity, and builds that activity from the same intent.
 */
package com.lantelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.b.a.R;
import com.lantelor.activity.MainActivity;
import com.lantelor.activity.SettingActivity;
import com.lantelor.activity.VideoActivity;
import com.lantelor.util.PropertyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

/** The settings screen from the menu, and what its preferences store. */
public class SettingsTest extends Harness {

	private static SettingActivity openSettings() {
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.btn_setting);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The intent the menu click started is reused, so the settings screen gets exactly what
		// the main screen sent.
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	@SuppressWarnings("deprecation")
	private static Preference find(SettingActivity settings, String key) {
		return settings.findPreference(key);
	}

	@Test
	public void everySettingShowsStoresAndIsRead() throws Exception {
		SettingActivity settings = openSettings();
		String[] keys = { "orientation", "loop", "subtitle", "subtitle_size", "subtitle_color", "subtitle_position_l",
				"subtitle_position_p", "play_music", "play_music_bg", "play_video_bg", "custom_suffix" };
		for (String key : keys) {
			Preference preference = find(settings, key);
			// The key is the assertion message, so a preference without a title or summary is
			// named in the failure.
			assertTrue(key, preference.getTitle().length() > 0 && preference.getSummary().length() > 0);
		}
		assertEquals(settings.getString(R.string.orientation_title), find(settings, "orientation").getTitle());
		((ListPreference) find(settings, "orientation")).setValue("7");
		// The list value is the string "7"; PropertyManager returns it as the int 7, and a player
		// started afterwards requests that orientation.
		assertEquals(7, PropertyManager.mgr().getOrientation());
		VideoActivity player = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra(VideoActivity.INTENT_VIDEO_URI, media("a.mp4", 100).getPath())).setup().get();
		assertEquals(7, player.getRequestedOrientation());
		((CheckBoxPreference) find(settings, "loop")).setChecked(false);
		((CheckBoxPreference) find(settings, "subtitle")).setChecked(false);
		((CheckBoxPreference) find(settings, "play_music")).setChecked(true);
		((CheckBoxPreference) find(settings, "play_music_bg")).setChecked(false);
		((CheckBoxPreference) find(settings, "play_video_bg")).setChecked(true);
		((EditTextPreference) find(settings, "custom_suffix")).setText("foo,bar");
		// Each checkbox and the suffix text is read back through PropertyManager; "foo,bar" gives
		// two suffixes.
		assertFalse(PropertyManager.mgr().isLoop());
		assertFalse(PropertyManager.mgr().showSubtitle());
		assertTrue(PropertyManager.mgr().isPlayMusic());
		assertFalse(PropertyManager.mgr().isPlayMusicBackground());
		assertTrue(PropertyManager.mgr().isPlayVideoBackground());
		assertEquals(2, PropertyManager.mgr().getCustomSuffix().size());
	}

	private static SeekBar seekBar(View view) {
		// The seek bar is the first child of the preference view's container.
		return (SeekBar) ((ViewGroup) view.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
	}

	@Test
	public void seekBarsStoreTheirIntWithinTheirRange() {
		SettingActivity settings = openSettings();
		// getView(null, null) builds a fresh view; the size starts at 25 with "sp" as its unit.
		View size = find(settings, "subtitle_size").getView(null, null);
		assertEquals("25", ((TextView) size.findViewById(R.id.seekBarPrefValue)).getText().toString());
		assertEquals("sp", ((TextView) size.findViewById(R.id.seekBarPrefUnitsRight)).getText().toString());
		// Progress 20 stores 30, so the value is progress plus 10, and the label follows; progress
		// 500 is held at 60.
		seekBar(size).setProgress(20);
		assertEquals(30, PropertyManager.mgr().getSubtitleFontSize());
		assertEquals("30", ((TextView) size.findViewById(R.id.seekBarPrefValue)).getText().toString());
		seekBar(size).setProgress(500);
		assertEquals(60, PropertyManager.mgr().getSubtitleFontSize());
		// The position bars store their progress unchanged: 45 and 0.
		seekBar(find(settings, "subtitle_position_l").getView(null, null)).setProgress(45);
		seekBar(find(settings, "subtitle_position_p").getView(null, null)).setProgress(0);
		assertEquals(45, PropertyManager.mgr().getSubtitlePosition_L());
		assertEquals(0, PropertyManager.mgr().getSubtitlePosition_P());
	}

	private static void touch(View view, float x, float y) {
		// Only a down event is sent, and the picker views already act on it.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void colourPickerStoresThePickedColour() {
		SettingActivity settings = openSettings();
		AmbilWarnaPreference colour = (AmbilWarnaPreference) find(settings, "subtitle_color");
		// onClick is called through ReflectionHelpers to open the picker dialog without a real
		// click.
		ReflectionHelpers.callInstanceMethod(colour, "onClick");
		run(50);
		AlertDialog dialog = colour.getDialog();
		View hue = dialog.findViewById(R.id.ambilwarna_viewHue);
		View square = dialog.findViewById(R.id.ambilwarna_viewSatBri);
		// A touch halfway down the hue bar and at the top-right corner of the
		// saturation/brightness square picks a colour; cancel leaves the stored colour white.
		touch(hue, 0, hue.getHeight() / 2f);
		touch(square, square.getWidth(), 0);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(50);
		assertEquals(Color.WHITE, PropertyManager.mgr().getSubtitleColor());
		ReflectionHelpers.callInstanceMethod(colour, "onClick");
		run(50);
		dialog = colour.getDialog();
		hue = dialog.findViewById(R.id.ambilwarna_viewHue);
		square = dialog.findViewById(R.id.ambilwarna_viewSatBri);
		touch(hue, 0, hue.getHeight() / 2f);
		touch(square, square.getWidth(), 0);
		// The same touches, confirmed with the positive button, store Color.CYAN.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(50);
		assertEquals(Color.CYAN, PropertyManager.mgr().getSubtitleColor());
	}
}
