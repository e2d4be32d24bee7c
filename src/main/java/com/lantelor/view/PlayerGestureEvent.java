/*
 * Turns touch gestures on the video view into player actions for a VideoController. onDown resets
 * per-gesture state and records which side was pressed. onScroll decides from its first event
 * whether the drag is vertical or horizontal. A vertical drag adjusts volume on the right side and
 * screen brightness on the left. A horizontal drag pauses playback and previews a seek target,
 * which onClick then commits. With no movement, onClick toggles the controls instead. Pinch
 * scaling and onPopupDrag resize and move the view, and their flags keep the click from toggling
 * controls. While the controller is locked, scrolls do nothing and a click goes to its lock
 * method.
 */
package com.lantelor.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import com.lantelor.util.PropertyManager;

public class PlayerGestureEvent extends GestureDetector.SimpleOnGestureListener
		implements ScaleGestureDetector.OnScaleGestureListener, View.OnClickListener {
	private static final int SIDE_LEFT = 1;
	private static final int SIDE_RIGHT = 2;

	private VideoController videoController;
	private SuperVideoView videoView;
	private Activity context;
	private AudioManager audioManager;

	/**
	 * Side the current press started on, set in onDown; 0 until a press lands outside the middle
	 * band.
	 */
	private int eventSide = 0;
	/**
	 * Raw screen coordinates the popup drag measures from; moved forward as whole-pixel steps are
	 * applied.
	 */
	private float popupDragX;
	private float popupDragY;
	/**
	 * Running sums of scroll distances; scrollY is zeroed after each volume or brightness step, so
	 * each step needs another 10 pixels.
	 */
	private float scrollX;
	private float scrollY;
	private boolean isVertical = false;// 是否纵向滑动
	private boolean isBegin = true;// 是否开始滑动
	private boolean isScroll = false;// 是否发生过滑动
	private boolean isDrag = false;// 浮窗是否正在拖动
	private boolean isScale = false;// 浮窗是否正在缩放大小
	/**
	 * Replaced in the constructor by the music stream's maximum volume; used as the scale of the
	 * volume OSD.
	 */
	private int audioMax = 10;

	private long currentPosition = 0;// 移动的时候当前的进度
	private long videoDuration = 0;// 移动的时候视频的长度
	/**
	 * Seek target in the player's microseconds; never above the duration, and kept from going
	 * below 0 when the start position was positive.
	 */
	private long targetPosition = 0;
	private long windTime = 0;// 快进时间
	private boolean isWind = false;// 是否快进

	public PlayerGestureEvent(VideoController videoController) {
		this.videoController = videoController;
		this.videoView = videoController.getVideoView();
		this.context = (Activity) videoController.getContext();
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.audioMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onClick(View v) {
		if (videoController.locked) {// 屏幕锁定的时候,只能执行点击事件
			videoController.lock();
		} else if (!isScroll && !isDrag && !isScale) {
			if (videoController.isUiShow) {
				videoController.hide();
			} else {
				videoController.show();
			}
		} else {
			// A seek is committed only after a horizontal drag worth more than 10 ms (10 * 1000
			// us).
			if (!isVertical && isWind && Math.abs(windTime) > 10 * 1000) {// 快进退有动作才执行
				videoView.seekTo(targetPosition);
				videoView.play();
			}
		}

		// Clears the controller's scroll flag, which onScroll sets, once the click has been
		// handled.
		videoController.isScroll = false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		popupDragX = e.getRawX();
		popupDragY = e.getRawY();

		scrollX = 0;
		scrollY = 0;
		isBegin = true;
		isScroll = false;
		isDrag = false;
		isScale = false;

		isWind = false;
		windTime = 0;
		currentPosition = 0;

		// The left and right bands exclude the middle fifth: with a width of 1000, left is below
		// 400 and right is above 600. A press between them keeps the previous side.
		int width = videoView.getWidth();
		int x = (int) (e.getX() * e.getXPrecision());
		if (x < (width / 2 - width / 10)) {
			eventSide = SIDE_LEFT;
		} else if (x > (width / 2 + width / 10)) {
			eventSide = SIDE_RIGHT;
		}

		return false;
	}

	public void onPopupDrag(MotionEvent e) {
		// A pinch earlier in this gesture blocks dragging until the next onDown.
		if (!isScale) {
			if (!isDrag) {
				float x = e.getRawX() - popupDragX;
				float y = e.getRawY() - popupDragY;
				// Squared distance: a move of up to 5 pixels from the press, such as (3, 4) giving
				// 25, is ignored. Once past that, the drag stays active until the next onDown.
				float distance = x * x + y * y;
				if (distance <= 25) {
					return;
				} else {
					isDrag = true;
				}
			}

			// Moves by the whole pixels since the origin; the origin moves by those alone, so the
			// fractions carry over to the next event.
			int dx = (int) (e.getRawX() - popupDragX);
			int dy = (int) (e.getRawY() - popupDragY);
			videoView.onPopupDrag(dx, dy);
			popupDragX += dx;
			popupDragY += dy;
		}
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Marks the gesture as a pinch, so onPopupDrag stops moving the view and onClick does not
		// toggle the controls.
		isScale = true;
		float scale = detector.getScaleFactor();
		videoView.onScale(scale);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	/**
	 * 
	 * @param e1	初次点
	 * @param e2	滑动后点
	 * @param distanceX	x方向滑动距离
	 * @param distanceY	y方向滑动距离
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Set before the lock check, so a locked screen still counts the gesture as a scroll.
		isScroll = true;
		videoController.isScroll = true;

		if (videoController.locked) {
			return true;
		}

		// GestureDetector reports distances as previous minus current position, so moving the
		// finger up or left makes them positive.
		scrollX += distanceX;
		scrollY += distanceY;

		// Direction is decided once per gesture from the first scroll event; equal components
		// count as vertical. A horizontal gesture snapshots position and duration as the seek
		// base.
		if (isBegin) {
			isVertical = Math.abs(distanceY) >= Math.abs(distanceX);
			if (!isVertical) {
				currentPosition = videoView.getPosition();
				videoDuration = videoView.getDuration();
			}
		}
		isBegin = false;

		if (isVertical) {
			if (eventSide == SIDE_RIGHT) {//上下滑动右边控制音量--取整相当与除以10
				if (audioManager != null) {
					// Each 10 pixels of upward travel raises the volume one step, and each 10
					// pixels downward lowers it.
					if (scrollY >= 10) {
						volumeUp();
						scrollY = 0;
					} else if (scrollY <= -10) {
						volumeDown();
						scrollY = 0;
					}

				}
			} else if (eventSide == SIDE_LEFT) {//上下滑动左边控制亮度 --取整相当与除以10
				if (scrollY >= 10) {
					WindowManager.LayoutParams attributes = context.getWindow().getAttributes();

					// Example: brightness 0.5 becomes 0.6 and the OSD shows 6 of 10. A negative
					// value, meaning no override, becomes 0.05.
					float brightness = attributes.screenBrightness + 0.1f;
					if (brightness > 1) {
						brightness = 1;
					} else if (brightness < 0.05) {
						brightness = 0.05f;
					}
					attributes.screenBrightness = brightness;
					attributes.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

					int current = (int) (attributes.screenBrightness * 10);
					videoController.setBrightnessOsd(current, 10);
					// Saves the new level through PropertyManager as well as applying it to this
					// window.
					PropertyManager.mgr().setBrightness(attributes.screenBrightness);
					context.getWindow().setAttributes(attributes);
					scrollY = 0;
				} else if (scrollY <= -10) {
					WindowManager.LayoutParams attributes = context.getWindow().getAttributes();

					// Same as the upward step with 0.1 taken away: 0.05 becomes -0.05, which is
					// raised back to the 0.05 floor.
					float brightness = attributes.screenBrightness - 0.1f;
					if (brightness > 1) {
						brightness = 1;
					} else if (brightness < 0.05) {
						brightness = 0.05f;
					}
					attributes.screenBrightness = brightness;
					attributes.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

					int current = (int) (attributes.screenBrightness * 10);
					videoController.setBrightnessOsd(current, 10);
					PropertyManager.mgr().setBrightness(attributes.screenBrightness);
					context.getWindow().setAttributes(attributes);
					scrollY = 0;
				}

			}
		} else {
			// Net horizontal travel of at most 2 pixels is ignored. Once past that, wind mode
			// stays on for the rest of the gesture, even if the finger comes back.
			if (Math.abs(scrollX) > 2)// 移动的距离太小的忽略
				isWind = true;

			if (isWind) {
				// Playback stays paused while previewing; onClick restarts it only when it commits
				// a seek.
				if (videoView.isPlaying()) {
					videoView.pause();
				}

				int base = 25;
				// Dragging right makes scrollX negative and the offset positive. A scrollX of -4
				// gives 4 * 25 * 1000 = 100000 us forward, in the player's microseconds.
				long time = (long) (scrollX) * base * -1000;
				// The target uses this event's offset. When the target is clamped at 0 or at the
				// duration, the offset is clamped to match.
				targetPosition = currentPosition + time;
				if (currentPosition > 0 && targetPosition < 0) {
					targetPosition = 0;
				}
				if (targetPosition > videoDuration) {
					targetPosition = videoDuration;
				}
				// onClick reads this clamped offset to decide whether the drag was long enough to
				// seek.
				windTime = targetPosition - currentPosition;

				videoController.setSeekOsd(targetPosition, windTime);
			}
		}

		return true;
	}

	/**
	 * Lowers the music stream one step with no flags, so no system volume UI appears, then shows
	 * the new level out of audioMax on the controller's OSD.
	 */
	public void volumeDown() {
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
		videoController.setAudioOsd(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), audioMax);
	}

	/**
	 * Same as volumeDown, one step up.
	 */
	public void volumeUp() {
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
		videoController.setAudioOsd(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), audioMax);
	}
}
