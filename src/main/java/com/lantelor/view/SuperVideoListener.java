/*
 * Receives playback-session events and applies them to the view it holds. Most callbacks build
 * data on the calling thread and post the UI work through view.post, so subtitle, surface,
 * wake-lock and controller changes run in posted order on the view's thread. Decoded subtitle
 * lines are queued into the open subtitle, errors either skip to the next entry or rebuild the
 * session with software decoding, and onPrepared sets sizes, tracks, resume position and surface
 * type before starting playback.
 */
package com.lantelor.view;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.View;

import com.b.a.R;
import com.lantelor.model.AudioList;
import com.lantelor.model.Video;
import com.lantelor.subtitle.EmbedSubtitle;
import com.lantelor.subtitle.Subtitle.Line;
import com.lantelor.util.FileUtil;
import com.lantelor.util.PropertyManager;
import com.lantelor.util.VideoManager;

import java.io.File;

class SuperVideoListener implements VideoListener {

	final SuperVideoView view;

	SuperVideoListener(SuperVideoView view) {
		this.view = view;
	}

	/**
	 * Drops one trailing CRLF or LF so the queued text has no empty last line: "a\r\n" becomes
	 * "a", while "a\n\n" keeps one break.
	 */
	public void onAssSubtitle(final long startTime, final long duration,
			String content) {
		if (content != null) {
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			} else if (content.endsWith("\n")) {
				content = content.substring(0, content.length() - 1);
			}
		}
		final Line line = new Line(content, startTime, startTime + duration,
				null);
		// Lines that arrive while no subtitle is open are dropped, because the null check runs
		// when the post executes.
		view.post(new Runnable() {

			@Override
			public void run() {
				if (view.subtitle != null) {
					view.subtitle.addLine(line);
				}
			}

		});
	}

	public void onAssSubtitleHeader(final String content) {
		view.post(new Runnable() {

			@Override
			public void run() {
				if (view.subtitle != null
						&& view.subtitle instanceof EmbedSubtitle) {
					((EmbedSubtitle) view.subtitle).initAssHeader(content);
				}
			}

		});
	}

	/**
	 * data must hold at least w*h ARGB pixels or createBitmap throws; the end time is start plus
	 * duration, as for text lines.
	 */
	public void onBitmapSubtitle(final long startTime, final long duration,
			int[] data, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(data, w, h, Config.ARGB_8888);
		final Line line = new Line(bitmap, startTime, startTime + duration,
				null);
		view.post(new Runnable() {

			@Override
			public void run() {
				if (view.subtitle != null) {
					view.subtitle.addLine(line);
				}
			}

		});
	}

	public void onVideoSize(final int w, final int h) {
		// Dimensions are stored at once, so the posted resize reads whatever values are newest
		// when it runs.
		view.mVideoWidth = w;
		view.mVideoHeight = h;
		view.post(new Runnable() {

			@Override
			public void run() {
				if (view.surfaceView.getHolder() != null) {
					view.surfaceView.getHolder().setFixedSize(
							view.mVideoWidth, view.mVideoHeight);
					view.onVideoViewSizeChange();
				}
			}
		});
	}

	public void onTextSubtitle(final long startTime, final long duration,
			String content) {
		final Line line = new Line(content, startTime, startTime + duration,
				null);
		view.post(new Runnable() {

			@Override
			public void run() {
				if (view.subtitle != null) {
					view.subtitle.addLine(line);
				}
			}

		});
	}
	
	public void onError() {
		view.lastVideoError = true;
		int decoderType = VideoSession.DECODER_TYPE_NONE;
		if (view.session != null) {
			decoderType = view.session.getDecoderType();

		}
		// Any type other than hard or soft, including the none default when no session exists,
		// drops the failed entry and advances; hard and soft both rebuild the session with
		// forceUseSW set.
		if (decoderType != VideoSession.DECODER_TYPE_HARD && decoderType != VideoSession.DECODER_TYPE_SOFT) {
			view.playNext(true);
		} else {
			// retry the current video with the software decoder
			view.post(new Runnable() {

				@Override
				public void run() {
					Video currentVideo = view.playList.current();
					currentVideo.forceUseSW = true;
					view.setDataSource(currentVideo);
					view.prepare(currentVideo.forceUseSW);
				}
			});

		}

	}

	public void onPrepared() {

		view.post(new Runnable() {

			@Override
			public void run() {
				// Size comes from the session first, so the surface and layout match before
				// subtitles and playback are set up.
				view.mVideoWidth = view.session.getWidth();
				view.mVideoHeight = view.session.getHeight();
				view.surfaceView.getHolder().setFixedSize(view.mVideoWidth,
						view.mVideoHeight);
				view.onVideoViewSizeChange();

				view.subtitleList.init(view.context, view.session, new File(
						view.playList.current().uri));
				Video currentVideo = view.playList.current();
				if (view.subtitleList.isShow()) {
					// A chosen index wins, 0 (none) too. Otherwise track 1 opens only if the
					// subtitle preference is on.
					if (currentVideo.forceSubtitleIndex >= 0) {
						view.subtitle = view.subtitleList
								.open(currentVideo.forceSubtitleIndex);
					} else if (PropertyManager.mgr().showSubtitle()) {
						view.subtitle = view.subtitleList
								.open(1);
					}
				}
				view.subtitleText.setVisibility(View.GONE);
				view.subtitleImg.setVisibility(View.GONE);

				view.audioList = new AudioList();
				view.audioList.init(view.session);

				view.videoController.onPrepared(currentVideo);
				view.videoController.onPopupChange();
				// After an audio-track switch any positive saved position is restored, then the
				// flag is cleared so a later reload uses the normal resume rule.
				if (currentVideo.audioSwitch) {
					if (currentVideo.pos > 0) {
						view.session.seekTo(currentVideo.pos);
					}
					currentVideo.audioSwitch = false;
				} else {
					long duration = view.getDuration();
					// A normal resume needs the saved position more than 10000000 from both ends:
					// with duration 50000000, pos 45000000 fails because it is not below 40000000,
					// so playback starts from zero.
					if (currentVideo.pos > 10000000
							&& currentVideo.pos < duration - 10000000) {
						view.session.seekTo(currentVideo.pos);
					}
				}
				// Hard decoding uses a push-buffer surface, soft and ffmpeg a normal one; any
				// other type is treated as audio only and shows a cover instead of the surface.
				if (view.session.getDecoderType() == VideoSession.DECODER_TYPE_HARD) {
					view.surfaceView.getHolder()
							.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					view.surfaceView.getHolder().setFormat(PixelFormat.RGB_565);
					view.surfaceView.setVisibility(View.VISIBLE);
				} else if (view.session.getDecoderType() == VideoSession.DECODER_TYPE_SOFT
						|| view.session.getDecoderType() == VideoSession.DECODER_TYPE_FFMPEG) {
					view.surfaceView.getHolder()
							.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
					view.surfaceView.getHolder().setFormat(PixelFormat.RGB_565);
					view.surfaceView.setVisibility(View.VISIBLE);
				} else {
					// audio only
					Bitmap coverBitmap = null;
					Video currentMusic = view.playList.current();
					try {
						if (currentMusic != null && currentMusic.thumbnail != null) {
							File f = new File(VideoManager.baseDir,
									currentMusic.thumbnail);
							if (f.exists()) {
								coverBitmap = FileUtil.readBitmapFromPPM(f
										.getPath());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Falls back to the bundled music drawable when there is no thumbnail, the
					// file is missing or reading it fails.
					if(coverBitmap == null){
						coverBitmap = BitmapFactory.decodeResource(view.context.getResources(), R.drawable.music);
					}
					view.audioCover.setImageBitmap(coverBitmap);
					view.audioCover.setVisibility(View.VISIBLE);
				}

				// In popup mode the window is reset to scale 1 once the new video size is known.
				if (view.isPopup()) {
					view.callback.onScale(1);
				}
				view.requestLayout();
				view.invalidate();
				view.play();

			}

		});
	}

	public void onSeeking() {
	}

	public void onSeekFinish() {
		view.post(new Runnable() {

			@Override
			public void run() {
				if (view.subtitle != null) {
					// Clearing lastShowLine and both views makes updateSubtitle draw afresh after
					// the jump instead of keeping the line from before the seek.
					view.lastShowLine = null;
					view.subtitleText.setText(null);
					view.subtitleImg.setImageDrawable(null);
					view.subtitle.reset(view.getDuration());
				}
			}

		});
	}

	public void onIdle() {

	}

	public void onPlay() {
		view.post(new Runnable() {

			@Override
			public void run() {
				// The isHeld check keeps a repeated onPlay from acquiring the lock twice.
				if (view.mWakeLock != null && !view.mWakeLock.isHeld()) {
					view.mWakeLock.acquire();
				}
				view.loadingMask.setVisibility(View.GONE);
			}

		});
	}

	public void onPause() {
		// posted as onPlay's acquire is, so a release never runs before it
		view.post(new Runnable() {

			@Override
			public void run() {
				if (view.mWakeLock != null && view.mWakeLock.isHeld()) {
					view.mWakeLock.release();
				}
			}

		});
	}

	/**
	 * Advances to the next entry and keeps the finished one in the list.
	 */
	public void onFinished() {
		view.playNext(false);
	}

	@Override
	public void onGetDecoderType(int result) {
	}

}
