package com.lantelor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.b.a.Id;
import com.b.a.Layout;
import com.b.a.R;
import com.b.a.Strings;
import com.lantelor.model.Video;
import com.lantelor.util.TimeUtil;

/**
 * The controls over the video: top and bottom bars, the lock, the OSD and the touch gestures.
 * Positions are in the player's microseconds; the seek bar counts milliseconds.
 */
public class VideoController extends FrameLayout {
	private static final int UI_TIMEOUT = 5000;
	private static final int OSD_TIMEOUT = 1000;
	private static final int TICK = 500;

	SuperVideoView videoView;
	Context context;
	boolean locked = false;
	boolean isUiShow = false;
	boolean isScroll = false;
	boolean isPlaying = false;

	private View controllerTop;
	private View controllerBottom;
	private View seekContainer;
	private TextView titleText;
	private TextView timeText;
	private TextView positionText;
	private TextView durationText;
	private SeekBar videoProgress;
	private ImageView decoderImg;
	private Button playBtn;
	private View zoomBtn;
	private View lockBtn;
	private View popupBtn;
	private View maxBtn;
	private View closeBtn;
	private View lockMask;
	private View unlockImg;
	private View osdMask;
	private ImageView osdImg;
	private TextView osdText;

	private PlayerGestureEvent gestureEvent;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private boolean seeking = false;

	private Handler handler = new Handler();
	private Runnable hideJob = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
	private Runnable hideOsdJob = new Runnable() {
		@Override
		public void run() {
			osdMask.setVisibility(View.GONE);
		}
	};
	private Runnable hideUnlockJob = new Runnable() {
		@Override
		public void run() {
			unlockImg.setVisibility(View.GONE);
		}
	};
	private Runnable tickJob = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			handler.postDelayed(tickJob, TICK);
		}
	};

	public VideoController(Context context) {
		super(context);
		initView();
	}

	public VideoController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		context = getContext();
		LayoutInflater.from(context).inflate(Layout.video_controller, this);
		controllerTop = findViewById(Id.controller_top);
		controllerBottom = findViewById(Id.controller_bottom);
		seekContainer = findViewById(Id.seek_container);
		titleText = (TextView) findViewById(Id.title_text);
		timeText = (TextView) findViewById(Id.time_text);
		positionText = (TextView) findViewById(Id.position_text);
		durationText = (TextView) findViewById(Id.duration_text);
		videoProgress = (SeekBar) findViewById(Id.video_progress);
		decoderImg = (ImageView) findViewById(Id.decoder_img);
		playBtn = (Button) findViewById(Id.play_btn);
		zoomBtn = findViewById(Id.zoom_btn);
		lockBtn = findViewById(Id.lock_btn);
		popupBtn = findViewById(Id.popup_btn);
		maxBtn = findViewById(Id.max_btn);
		closeBtn = findViewById(Id.close_btn);
		lockMask = findViewById(Id.lock_mask);
		unlockImg = findViewById(Id.unlock_img);
		osdMask = findViewById(Id.osd_mask);
		osdImg = (ImageView) findViewById(Id.osd_img);
		osdText = (TextView) findViewById(Id.osd_text);

		playBtn.setOnClickListener(new PlayPauseClickListener(this));
		findViewById(Id.next_btn).setOnClickListener(new NextClickListener(this));
		findViewById(Id.previous_btn).setOnClickListener(new PreviousClickListener(this));
		findViewById(Id.snapshot_btn).setOnClickListener(new SnapshotClickListener(this));
		popupBtn.setOnClickListener(new PopupButtonClickListener(this));
		maxBtn.setOnClickListener(new PopupClickListener(this));
		closeBtn.setOnClickListener(new PopupFinishClickListener(this));
		controllerTop.setOnClickListener(new ToggleUiClickListener(this));
		zoomBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				videoView.zoom();
				show();
			}
		});
		lockBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lock();
			}
		});
		unlockImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				unlock();
			}
		});
		findViewById(Id.audio_select_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView.audioList != null) {
					showSelectDialog(Strings.audioSelect_title, videoView.audioList.getItems(), videoView.audioList.getCurrentIndex(), false);
				}
			}
		});
		findViewById(Id.sub_select_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDialog(Strings.subtitleSelect_title, videoView.subtitleList.getItems(), videoView.subtitleList.getCurrentIndex(), true);
			}
		});
		videoProgress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					positionText.setText(TimeUtil.formatTime(progress / 1000));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seeking = true;
				handler.removeCallbacks(hideJob);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seeking = false;
				videoView.seekTo(seekBar.getProgress() * 1000L);
				show();
			}
		});
		hide();
	}

	private void showSelectDialog(int title, String[] items, int checked, final boolean subtitle) {
		new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (subtitle) {
					videoView.openSubtitle(which);
				} else {
					videoView.switchAudio(which);
				}
				dialog.dismiss();
			}
		}).show();
	}

	public void setVideoView(SuperVideoView videoView) {
		this.videoView = videoView;
		gestureEvent = new PlayerGestureEvent(this);
		gestureDetector = new GestureDetector(context, gestureEvent);
		scaleDetector = new ScaleGestureDetector(context, gestureEvent);
		handler.removeCallbacks(tickJob);
		handler.post(tickJob);
	}

	public SuperVideoView getVideoView() {
		return videoView;
	}

	/**
	 * In the popup a one-finger move drags the window and two fingers scale it; otherwise the
	 * gestures change volume, brightness or position. Lifting the finger ends the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (videoView.isPopup()) {
			scaleDetector.onTouchEvent(event);
			if (action == MotionEvent.ACTION_DOWN) {
				gestureEvent.onDown(event);
			} else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
				gestureEvent.onPopupDrag(event);
			}
		} else {
			gestureDetector.onTouchEvent(event);
		}
		if (action == MotionEvent.ACTION_UP) {
			gestureEvent.onClick(this);
		}
		return true;
	}

	final void updateProgress() {
		if (videoView == null) {
			return;
		}
		long position = videoView.getPosition();
		long duration = videoView.getDuration();
		timeText.setText(TimeUtil.showTime());
		if (!seeking) {
			positionText.setText(TimeUtil.formatTime(position / 1000000));
			durationText.setText(TimeUtil.formatTime(duration / 1000000));
			videoProgress.setMax((int) (duration / 1000));
			videoProgress.setProgress((int) (position / 1000));
		}
		videoView.updateSubtitle(position);
	}

	public void onPrepared(Video video) {
		titleText.setText(video.name);
		int decoderType = videoView.getDecoderType();
		if (decoderType == VideoSession.DECODER_TYPE_HARD) {
			decoderImg.setImageResource(R.drawable.decoder_hw);
			decoderImg.setVisibility(View.VISIBLE);
		} else if (decoderType == VideoSession.DECODER_TYPE_SOFT || decoderType == VideoSession.DECODER_TYPE_FFMPEG) {
			decoderImg.setImageResource(R.drawable.decoder_sw);
			decoderImg.setVisibility(View.VISIBLE);
		} else {
			decoderImg.setVisibility(View.GONE);
		}
		updateProgress();
		show();
	}

	public void onVideoPlay() {
		isPlaying = true;
		playBtn.setText(R.string.pause);
		playBtn.setSelected(true);
	}

	public void onVideoPause() {
		isPlaying = false;
		playBtn.setText(R.string.play);
		playBtn.setSelected(false);
	}

	public void onZoom(int aspectState) {
		zoomBtn.setSelected(aspectState == SuperVideoView.ASPECT_FULL);
	}

	/**
	 * The popup shows its max and close buttons in place of popup, lock and zoom.
	 */
	public void onPopupChange() {
		boolean popup = videoView.isPopup();
		maxBtn.setVisibility(popup ? View.VISIBLE : View.GONE);
		closeBtn.setVisibility(popup ? View.VISIBLE : View.GONE);
		popupBtn.setVisibility(popup ? View.GONE : View.VISIBLE);
		lockBtn.setVisibility(popup ? View.GONE : View.VISIBLE);
		zoomBtn.setVisibility(popup ? View.GONE : View.VISIBLE);
	}

	public void hideSeek() {
		seekContainer.setVisibility(View.GONE);
	}

	public void showSeek() {
		seekContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the bars for a while; a locked screen shows its unlock button instead.
	 */
	public void show() {
		if (locked) {
			lock();
			return;
		}
		isUiShow = true;
		controllerTop.setVisibility(View.VISIBLE);
		controllerBottom.setVisibility(View.VISIBLE);
		handler.removeCallbacks(hideJob);
		handler.postDelayed(hideJob, UI_TIMEOUT);
	}

	public void hide() {
		isUiShow = false;
		controllerTop.setVisibility(View.GONE);
		controllerBottom.setVisibility(View.GONE);
		handler.removeCallbacks(hideJob);
	}

	/**
	 * Locks the screen: the bars hide and the unlock button shows for a while; taps on a locked
	 * screen show it again.
	 */
	public void lock() {
		hide();
		locked = true;
		lockMask.setVisibility(View.VISIBLE);
		unlockImg.setVisibility(View.VISIBLE);
		handler.removeCallbacks(hideUnlockJob);
		handler.postDelayed(hideUnlockJob, UI_TIMEOUT);
	}

	final void unlock() {
		locked = false;
		handler.removeCallbacks(hideUnlockJob);
		unlockImg.setVisibility(View.GONE);
		lockMask.setVisibility(View.GONE);
		show();
	}

	public boolean onKeyPress(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			gestureEvent.volumeUp();
		} else {
			gestureEvent.volumeDown();
		}
		return true;
	}

	private void showOsd(int image, String text) {
		osdImg.setImageResource(image);
		osdText.setText(text);
		osdMask.setVisibility(View.VISIBLE);
		handler.removeCallbacks(hideOsdJob);
		handler.postDelayed(hideOsdJob, OSD_TIMEOUT);
	}

	public void setBrightnessOsd(int current, int max) {
		showOsd(R.drawable.osd_brightness, current + "/" + max);
	}

	public void setAudioOsd(int current, int max) {
		showOsd(R.drawable.osd_volume, current + "/" + max);
	}

	public void setSeekOsd(long position, long offset) {
		String sign = offset < 0 ? "-" : "+";
		showOsd(R.drawable.osd_seek, TimeUtil.formatTime(position / 1000000) + " (" + sign + TimeUtil.formatTime(Math.abs(offset) / 1000000) + ")");
	}

	public void onActivityDestroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
