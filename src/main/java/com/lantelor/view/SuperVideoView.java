/*
 * Hosts video playback in a LinearLayout: it inflates the surface, loading mask, audio cover,
 * subtitle views and controller, and owns the current VideoSession and PlayList. openVideo must
 * run before any call that reads playList; setDataSource followed by prepare builds a session
 * whose events reach SuperVideoListener, while PlayListListener turns list moves into new
 * sessions. Sizing flows from onMeasure or video-size events through two dirty flags to a posted
 * setVideoViewSize. The position is saved through VideoManager before seeks, skips and reset, and
 * a screen wake lock follows play and attach state.
 */
package com.lantelor.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.Id;
import com.b.a.Layout;
import com.b.a.Strings;
import com.lantelor.activity.VideoActivity;
import com.lantelor.model.AudioList;
import com.lantelor.model.Callback;
import com.lantelor.model.Video;
import com.lantelor.subtitle.Subtitle;
import com.lantelor.subtitle.SubtitleList;
import com.lantelor.util.PropertyManager;
import com.lantelor.util.VideoManager;

public class SuperVideoView extends LinearLayout {

	public static final int ASPECT_RATIO = 1;
	public static final int ASPECT_FULL = 2;

	public final static int MODE_ACTIVITY = 0;
	public final static int MODE_POPUP = 1;

	Context context;

	SurfaceView surfaceView;
	View loadingMask;
	ImageView audioCover;

	VideoController videoController;
	VideoSession session;

	PlayList playList;

	VideoActivity.VideoCallback callback;

	/**
	 * MODE_ACTIVITY or MODE_POPUP; isPopup and setSubtitlePosition branch on it.
	 */
	private int mode = MODE_ACTIVITY;

	/**
	 * Video dimensions reported by the session; zero until known, which turns off aspect fitting
	 * in setVideoViewSize and calcSize.
	 */
	int mVideoWidth;
	int mVideoHeight;

	boolean lastVideoError = false;

	/**
	 * Toggled by zoom between keeping the video aspect and filling the whole view.
	 */
	private int aspectState = ASPECT_RATIO;

	PlayListListener playListListener = new PlayListListener(this);

	SubtitleList subtitleList = new SubtitleList();
	TextView subtitleText;
	ImageView subtitleImg;
	AudioList audioList;

	private VideoListener listener = new SuperVideoListener(this);

	private int popDefaultSize;
	private int popMinSize;
	private int minSeekHeight;

	PowerManager.WakeLock mWakeLock;

	/**
	 * Dirty flags: wrapperChanged for a new measured view size, videoViewChanged for a new video
	 * size or zoom; either one lets updateVideoViewSize schedule a resize.
	 */
	boolean wrapperChanged = false;
	boolean videoViewChanged = false;

	private int layoutWidth;
	private int layoutHeight;

	public SuperVideoView(Context context) {
		super(context);
		initView();
	}

	public SuperVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SuperVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		// A session that exists when the surface appears is handed it here, and is handed null
		// when the surface goes away.
		public void surfaceCreated(SurfaceHolder holder) {
			if (session != null) {
				session.setSurface(getSurface());
			}

		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			if (session != null) {
				session.setSurface(null);
			}

		}

	};

	private Surface getSurface() {
		return surfaceView.getHolder() == null ? null : surfaceView
				.getHolder().getSurface();
	}

	private void initView() {
		context = getContext();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(Layout.video_view, this);
		surfaceView = (SurfaceView) view.findViewById(Id.videoView);
		audioCover = (ImageView) view.findViewById(Id.audio_cover);

		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(holderCallback);
		// The surface stays hidden until onPrepared picks a decoder and shows it.
		surfaceView.setVisibility(View.GONE);
		loadingMask = findViewById(Id.loading_mask);

		subtitleText = (TextView) findViewById(Id.subtitle_text);
		subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				PropertyManager.mgr().getSubtitleFontSize());
		subtitleText.setTextColor(PropertyManager.mgr().getSubtitleColor());
		subtitleImg = (ImageView) findViewById(Id.subtitle_img);
		setSubtitlePosition();

		videoController = (VideoController) findViewById(Id.video_controller);
		videoController.setVideoView(this);
		aspectState = ASPECT_RATIO;
		videoController.onZoom(aspectState);

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// Screen-bright lock, acquired on play or attach and released on pause or detach;
		// ON_AFTER_RELEASE keeps the screen on a little longer after release.
		mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE,
				"SuperPlayerPM");
		setDefaultBrightness();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// The popup default is 80% of the shorter screen side, truncated to int: 1080x1920 gives
		// 864.
		popDefaultSize = screenWidth >= screenHeight ? screenHeight
				: screenWidth;
		popDefaultSize *= 0.8f;

		float density = getResources().getDisplayMetrics().density;

		// Minimum popup side and the popup height below which the seek bar hides, in dp rounded to
		// pixels: 200dp at density 1.5 is 300px.
		popMinSize = (int) (200 * density + 0.5f);
		minSeekHeight = (int) (150 * density + 0.5f);

		pauseMusic();

		Log.i("", "init super video view finish.....");
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	private native int nativeSetThreadCount(int num);
	
	/**
	 * The loading mask stays visible until onPlay hides it, and the surface stays hidden until
	 * onPrepared shows it for a video decoder.
	 */
	final void prepare(final boolean useSW) {
		post(new Runnable() {

			@Override
			public void run() {
				loadingMask.setVisibility(View.VISIBLE);
				surfaceView.setVisibility(View.GONE);
				if (session != null) {
					session.prepare(useSW);
				}
			}

		});
	}
	
	/**
	 * Stores the current playback position on the current entry and persists it, so onPrepared can
	 * resume there later.
	 */
	private void saveCurrentVideo(){
		final Video currentVideo = playList.current();
		if(currentVideo != null){
			currentVideo.pos = getPosition();
			VideoManager.mgr().saveVideo(currentVideo);
		}
	}
	
	/**
	 * Any previous session is destroyed first so only one exists; every session reports to the
	 * same listener.
	 */
	final void setDataSource(final Video video) {
		if (session != null) {
			session.destroy();
			session = null;
		}
		session = new VideoSession(video, listener);
		post(new Runnable() {

			@Override
			public void run() {
				audioCover.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * In ratio mode the view box is shrunk on one axis to match the video: a 1920x1080 view with
	 * 640x480 video gives 1440x1080. In full mode, or before the video size is known, the surface
	 * takes the whole measured size.
	 */
	final void setVideoViewSize() {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();

		if (aspectState == ASPECT_RATIO && mVideoWidth > 0 && mVideoHeight > 0) {
			if (mVideoWidth * h > w * mVideoHeight) {
				h = w * mVideoHeight / mVideoWidth;
			} else if (mVideoWidth * h < w * mVideoHeight) {
				w = h * mVideoWidth / mVideoHeight;
			}

		}
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.width = w;
		lp.height = h;
		surfaceView.setLayoutParams(lp);
	}

	/**
	 * Posted so setVideoViewSize reads measured sizes after the pass completes; the flags clear in
	 * the posted run, and each post queued before it runs resizes again.
	 */
	private void updateVideoViewSize() {
		if (wrapperChanged || videoViewChanged) {
			post(new Runnable() {

				public void run() {
					wrapperChanged = false;
					videoViewChanged = false;
					setVideoViewSize();
				}

			});
		}
	}

	public void onScale(float scale) {
		callback.onScale(scale);
	}

	public void onVideoViewSizeChange() {
		videoViewChanged = true;
		updateVideoViewSize();
	}

	/**
	 * Popup size for a given width: below popMinSize the width is raised, then the square is cut
	 * to the video aspect. With popMinSize 400 and 1280x720 video, 100 gives 400x225; without a
	 * video size it returns originWidth square.
	 */
	public int[] calcSize(final int originWidth) {
		int finalWidth = originWidth;
		int finalHeight = originWidth;
		if (mVideoWidth != 0 && mVideoHeight != 0) {

			int w = originWidth;
			if (w < popMinSize) {
				w = popMinSize;
			}
			int h = w;
			if (mVideoWidth * h > w * mVideoHeight) {
				h = w * mVideoHeight / mVideoWidth;
			} else if (mVideoWidth * h < w * mVideoHeight) {
				w = h * mVideoWidth / mVideoHeight;
			}

			finalWidth = w;
			finalHeight = h;
		}

		return new int[] { finalWidth, finalHeight };
	}

	public void onPopup() {
		callback.onPopup();
	}

	public void popupFinish() {
		callback.onPopupFinish();
		setSubtitlePosition();
	}

	public void onPopupChange() {
		videoController.onPopupChange();
		setSubtitlePosition();
	}

	public void onPopupResize(int width, int height) {
		if (height < minSeekHeight) {
			videoController.hideSeek();
		} else {
			videoController.showSeek();
		}
	}

	public void onPopupDrag(float changeX, float changeY) {
		callback.onPopupDrag(changeX, changeY);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reacquires the lock only while playing, matching what onPlay would hold.
		if (isPlaying() && mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The video size is the fallback for unspecified specs; a change from the last measured
		// pair marks the wrapper dirty before the resize is scheduled.
		int w = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int h = getDefaultSize(mVideoHeight, heightMeasureSpec);

		if (layoutWidth != w || layoutHeight != h) {
			wrapperChanged = true;
		}
		layoutWidth = w;
		layoutHeight = h;
		updateVideoViewSize();

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		updateVideoViewSize();

		// Subtitle padding is recalculated 200 ms later instead of at once.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				setSubtitlePosition();
			}

		}, 200);
	}

	public void setDefaultBrightness() {
		try {
			int mode = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
			// Automatic brightness is switched to manual so the stored window brightness takes
			// effect; context must be an Activity, and any failure is printed and ignored.
			if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
			Activity activity = (Activity) context;
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.screenBrightness = PropertyManager.mgr().getBrightness();
			activity.getWindow().setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void play() {
		if (session != null) {
			session.play();
			videoController.onVideoPlay();
		}
	}

	public void pause() {
		if (session != null) {
			session.pause();
			videoController.onVideoPause();
		}
	}

	public void seekTo(long pos) {
		// Negative positions are ignored; a valid seek also saves the position.
		if (pos < 0) {
			return;
		}
		if (session != null) {
			session.seekTo(pos);
			saveCurrentVideo();
		}
	}

	/**
	 * Must run before methods that read playList, such as playNext, snapshot or openSubtitle.
	 */
	public void openVideo(String path) {
		playList = new PlayList(path, PropertyManager.mgr().isLoop(),
				playListListener);
	}

	public void snapshot() {
		final Video video = playList.current();
		// Skipped for audio-only sessions; the snapshot is taken on a minimum-priority thread and
		// the result toasts are posted back to the view.
		if (video != null && !session.isAudioOnly()) {
			Thread t = new Thread() {

				@Override
				public void run() {
					VideoManager.mgr().snapshot(video.uri, mVideoWidth,
							mVideoHeight, session.getPosition(),
							new Callback() {

								@Override
								public void onSuccess(Object obj) {
									final String path = (String) obj;
									post(new Runnable() {

										@Override
										public void run() {
											String msg = context
													.getString(Strings.snapshot_ok)
													+ path;
											Toast.makeText(context, msg,
													Toast.LENGTH_SHORT).show();
										}

									});

								}

								@Override
								public void onError(Object obj) {
									post(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(context,
													Strings.snapshot_error,
													Toast.LENGTH_SHORT).show();
										}

									});
								}

							});
				}

			};
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}

	public void playNext(final boolean removeCurrent) {
		// The position is saved before the list moves on, so the entry being left resumes later;
		// removeCurrent is true when called from onError.
		saveCurrentVideo();
		playList.next(playListListener, removeCurrent);
	}

	public void playPrevious() {
		saveCurrentVideo();
		playList.previous(playListListener);
	}

	public void zoom() {
		// Each call flips between the two aspect modes and schedules a resize.
		if (aspectState == ASPECT_RATIO) {
			aspectState = ASPECT_FULL;
		} else {
			aspectState = ASPECT_RATIO;
		}
		videoController.onZoom(aspectState);
		onVideoViewSizeChange();
	}

	public boolean onKeyPress(int keyCode) {
		return videoController.onKeyPress(keyCode);
	}

	public int getAudioStreamIndex() {
		if (session != null) {
			return session.getAudioStreamIndex();
		} else {
			return 0;
		}
	}

	public int getDecoderType() {
		if (session != null) {
			return session.getDecoderType();
		} else {
			return 0;
		}
	}

	public void onActivityStop() {
		// Playback continues in the background for audio with the music preference, for any
		// session with the video preference, or in popup mode; otherwise it pauses.
		if ((isAudioOnly() && PropertyManager.mgr().isPlayMusicBackground())
				|| PropertyManager.mgr().isPlayVideoBackground() || isPopup()) {

		} else {
			pause();
		}
	}

	public void onActivityDestroy() {
		videoController.onActivityDestroy();
	}

	public void reset() {
		saveCurrentVideo();
		if (session != null) {
			session.destroy();
		}
	}

	public boolean isPlaying() {
		return session != null && session.isPlaying();
	}

	public boolean isAudioOnly() {
		return session != null && session.isAudioOnly();
	}

	public boolean isPopup() {
		return mode == MODE_POPUP;
	}

	public long getDuration() {
		return session != null ? session.getDuration() : 0;
	}

	public long getPosition() {
		return session != null ? session.getPosition() : 0;
	}

	public void updateSubtitle(long time) {
		// lastShowLine keeps the same line from being redrawn on each call; a line whose
		// show(time) is false hides both views, and a null line leaves the display as it is.
		if (subtitle != null) {
			Subtitle.Line line = subtitle.getLine(time);
			if (line != null) {
				if (line.show(time)) {
					if (line != lastShowLine) {
						lastShowLine = line;
						if (line.isBitmap) {
							subtitleText.setVisibility(View.GONE);
							subtitleImg.setImageBitmap(line.bitmap);
							subtitleImg.setVisibility(View.VISIBLE);
						} else {
							subtitleImg.setVisibility(View.GONE);
							if (line.isHtml) {
								Spanned s = Html.fromHtml(line
										.getShowLine(time));
								subtitleText.setText(s);
							} else {
								subtitleText.setText(line.getShowLine(time));
							}
							subtitleText.setVisibility(View.VISIBLE);
						}
					}
				} else {
					subtitleText.setVisibility(View.GONE);
					subtitleImg.setVisibility(View.GONE);
				}
			}
		}
	}

	public void pauseMusic() {
		Intent i = new Intent();
		i.setAction("com.android.music.musicservicecommand.pause");
		i.putExtra("command", "pause");
		context.sendBroadcast(i);
	}

	Subtitle subtitle;
	Subtitle.Line lastShowLine = null;

	/**
	 * Clears the shown line and stores the index on the entry, so onPrepared reopens this track
	 * after a reload.
	 */
	public void openSubtitle(int index) {
		lastShowLine = null;
		subtitleText.setText(null);
		subtitleImg.setImageBitmap(null);
		subtitle = subtitleList.open(index);
		playList.current().forceSubtitleIndex = index;
	}

	public void setSubtitlePosition() {
		float density = getResources().getDisplayMetrics().density;
		// Popup mode uses 1dp padding all round; otherwise 3dp with a bottom offset from the
		// landscape or portrait preference, and a square display takes the portrait value.
		if (isPopup()) {
			int padding = (int) (1 * density);
			subtitleText.setPadding(padding, padding, padding, padding);
			subtitleImg.setPadding(padding, padding, padding, padding);
		} else {
			int sub_l = (int) (PropertyManager.mgr()
					.getSubtitlePosition_L() * density);
			int sub_p = (int) (PropertyManager.mgr()
					.getSubtitlePosition_P() * density);
			int showPos = getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? sub_l
					: sub_p;
			int lp = (int) (3 * density);
			subtitleText.setPadding(lp, lp, lp, showPos);
			subtitleImg.setPadding(lp, lp, lp, showPos);
		}
	}

	public int getScreenOrientation() {
		Display d = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		// Compares display width and height: equal is square, narrower is portrait, otherwise
		// landscape.
		return d.getWidth() == d.getHeight() ? Configuration.ORIENTATION_SQUARE
				: d.getWidth() < d.getHeight() ? Configuration.ORIENTATION_PORTRAIT
						: Configuration.ORIENTATION_LANDSCAPE;
	}

	public int getPopDefaultSize() {
		return popDefaultSize;
	}

	public int getMode() {
		return mode;
	}

	public VideoController getVideoController() {
		return videoController;
	}

	public boolean isLocked() {
		return videoController.locked;
	}

	public void setVideoCallback(VideoActivity.VideoCallback callback) {
		this.callback = callback;
	}

	public int getPopMinSize() {
		return popMinSize;
	}

	public void switchAudio(int audioId) {
		// Reloads only when the chosen stream differs; the entry keeps the new stream, the current
		// position and audioSwitch, which onPrepared uses to restore the position.
		int oldStream = session.getAudioStreamIndex();
		int newStream = audioList.getStream(audioId);
		if (oldStream != newStream) {
			Video video = playList.current();
			video.forceAudioStream = newStream;
			video.pos = getPosition();
			video.audioSwitch = true;
			setDataSource(video);
			prepare(video.forceUseSW);
		}
	}
}
