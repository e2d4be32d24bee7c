/*
 * Checks subtitle parsing and display: SRT, ASS, SAMI and frame-based SUB files written in chosen
 * charsets are parsed and sampled at given seconds, then the player is opened on media with
 * sidecar files or an embedded ASS track and its subtitle TextView is checked as the main looper's
 * clock moves. write encodes text into a media file, at turns seconds into the microseconds
 * getLine takes, open starts VideoActivity on a path, and clockTo idles the looper from the view's
 * current position up to a target second. The last test runs both classes' main methods with
 * System.out captured.
 */
package com.lantelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.b.a.R;
import com.lantelor.activity.VideoActivity;
import com.lantelor.subtitle.Subtitle;
import com.lantelor.subtitle.SubtitleParser;
import com.lantelor.view.SuperVideoView;
import com.lantelor.view.VideoSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;

/** Subtitles in the player, the subtitle formats, and the developer mains. */
public class SubtitleTest extends Harness {

	private static File write(String path, String text, String charset) throws Exception {
		// parseSubtitle gets no charset, so each test's choice of encoding here is what the parser
		// must recognise.
		File file = media(path, 0);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(charset));
		out.close();
		return file;
	}

	/** What shows at second s, in the player's microseconds. */
	private static String at(Subtitle subtitle, double s) {
		// For example 1.5 becomes 1500000; a null line means nothing shows and is returned as an
		// empty string.
		long time = (long) (s * 1000000);
		Subtitle.Line line = subtitle.getLine(time);
		return line == null ? "" : line.getShowLine(time);
	}

	@Test
	public void srtInGbkReadsInTimeOrder() throws Exception {
		String chinese = "这是一个中文字幕的测试，用来检查编码的识别是否正确。我们需要足够长的文字才能让检测器确定它的编码。";
		// Cue 2 precedes cue 1 in the file and lines end in CRLF; the checks need cue 1 at 1.5 s,
		// nothing in the 2.0 to 5.0 s gap at 3 s, and cue 2 at 6 s, so the parsed lines must be in
		// time order.
		File srt = write("a.srt", "2\r\n00:00:05,000 --> 00:00:06,500\r\n" + chinese + "\r\n\r\n"
				+ "1\r\n00:00:01,000 --> 00:00:02,000\r\nfirst\r\n<i>second</i>\r\n\r\n", "GBK");
		Subtitle subtitle = SubtitleParser.parseSubtitle(srt, 30);
		// The cue's two text lines are joined with <br> and its italic tag is kept.
		assertEquals("first<br><i>second</i>", at(subtitle, 1.5));
		assertEquals("", at(subtitle, 3));
		assertEquals(chinese, at(subtitle, 6));
	}

	@Test
	public void assInUtf16KeepsTheTextFieldOnly() throws Exception {
		// The text starts with a byte order mark and is written as UTF-16LE; the Comment event
		// spans 0 to 9 s, yet at 1.4 s nothing shows, so Comment events are not displayed.
		File ass = write("a.ass", "\uFEFF[Script Info]\nTitle: t\n\n[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
				+ "Comment: 0,0:00:00.00,0:00:09.00,Default,,0,0,0,,no\n"
				+ "Dialogue: 0,0:00:01.50,0:00:03.00,Default,,0,0,0,,{\\b1}Hello, world\\Nagain\n"
				+ "Dialogue: 0,0:00:1O.00,0:00:12.00,Default,,0,0,0,,bad time\n", "UTF-16LE");
		Subtitle subtitle = SubtitleParser.parseSubtitle(ass, 30);
		assertEquals("", at(subtitle, 1.4));
		// Text is the last Format field, so its comma survives; the {\b1} override is dropped and
		// \N becomes a newline.
		assertEquals("Hello, world\nagain", at(subtitle, 2));
	}

	@Test
	public void smiLinesLastUntilTheNextSync() throws Exception {
		File smi = write("a.smi", "<SAMI><BODY>\n<SYNC Start=1000><P Class=ENCC>One\n<SYNC Start=2000><P Class=ENCC>&nbsp;\n"
				+ "<SYNC Start=3000><P Class=ENCC>Two<br>lines\n<SYNC Start=4000><P Class=ENCC>Three\n<SYNC Start=5000><P Class=ENCC>Tom &amp; Jerry\n</BODY></SAMI>", "UTF-8");
		Subtitle subtitle = SubtitleParser.parseSubtitle(smi, 30);
		assertEquals("One", at(subtitle, 1.5));
		// The &nbsp; sync at 2000 blanks the text until the next sync at 3000.
		assertEquals("", at(subtitle, 2.5));
		assertEquals("Two<br>lines", at(subtitle, 3.5));
		assertEquals("Three", at(subtitle, 4.5));
		// The last sync has no successor yet still shows at 100 s, with &amp; decoded.
		assertEquals("Tom & Jerry", at(subtitle, 100));
	}

	@Test
	public void subTurnsFramesIntoTimes() throws Exception {
		File sub = write("a.sub", "{30}{60}Hello|World\n{90}{120}Bye\n", "UTF-8");
		// The 30 passed here turns frame numbers into seconds: {30}{60} spans 1.0 to 2.0 s and
		// {90}{120} 3.0 to 4.0 s, while | splits lines.
		Subtitle subtitle = SubtitleParser.parseSubtitle(sub, 30);
		assertEquals("", at(subtitle, 0.9));
		assertEquals("Hello\nWorld", at(subtitle, 1.5));
		assertEquals("Bye", at(subtitle, 3.5));
	}

	private VideoActivity open(File video) {
		VideoActivity player = Robolectric.buildActivity(VideoActivity.class,
				new Intent().putExtra(VideoActivity.INTENT_VIDEO_URI, video.getPath())).setup().get();
		// run(300) lets the player open the file and set up its subtitles before the test looks.
		run(300);
		return player;
	}

	private static void clockTo(SuperVideoView view, double s) {
		long now = view.getPosition();
		// getPosition is in microseconds, so now/1000 is milliseconds: at 2000000 and s of 5.5 the
		// looper idles 3500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (s * 1000 - now / 1000)));
		run(100);
	}

	@Test
	public void subtitleFilesShowAtTheirTimeAndTheDialogSwitchesThem() throws Exception {
		File video = media("Movies/a.mp4", 1201);
		write("Movies/a.srt", "1\n00:00:05,000 --> 00:00:06,000\nfrom srt\n\n2\n00:00:20,000 --> 00:00:21,000\nfrom srt\n\n"
				+ "3\n00:00:30,000 --> 00:00:31,000\nfrom srt\n", "UTF-8");
		// At 30 frames a second these cues cover 5 to 6, 20 to 21 and 30 to 31 s, the same windows
		// as the SRT file, so either file shows at each probe.
		write("Movies/a.sub", "{150}{180}from sub\n{600}{630}from sub\n{900}{930}from sub\n", "UTF-8");
		restartWith("subtitle_size", 30);
		restartWith("subtitle_color", 0xffffff00);
		restartWith("subtitle_position_l", 40);
		restartWith("subtitle_position_p", 70);
		VideoActivity player = open(video);
		SuperVideoView view = (SuperVideoView) player.findViewById(R.id.superVideoView);
		TextView text = (TextView) player.findViewById(R.id.subtitle_text);
		// The size is stored in sp, so it is converted to pixels and compared within half a pixel.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, player.getResources().getDisplayMetrics()), text.getTextSize(), 0.5f);
		assertEquals(0xffffff00, text.getCurrentTextColor());
		int dp = view.getScreenOrientation() == android.content.res.Configuration.ORIENTATION_LANDSCAPE ? 40 : 70;
		// Landscape uses the 40 dp setting and portrait 70, scaled by density and truncated, so 70
		// at density 1.5 gives 105.
		assertEquals((int) (dp * player.getResources().getDisplayMetrics().density), text.getPaddingBottom());
		player.findViewById(R.id.sub_select_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		assertEquals(3, items.getCount());
		assertEquals(player.getString(R.string.disable_subtitle), items.getItem(0));
		String first = (String) items.getItem(1);
		// Item 1 is already checked, so the first subtitle file is active from the moment the
		// player opens.
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		clockTo(view, 5.5);
		assertEquals(View.VISIBLE, text.getVisibility());
		// The shown text equals "from " plus the item's label without its first two characters.
		assertEquals("from " + first.substring(2), text.getText().toString());
		clockTo(view, 11.5);
		// At 11.5 s neither file has a cue, and the view is hidden rather than just emptied.
		assertEquals(View.GONE, text.getVisibility());
		// Item 2 switches to the other file; the 20.5 s probe falls inside its second cue.
		shadowOf(dialog).clickOnItem(2);
		run(100);
		clockTo(view, 20.5);
		String second = (String) items.getItem(2);
		assertEquals("from " + second.substring(2), text.getText().toString());
		player.findViewById(R.id.sub_select_btn).performClick();
		// Item 0 turns subtitles off.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		run(100);
		assertEquals("", text.getText().toString());
		player.findViewById(R.id.audio_select_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		run(300);
		clockTo(view, 30.5);
		// 30.5 s lies within both files' last cues, so empty text shows that changing the audio
		// track leaves subtitles off.
		assertEquals("", text.getText().toString());
	}

	@Test
	public void embeddedAssTrackShowsTheEventsText() throws Exception {
		VideoActivity player = open(media("a.mkv", 3));
		SuperVideoView view = (SuperVideoView) player.findViewById(R.id.superVideoView);
		player.findViewById(R.id.sub_select_btn).performClick();
		assertEquals("#2 eng", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(1));
		// The player's private session is reached by reflection so ASS data can be fed in
		// directly.
		VideoSession session = ReflectionHelpers.getField(view, "session");
		session.onAssSubtitleHeader("[Script Info]\n[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n");
		// 2000000 and 1000000 match the event's 0:00:02.00 start and one-second length in
		// microseconds.
		session.onAssSubtitle(2000000, 1000000, "Dialogue: 0,0:00:02.00,0:00:03.00,Default,,0,0,0,,{\\i1}Hi, you\\Nthere\r\n");
		run(50);
		clockTo(view, 2.5);
		TextView text = (TextView) player.findViewById(R.id.subtitle_text);
		assertEquals(View.VISIBLE, text.getVisibility());
		// The {\i1} override and trailing CRLF are gone, and \N became a newline.
		assertEquals("Hi, you\nthere", text.getText().toString());
	}

	@Test
	public void developerMainsRunAsWritten() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each println reach the byte buffer at once.
		System.setOut(new PrintStream(printed, true));
		try {
			Subtitle.main(new String[0]);
			// The SAMI file is written at this path before SubtitleParser.main runs, and the
			// checks below expect its output to begin with "time:".
			File smi = new File("f:/subtitle/test.smi");
			smi.getParentFile().mkdirs();
			FileOutputStream file = new FileOutputStream(smi);
			file.write("<SYNC Start=1000><P>One\n<SYNC Start=2000><P>Two\n".getBytes("UTF-8"));
			file.close();
			SubtitleParser.main(new String[0]);
		} finally {
			// Restoring in finally keeps System.out captured for no later test even when a main
			// throws.
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\n");
		// Subtitle.main's first printed line must be the text null.
		assertEquals("null", lines[0].trim());
		assertTrue(lines[1], lines[1].startsWith("time:"));
	}
}
