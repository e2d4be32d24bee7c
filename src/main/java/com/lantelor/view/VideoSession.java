/*
 * Drives one native player. The constructor starts a dedicated HandlerThread and initialises the
 * native side with the video's uri and forced audio stream. Playback commands are posted to that
 * thread as small task objects, so they run one at a time in call order. Native events come back
 * through the VideoListener methods, which record decoder type and duration and forward each call
 * to the listener given at construction. lock guards isDestroy, the position and playing queries
 * and the duration read. destroy posts a ReleaseTask that quits the thread's looper, after which
 * further commands are dropped.
 */
package com.lantelor.view;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.lantelor.model.Video;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoSession implements VideoListener {

	/**
	 * Values reported through onGetDecoderType; NONE is the starting value and the one isAudioOnly
	 * tests.
	 */
	public static final int DECODER_TYPE_NONE = -1;
	public static final int DECODER_TYPE_FFMPEG = 0;
	public static final int DECODER_TYPE_SOFT = 1;
	public static final int DECODER_TYPE_HARD = 2;

	private static final Set sessionCache = new HashSet();
	static {
		Collections.synchronizedCollection(sessionCache);
	}

	private VideoListener listener;
	private int mDecoderType = DECODER_TYPE_NONE;
	private long duration;
	private Video video;

	/**
	 * Native handle passed to nativeGetPosition and nativeSetSurface; ReleaseTask sets it to 0.
	 */
	int pSuperPlayer;
	/**
	 * Set only by ReleaseTask on the session thread; checked under lock by the queries and before
	 * posting commands.
	 */
	boolean isDestroy = false;
	Handler handler;
	/**
	 * True while SeekTask runs, so getPosition reports seekTime instead of asking the native
	 * player.
	 */
	boolean isSeeking = false;
	/**
	 * Last requested seek target, stored by seekTo before its task is posted.
	 */
	private long seekTime;
	final Object lock = new Object();

	public VideoSession(Video video, VideoListener listener) {
		this.video = video;
		this.listener = listener;

		// One thread per session; it ends when ReleaseTask quits its looper.
		HandlerThread thread = new HandlerThread("VideoSession");
		thread.start();
		this.handler = new Handler(thread.getLooper());

		nativeInit(video.uri, video.forceAudioStream);
	}

	private native int nativeGetAudioStreamIndex();

	private native int nativeGetDecoderType();

	private native long nativeGetDuration();

	private native long nativeGetPosition(int pSuperPlayer);

	private native int nativeGetHeight();

	private native int nativeGetWidth();

	private native void nativeInit(String uri, int forceAudioStream);

	private native boolean nativeIsPlaying();

	final native int nativePause();

	final native int nativePlay();

	final native int nativePrepare(boolean ffmpeg);

	final native int nativeReset();

	final native int nativeSeekTo(long seekTime);

	final native int nativeSetSurface(int pSuperPlayer, Surface surface);

	/**
	 * Only checks the flag. The flag becomes true when the posted ReleaseTask runs, so two calls
	 * before then post two tasks, and the second finds isDestroy set and does nothing.
	 */
	public synchronized void destroy() {
		synchronized (lock) {
			if (isDestroy) {
				return;
			}
		}

		handler.post(new ReleaseTask(this));
	}

	@Override
	protected void finalize() throws Throwable {
		// Lets a session that was never destroyed release its native player when it is collected.
		destroy();

		super.finalize();
	}

	public int getAudioStreamIndex() {
		return nativeGetAudioStreamIndex();
	}

	/**
	 * Stays DECODER_TYPE_NONE until the native side reports a decoder.
	 */
	public int getDecoderType() {
		return mDecoderType;
	}

	/**
	 * 0 until onPrepared has run.
	 */
	public long getDuration() {
		return duration;
	}

	public int getHeight() {
		return nativeGetHeight();
	}

	/**
	 * Example: after seekTo(5000000) this returns 5000000 until SeekTask finishes; after destroy
	 * it returns 0.
	 */
	public long getPosition() {
		long result = 0;
		synchronized (lock) {
			if (isDestroy) {
				result = 0;
			} else if (isSeeking) {
				result = seekTime;
			} else {
				result = nativeGetPosition(pSuperPlayer);
			}
		}

		return result;
	}

	public int getWidth() {
		return nativeGetWidth();
	}

	/**
	 * True until a decoder type other than NONE is reported.
	 */
	public boolean isAudioOnly() {
		return mDecoderType == DECODER_TYPE_NONE;
	}

	public boolean isPlaying() {
		boolean result = false;
		synchronized (lock) {
			if (!isDestroy) {
				result = nativeIsPlaying();
			}
		}

		return result;
	}

	public native int nativeCloseSubtitle();

	public native List nativeGetAudioInfo();

	public native List nativeGetSubtitleInfo();

	public native int nativeOpenSubtitle(int stream);

	@Override
	public void onAssSubtitle(long startTime, long endTime, String sub) {
		listener.onAssSubtitle(startTime, endTime, sub);
	}

	@Override
	public void onAssSubtitleHeader(String sub) {
		listener.onAssSubtitleHeader(sub);
	}

	@Override
	public void onBitmapSubtitle(long startTime, long endTime, int[] buffer, int width, int height) {
		listener.onBitmapSubtitle(startTime, endTime, buffer, width, height);
	}

	@Override
	public void onError() {
		listener.onError();
	}

	@Override
	public void onFinished() {
		listener.onFinished();
	}

	@Override
	public void onGetDecoderType(int type) {
		// Stored before forwarding, so getDecoderType and isAudioOnly already see it inside the
		// listener's callback.
		mDecoderType = type;

		listener.onGetDecoderType(mDecoderType);
	}

	@Override
	public void onIdle() {
		listener.onIdle();
	}

	@Override
	public void onPause() {
		listener.onPause();
	}

	@Override
	public void onPlay() {
		listener.onPlay();
	}

	@Override
	public void onPrepared() {
		// Read once here under lock, before the listener hears of it, so getDuration is valid
		// inside onPrepared.
		synchronized (lock) {
			duration = nativeGetDuration();
		}
		listener.onPrepared();
	}

	@Override
	public void onSeekFinish() {
		listener.onSeekFinish();
	}

	@Override
	public void onSeeking() {
		listener.onSeeking();
	}

	@Override
	public void onTextSubtitle(long startTime, long endTime, String text) {
		listener.onTextSubtitle(startTime, endTime, text);
	}

	@Override
	public void onVideoSize(int width, int height) {
		listener.onVideoSize(width, height);
	}

	/**
	 * pause, play, prepare and setSurface skip posting once the session is destroyed; the native
	 * call itself runs later on the session thread.
	 */
	public void pause() {
		synchronized (lock) {
			if (isDestroy) {
				return;
			}
		}

		handler.post(new PauseTask(this));
	}

	public void play() {
		synchronized (lock) {
			if (isDestroy) {
				return;
			}
		}

		handler.post(new PlayTask(this));
	}

	public void prepare(boolean ffmpeg) {
		synchronized (lock) {
			if (isDestroy) {
				return;
			}
		}

		handler.post(new PrepareTask(this, ffmpeg));
	}

	public void seekTo(long seekTime) {
		// Stored before posting, so getPosition can report it while SeekTask runs.
		this.seekTime = seekTime;
		handler.post(new SeekTask(this, seekTime));
	}

	public void setSurface(Surface surface) {
		synchronized (lock) {
			if (isDestroy) {
				return;
			}
		}

		handler.post(new SurfaceTask(this, surface));
	}
}
