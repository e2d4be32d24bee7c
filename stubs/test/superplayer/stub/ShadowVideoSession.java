/*
 * Stand-in for the native player library (libffmpeg and libsuperplayerNN), which is a renderer and
 * a device's decoder and is not rebuilt: Robolectric runs these methods in place of VideoSession's
 * natives. It decodes nothing; duration, frame size and tracks come from the file's length (a
 * stream's address), so they stay the same for the same file, and it calls back the session as the
 * library would, from the session's thread. Times are in microseconds.
 */
package superplayer.stub;

import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import com.lantelor.model.AudioList;
import com.lantelor.subtitle.SubtitleInfo;
import com.lantelor.view.VideoSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(VideoSession.class)
public class ShadowVideoSession {
	static final List<String> AUDIO_SUFFIX = Arrays.asList("mp3", "mp2", "wma", "ape", "aac", "ac3", "flac", "m4a", "amr", "wav");
	private static final String[] LANGUAGES = { "eng", "chi", "jpn" };

	@RealObject
	private VideoSession real;

	private String uri;
	private int forceAudioStream;
	private long measure;
	private int decoderType = VideoSession.DECODER_TYPE_NONE;
	private boolean prepared;
	private boolean playing;
	private long position;
	private long startedAt;
	private final Runnable finishJob = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	/** The local path of a uri, or null for a stream. */
	static String path(String uri) {
		if (uri.startsWith("file://")) {
			return uri.substring(7);
		}
		return uri.startsWith("/") ? uri : null;
	}

	/** The number the stream's properties come from: a file's length, else its address. */
	static long measure(String uri) {
		String path = path(uri);
		return path != null ? new File(path).length() : uri.hashCode() & 0x7fffffffL;
	}

	static boolean isAudio(String uri) {
		int dot = uri.lastIndexOf('.');
		return dot >= 0 && AUDIO_SUFFIX.contains(uri.substring(dot + 1).toLowerCase());
	}

	/** One to ten minutes. */
	static long duration(long measure) {
		return (60 + measure % 540) * 1000000L;
	}

	static int width(String uri, long measure) {
		return isAudio(uri) ? 0 : 320 + (int) (measure % 4) * 160;
	}

	static int height(String uri, long measure) {
		return width(uri, measure) * 9 / 16;
	}

	static int audioTracks(long measure) {
		return 1 + (int) (measure % 3);
	}

	static int subtitleTracks(long measure) {
		return (int) (measure / 3 % 2);
	}

	@Implementation
	protected void nativeInit(String uri, int forceAudioStream) {
		this.uri = uri;
		this.forceAudioStream = forceAudioStream;
	}

	@Implementation
	protected synchronized int nativePrepare(boolean ffmpeg) {
		String path = path(uri);
		if (path != null && !new File(path).isFile()) {
			real.onError();
			return -1;
		}
		measure = measure(uri);
		decoderType = isAudio(uri) ? VideoSession.DECODER_TYPE_NONE : ffmpeg ? VideoSession.DECODER_TYPE_FFMPEG : VideoSession.DECODER_TYPE_HARD;
		real.onGetDecoderType(decoderType);
		if (path != null && new File(path).length() == 0) {
			real.onError();
			return -1;
		}
		prepared = true;
		position = 0;
		real.onVideoSize(width(uri, measure), height(uri, measure));
		real.onPrepared();
		return 0;
	}

	@Implementation
	protected synchronized int nativePlay() {
		if (!prepared) {
			return -1;
		}
		if (!playing) {
			startedAt = SystemClock.uptimeMillis();
			playing = true;
			scheduleFinish();
		}
		real.onPlay();
		return 0;
	}

	@Implementation
	protected synchronized int nativePause() {
		if (playing) {
			position = currentPosition();
			playing = false;
			handler().removeCallbacks(finishJob);
		}
		real.onPause();
		return 0;
	}

	@Implementation
	protected synchronized int nativeSeekTo(long seekTime) {
		if (!prepared) {
			return -1;
		}
		real.onSeeking();
		position = Math.max(0, Math.min(seekTime, duration(measure)));
		startedAt = SystemClock.uptimeMillis();
		if (playing) {
			scheduleFinish();
		}
		real.onSeekFinish();
		return 0;
	}

	@Implementation
	protected synchronized int nativeReset() {
		handler().removeCallbacks(finishJob);
		playing = false;
		prepared = false;
		position = 0;
		return 0;
	}

	@Implementation
	protected int nativeSetSurface(int pSuperPlayer, Surface surface) {
		return 0;
	}

	@Implementation
	protected synchronized long nativeGetPosition(int pSuperPlayer) {
		return prepared ? currentPosition() : 0;
	}

	@Implementation
	protected synchronized long nativeGetDuration() {
		return prepared ? duration(measure) : 0;
	}

	@Implementation
	protected synchronized int nativeGetWidth() {
		return prepared ? width(uri, measure) : 0;
	}

	@Implementation
	protected synchronized int nativeGetHeight() {
		return prepared ? height(uri, measure) : 0;
	}

	@Implementation
	protected synchronized boolean nativeIsPlaying() {
		return playing;
	}

	@Implementation
	protected synchronized int nativeGetDecoderType() {
		return decoderType;
	}

	/** The forced track when the file has it, else the first. */
	@Implementation
	protected synchronized int nativeGetAudioStreamIndex() {
		return forceAudioStream >= 1 && forceAudioStream <= audioTracks(measure) ? forceAudioStream : 1;
	}

	/** Stream 0 is the picture, then the audio tracks, then the subtitle tracks. */
	@Implementation
	protected synchronized List nativeGetAudioInfo() {
		List list = new ArrayList();
		for (int i = 0; i < audioTracks(measure); i++) {
			AudioList.AudioInfo info = new AudioList.AudioInfo();
			info.streamIndex = 1 + i;
			info.language = LANGUAGES[i % LANGUAGES.length];
			list.add(info);
		}
		return list;
	}

	@Implementation
	protected synchronized List nativeGetSubtitleInfo() {
		List list = new ArrayList();
		for (int i = 0; i < subtitleTracks(measure); i++) {
			SubtitleInfo info = new SubtitleInfo();
			info.streamIndex = 1 + audioTracks(measure) + i;
			info.language = LANGUAGES[i % LANGUAGES.length];
			list.add(info);
		}
		return list;
	}

	@Implementation
	protected synchronized int nativeOpenSubtitle(int stream) {
		int first = 1 + audioTracks(measure);
		return stream >= first && stream < first + subtitleTracks(measure) ? 0 : -1;
	}

	@Implementation
	protected int nativeCloseSubtitle() {
		return 0;
	}

	private long currentPosition() {
		long now = position + (playing ? (SystemClock.uptimeMillis() - startedAt) * 1000 : 0);
		return Math.min(now, duration(measure));
	}

	private Handler handler() {
		return ReflectionHelpers.getField(real, "handler");
	}

	private void scheduleFinish() {
		handler().removeCallbacks(finishJob);
		handler().postDelayed(finishJob, (duration(measure) - position) / 1000);
	}

	private void finish() {
		synchronized (this) {
			if (!playing || currentPosition() < duration(measure)) {
				return;
			}
			position = duration(measure);
			playing = false;
		}
		real.onFinished();
	}
}
