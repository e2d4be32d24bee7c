/*
 * Plays a video given by an intent in a full-screen SuperVideoView, and can move that same view
 * into a floating system window and back. onCreate resolves the video location from the
 * INTENT_VIDEO_URI extra, the intent data or EXTRA_STREAM, turning content and file URIs into
 * paths before opening it. popup detaches the view from its layout parent, sends the user to the
 * home screen and adds the view to the WindowManager. popupRestore saves the window's position and
 * size, removes it and reattaches the view to parentView. VideoCallback relays the view's finish,
 * toggle, drag and pinch events into these methods, and getRightPosition clamps placements so part
 * of the window stays on screen.
 */
package com.lantelor.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.b.a.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.lantelor.util.LibUtil;
import com.lantelor.util.LogUtil;
import com.lantelor.util.PropertyManager;
import com.lantelor.view.SuperVideoView;

import java.io.File;

public class VideoActivity extends Activity {
	public final static String INTENT_VIDEO_URI = "i_video_uri";
	/**
	 * Created on the thread that builds the activity, so VideoCallback can post work such as
	 * finish() back onto it.
	 */
	Handler handler = new Handler();
	/**
	 * Remembered in onCreate because popup removes the view from it and popupRestore must put it
	 * back there.
	 */
	ViewGroup parentView;
	SuperVideoView superVideoView;
	/**
	 * Taken from the application context and used to add, move, resize and remove the floating
	 * window.
	 */
	WindowManager wmgr;

	/**
	 * Returns the DATA column of the first row, or null when the query gives no cursor, no rows or
	 * no such column; the cursor is closed whenever one was returned.
	 */
	private String getFilePathFromContentUri(Uri selectedVideoUri, ContentResolver contentResolver) {
		String filePath = null;
		String[] filePathColumn = { MediaStore.Video.Media.DATA };

		Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				filePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			}
			cursor.close();
			return filePath;
		}

		return null;

	}

	/**
	 * Clamps the top-left corner so at least delta pixels of the window stay visible on each axis.
	 * Example: density 2 gives delta 100; a 400 px wide window at x = -350 is moved to -300,
	 * leaving 100 px showing; on a 1080 px wide display, x = 1000 becomes 980.
	 */
	final int[] getRightPosition(int x, int y, int width, int height) {
		int[] pos = { x, y };
		// keep at least 50dp of the popup on screen
		int delta = (int) (getResources().getDisplayMetrics().density * 50.0F);
		Display display = wmgr.getDefaultDisplay();
		int display_width = display.getWidth();
		int display_height = display.getHeight();

		if (x < -width + delta)
			pos[0] = -width + delta;
		if (x > display_width - delta)
			pos[0] = display_width - delta;
		if (y < -height + delta)
			pos[1] = -height + delta;
		if (y > display_height - delta)
			pos[1] = display_height - delta;

		return pos;
	}

	@Override
	public void onBackPressed() {
		// While the view is locked, back is swallowed entirely; otherwise the view is reset before
		// the normal back handling closes the activity.
		if (superVideoView != null) {
			if (superVideoView.isLocked()) {
				return;
			} else {
				superVideoView.reset();
			}
		}

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView runs further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(PropertyManager.mgr().getOrientation());

		wmgr = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		// Only the last branch creates superVideoView; in the other two it stays null, which the
		// null checks in onBackPressed, onKeyDown, onResume, onStop and onDestroy allow for.
		if (!PropertyManager.mgr().isSupport()) {
			LibUtil.showNotSupportDialog(this);
		} else if (LibUtil.needDownloadLib) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			
			finish();
		} else {
			setContentView(R.layout.video);

			superVideoView = (SuperVideoView) findViewById(R.id.superVideoView);
			parentView = (ViewGroup) superVideoView.getParent();

			superVideoView.setVideoCallback(new VideoCallback(this));

			// The explicit extra wins; intent data and then EXTRA_STREAM are tried only when it is
			// absent.
			String videoUri = null;
			if (getIntent() != null && getIntent().getExtras() != null)
				videoUri = (String) getIntent().getExtras().get(INTENT_VIDEO_URI);

			if (videoUri == null) {
				Uri uri = getIntent().getData();
				if (uri == null && getIntent().getExtras() != null) {
					uri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
				}
				if (uri != null) {
					// Content URIs are looked up to a file path, which can come back null; file
					// URIs give their path; any other scheme, or none, is passed on as the whole
					// URI string.
					if (uri.getScheme() != null) {
						if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
							videoUri = getFilePathFromContentUri(uri, getContentResolver());
						} else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
							videoUri = uri.getPath();
						} else {
							videoUri = uri.toString();
						}
					} else {
						videoUri = uri.toString();
					}

					// Rewrites a literal /sdcard/ prefix against the real external storage
					// directory, e.g. /sdcard/Movies/a.mp4 becomes that directory plus
					// Movies/a.mp4.
					if (videoUri != null && videoUri.startsWith("/sdcard/")) {
						File file = new File(Environment.getExternalStorageDirectory(), videoUri.replaceFirst("/sdcard/", ""));
						videoUri = file.getPath();
					}
				}
			}

			// When nothing could be resolved, the intent is reported through LogUtil and the
			// activity closes instead of playing.
			if (videoUri != null) {
				superVideoView.openVideo(videoUri);
			} else {
				LogUtil.sendException(new RuntimeException("intent error:" + getIntent().toString()), VideoActivity.this);
				finish();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_more, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		if (superVideoView != null)
			superVideoView.onActivityDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys go to the view, whose return value decides whether the event counts as
		// handled.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && superVideoView != null)
			return superVideoView.onKeyPress(keyCode);
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		int id = item.getItemId();
		// Only the popup item is handled; any other item leaves the result false.
		if (id == R.id.btn_popup) {
			superVideoView.onPopup();
			result = true;
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// If the view is still floating when the activity comes back, it is returned to the
		// layout; passing true also starts EmptyActivity.
		if(superVideoView != null && superVideoView.getMode() == SuperVideoView.MODE_POPUP)
			popupRestore(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Get an EasyTracker instance and send an activity start.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Tells the view the activity stopped, which can happen while the view lives on as a
		// floating window.
		if (superVideoView != null)
			superVideoView.onActivityStop();

		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Does nothing if already floating. The view is removed from its parent before wmgr.addView
	 * because an Android view can have only one parent.
	 */
	public void popup() {
		if (superVideoView.getMode() != SuperVideoView.MODE_POPUP) {
			// 回到后台
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			// 从界面移除
			((ViewGroup) superVideoView.getParent()).removeView(superVideoView);

			// 悬浮窗
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// Not focusable, so input outside goes to whatever is behind; no-limits lets the
			// window extend past the screen edges, which the negative positions from
			// getRightPosition need.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			params.format = PixelFormat.RGBA_8888;
			// A system alert window draws above other apps, so the video stays visible after the
			// home screen is shown.
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.gravity = Gravity.LEFT | Gravity.TOP;

			// getPop yields saved x, y and size, falling back to the view's default size; the size
			// is raised to at least getPopMinSize before calcSize turns it into width and height.
			int pops[] = PropertyManager.mgr().getPop(superVideoView.getPopDefaultSize());
			params.x = pops[0];
			params.y = pops[1];
			int max_size = pops[2] < superVideoView.getPopMinSize() ? superVideoView.getPopMinSize() : pops[2];
			int[] wh = superVideoView.calcSize(max_size);
			params.width = wh[0];
			params.height = wh[1];
			int[] pos = getRightPosition(params.x, params.y, params.width, params.height);
			params.x = pos[0];
			params.y = pos[1];

			wmgr.addView(superVideoView, params);

			// Mode is switched only after the window exists, then the view is told of the change
			// and of its new size.
			superVideoView.setMode(SuperVideoView.MODE_POPUP);
			superVideoView.onPopupChange();
			superVideoView.onPopupResize(params.width, params.height);
		}
	}

	/**
	 * Does nothing in activity mode. Saving x, y and the longer side lets the next popup reopen at
	 * the same place and size.
	 */
	public void popupRestore(boolean back) {
		if (superVideoView.getMode() != SuperVideoView.MODE_ACTIVITY) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) superVideoView.getLayoutParams();
			int max_size = params.width > params.height ? params.width : params.height;
			PropertyManager.mgr().savePop(params.x, params.y, max_size);

			// Removed synchronously so the view has no parent when parentView.addView runs next.
			wmgr.removeViewImmediate(superVideoView);

			LinearLayout.LayoutParams normalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			parentView.addView(superVideoView, normalParams);

			// With back true, EmptyActivity, which finishes at once, is started as a new task from
			// the application context to return to this app.
			if (back) {
				Intent intent = new Intent(this, EmptyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
			}

			superVideoView.setMode(SuperVideoView.MODE_ACTIVITY);
			superVideoView.onPopupChange();
			// MAX_VALUE for both sides passes an unbounded size for the full-screen layout.
			superVideoView.onPopupResize(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}
	}

	/**
	 * Methods assume superVideoView exists; drag and scale also assume it sits in the floating
	 * window, since they cast its layout params to WindowManager.LayoutParams.
	 */
	public static class VideoCallback {
		final VideoActivity activity;
		
		public VideoCallback(VideoActivity activity) {
			this.activity = activity;
		}

		public void onPlayListFinish() {
			// Posted through the activity's handler so restoring and finishing run on that thread
			// whatever thread reports the end; a floating view is put back without relaunching
			// first.
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					if (activity.superVideoView.isPopup())
						activity.popupRestore(false);

					activity.finish();
				}

			});
		}

		/**
		 * Toggles: activity mode goes to popup, any other mode is restored and brings the app
		 * forward.
		 */
		public void onPopup() {
			if (activity.superVideoView.getMode() == SuperVideoView.MODE_ACTIVITY)
				activity.popup();
			else
				activity.popupRestore(true);
		}

		public void onPopupDrag(float dx, float dy) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) activity.superVideoView.getLayoutParams();
			// Deltas are truncated to whole pixels (dx 3.7 moves 3) and the result is clamped
			// before the window moves.
			params.x += (int) dx;
			params.y += (int) dy;
			int[] pos = activity.getRightPosition(params.x, params.y, params.width, params.height);
			params.x = pos[0];
			params.y = pos[1];
			activity.wmgr.updateViewLayout(activity.superVideoView, params);
		}

		/**
		 * Restores without relaunching, resets the view, then closes the activity.
		 */
		public void onPopupFinish() {
			activity.popupRestore(false);
			activity.superVideoView.reset();
			activity.finish();
		}

		/**
		 * Scales the longer side and lets calcSize derive both sides; e.g. a 400x225 window with
		 * scale 1.5 asks calcSize for 600. Position is not re-clamped here.
		 */
		public void onScale(float scale) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) activity.superVideoView.getLayoutParams();
			int longerSide = params.width > params.height ? params.width : params.height;

			float new_size = longerSide * scale;
			int[] wh = activity.superVideoView.calcSize((int) new_size);
			params.width = wh[0];
			params.height = wh[1];

			activity.wmgr.updateViewLayout(activity.superVideoView, params);

			activity.superVideoView.onPopupResize(params.width, params.height);
		}
	}

}
