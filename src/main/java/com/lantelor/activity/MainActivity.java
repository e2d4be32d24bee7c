/*
 * Shows a list of videos, either a local folder tree or a list of saved network addresses, chosen
 * through the action bar's list navigation, and hands the chosen video to VideoActivity. onCreate
 * sets up billing, ads, the navigation spinner and the run-count notices; onCreateOptionsMenu then
 * starts the scan and wires the list. goToDir and updateUI post to the shared Handler, so the scan
 * thread and billing callbacks can call them safely off the main thread. The fields location,
 * currentDir and currentVideo record what the list shows and which video the menu actions apply
 * to, and they are carried across configuration changes. When LibUtil reports the codec missing, a
 * download task runs first; it retries once with an alternate address, and the process exits if
 * that also fails.
 */
package com.lantelor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.b.a.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.lantelor.billing.IabHelper;
import com.lantelor.billing.IabHelper.OnIabPurchaseFinishedListener;
import com.lantelor.billing.IabHelper.OnIabSetupFinishedListener;
import com.lantelor.billing.IabHelper.QueryInventoryFinishedListener;
import com.lantelor.billing.IabResult;
import com.lantelor.billing.Inventory;
import com.lantelor.billing.KeyUtil;
import com.lantelor.billing.Purchase;
import com.lantelor.model.Video;
import com.lantelor.util.AdLoader;
import com.lantelor.util.FileUtil;
import com.lantelor.util.LibUtil;
import com.lantelor.util.LogUtil;
import com.lantelor.util.PropertyManager;
import com.lantelor.util.VideoManager;
import com.lantelor.view.VideoListAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class MainActivity extends SherlockActivity implements OnNavigationListener {
	/**
	 * Matches the position in the navigation spinner: index 0 is the local tree. goToDir and
	 * updateUI only test for LOCATION_LOCAL, so any other index behaves as the network list.
	 */
	public static final int LOCATION_LOCAL = 0;
	public static final int LOCATION_NET = 1;
	/**
	 * Item ids for the context menu built in initVideoView and dispatched in
	 * onContextItemSelected.
	 */
	public static final int VIDEO_ACTION_PLAY = 0;
	public static final int VIDEO_ACTION_DELETE = 1;
	/**
	 * Passed to showDialog in onPreExecute. onCreateDialog builds the progress dialog for this id,
	 * and onPostExecute removes it again.
	 */
	private static final int DIALOG_DOWNLOAD_PROGRESS = 100;

	/**
	 * Set from the spinner's selected index in onCreate and again on every navigation change.
	 */
	int location;
	/**
	 * Folder the local list shows, where null means the root. Back and home climb from here
	 * through findParent.
	 */
	Video currentDir = null;
	/**
	 * Target of play and delete. It is set by a tap, by a long press or by the add-address dialog.
	 */
	Video currentVideo = null;
	AdLoader adLoader;
	ListView videoListView = null;
	/**
	 * Created during construction on the main thread, so runnables posted from the scan thread or
	 * billing callbacks run on the main thread.
	 */
	Handler handler = new Handler();

	ProgressDialog mProgressDialog = null;
	/**
	 * The download loop keeps reading only while this is true. Cancelling the dialog clears it.
	 */
	boolean inDownCodec = false;
	/**
	 * Tells onPostExecute whether the failed download used the alternate address. On the first
	 * failure it retries with the alternate; on the second it exits.
	 */
	boolean useAltUrl = false;
	IabHelper mHelper;
	View adContainer;

	/**
	 * Queries inventory only while isUpgraded() returns null, meaning the state is unknown. Both
	 * outcomes store true or false, so later calls skip the query. A matching purchase also
	 * removes the ad at once. Exceptions from the helper are printed and otherwise ignored.
	 */
	final void checkUpgradeState() {
		try {
			if (PropertyManager.mgr().isUpgraded() == null) {
				mHelper.queryInventoryAsync(new QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						if (result.isFailure()) {
							PropertyManager.mgr().setUpgraded(false);
						} else {
							if (inventory.hasPurchase(KeyUtil.getItem())) {
								Log.d("suerplayer", "hasPurchase " + KeyUtil.getItem());
								PropertyManager.mgr().setUpgraded(true);
								adLoader.destroyAd();
							} else {
								Log.d("suerplayer", "not Purchase " + KeyUtil.getItem());
								PropertyManager.mgr().setUpgraded(false);
							}
						}

					}

				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always starts from the primary address and resets the flag, so a failure gets exactly one
	 * retry with the alternate address.
	 */
	private void downloadLib() {
		useAltUrl = false;
		String url = FileUtil.getFFMPEGUrl(PropertyManager.mgr().getCpuVersion(), false);
		new DownloadFileAsync().execute(url);
	}

	/**
	 * Called by the scan thread when it ends. Posting moves resetTxt and the adapter refresh onto
	 * the main thread, and updateUI then hides the progress indicator.
	 */
	final void finishScan() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				VideoManager.mgr().resetTxt();
				if (videoListView != null) {
					VideoListAdapter adapter = (VideoListAdapter) videoListView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				updateUI();
			}
		});
	}

	/**
	 * Replaces the adapter instead of refreshing it. In local mode the folder's uri (null for the
	 * root) is passed and currentDir is updated. In network mode currentDir is left alone, so
	 * switching back to local returns to the same folder. Does nothing before the list view
	 * exists.
	 */
	final void goToDir(final Video video) {
		if (videoListView != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (location == LOCATION_LOCAL) {
						String uri = null;
						if (video != null) {
							uri = video.uri;
						}
						videoListView.setAdapter(new VideoListAdapter(MainActivity.this, uri, handler, true));
						currentDir = video;
					} else {
						videoListView.setAdapter(new VideoListAdapter(MainActivity.this, null, handler, false));
					}
					updateUI();
				}
			});
		}
	}

	/**
	 * Runs from onCreateOptionsMenu, so each time the menu is created the listeners are set again.
	 */
	private void initVideoView(Video dir) {
		if (videoListView != null) {
			goToDir(dir);
			videoListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView arg0, View itemView, int index, long id) {
					// Each row carries its Video in the R.id.key_video tag; rows without one are
					// ignored. Videos play, and folders are opened.
					Video video = (Video) itemView.getTag(R.id.key_video);
					if (video != null) {
						if (video.isVideo) {
							currentVideo = video;
							playVideo();
						} else {
							goToDir(video);
						}
					}
				}
			});
			videoListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
					menu.setHeaderTitle(R.string.video_menu_header);
					menu.add(0, VIDEO_ACTION_PLAY, 0, R.string.video_menu_play);
					menu.add(0, VIDEO_ACTION_DELETE, 0, R.string.video_menu_delete);
				}
			});

			// A long press only opens the context menu for videos; folders get nothing. Returning
			// true in both cases consumes the press, so no tap follows.
			videoListView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView parent, View itemView, int position, long id) {
					Video video = (Video) itemView.getTag(R.id.key_video);
					if (video != null && video.isVideo) {
						currentVideo = video;
						videoListView.showContextMenu();
					}
					return true;
				}
			});
		}
	}

	/**
	 * A missing file produces a message that depends on the storage state: mounted means the file
	 * itself is gone. Otherwise the uri is passed to VideoActivity with request code 1, which
	 * onActivityResult hands to super because only 101 goes to billing.
	 */
	final void playVideo() {
		if (currentVideo != null && !currentVideo.isExist()) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				Toast.makeText(getApplicationContext(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.storage_not_available, Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent(MainActivity.this, VideoActivity.class);
			intent.putExtra("i_video_uri", currentVideo.uri);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Request code 101 must match the check in onActivityResult, which routes the result back to
	 * the helper so this listener fires. The SKU is compared so that an unrelated purchase does
	 * not mark the app as upgraded. Any exception, for example from a helper that is not set up,
	 * shows a toast.
	 */
	final void removeAd() {
		try {
			mHelper.launchPurchaseFlow(this, KeyUtil.getItem(), 101, new OnIabPurchaseFinishedListener() {
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
					if (!result.isFailure()) {
						if (purchase.getSku().equals(KeyUtil.getItem())) {
							PropertyManager.mgr().setUpgraded(true);
							adLoader.destroyAd();
						}
					}
				}

			}, "");
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), R.string.could_not_billing, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	final void scanVideo(boolean forceScan) {
		if (videoListView != null) {
			long lastScan = PropertyManager.mgr().getLastScanTime();
			long now = Calendar.getInstance().getTimeInMillis();
			long lastScanInterval = now - lastScan;
			// rescan automatically when the last scan is older than two days
			if (forceScan || lastScanInterval > 1000 * 60 * 60 * 24 * 2) {
				updateUI();
				new Thread() {
					@Override
					public void run() {
						boolean scanning;
						// check and set in one step, so two scans never run at once
						synchronized (VideoManager.mgr()) {
							scanning = VideoManager.mgr().isScanning();
							VideoManager.mgr().setScanning(true);
						}
						// Only the thread that found the flag clear scans. Any other thread exits
						// without touching the flag or the timestamp.
						if (!scanning) {
							VideoManager.mgr().deleteOldDir();
							if (VideoManager.mgr().scan()) {
								// Reloads the current folder so new entries appear. Thumbnails are
								// then built on this same background thread.
								goToDir(currentDir);
								VideoManager.mgr().thumbnail();
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), R.string.storage_not_available, Toast.LENGTH_SHORT).show();
									}
								});
							}
							// The flag is cleared and the time is recorded whether or not the scan
							// succeeded, so the next automatic scan waits the full interval either
							// way.
							VideoManager.mgr().setScanning(false);
							Calendar calendar = Calendar.getInstance();
							PropertyManager.mgr().setLastScanTime(calendar.getTimeInMillis());
							finishScan();
						}
					}
				}.start();
			}
		}
	}

	private void shortcut() {
		try {
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			shortcut.putExtra("duplicate", false);
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.setClassName(this, this.getClass().getName());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			sendBroadcast(shortcut);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The buttons are looked up each time because they are action-bar menu items that exist only
	 * after inflation; the null checks cover calls made before that. In local mode the up arrow is
	 * shown only inside a subfolder, and the scan button gives way to the spinner while a scan
	 * runs. The add button is shown only in network mode.
	 */
	final void updateUI() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				View scanButton = findViewById(R.id.btn_scan);
				View addButton = findViewById(R.id.btn_add);
				if (location == LOCATION_LOCAL) {
					if (currentDir == null) {
						getSupportActionBar().setDisplayHomeAsUpEnabled(false);
						getSupportActionBar().setHomeButtonEnabled(false);
					} else {
						getSupportActionBar().setDisplayHomeAsUpEnabled(true);
						getSupportActionBar().setHomeButtonEnabled(true);
					}
					if (VideoManager.mgr().isScanning()) {
						setSupportProgressBarIndeterminateVisibility(true);
						if (scanButton != null)
							findViewById(R.id.btn_scan).setVisibility(View.GONE);
					} else {
						setSupportProgressBarIndeterminateVisibility(false);
						if (scanButton != null)
							findViewById(R.id.btn_scan).setVisibility(View.VISIBLE);
					}
					if (addButton != null)
						findViewById(R.id.btn_add).setVisibility(View.GONE);
				} else {
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					getSupportActionBar().setHomeButtonEnabled(false);
					if (scanButton != null)
						findViewById(R.id.btn_scan).setVisibility(View.GONE);
					if (addButton != null)
						findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("suerplayer", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		try {
			// Only code 101 is offered to the billing helper. Every other code, and any 101 the
			// helper does not handle, goes to super. Exceptions are printed.
			if (requestCode != 101 || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// In a local subfolder, back climbs one level. At the root or in network mode it closes
		// the activity.
		if (location == LOCATION_LOCAL) {
			if (currentDir != null) {
				goToDir(VideoManager.mgr().findParent(currentDir));
			} else {
				this.finish();
			}
		} else {
			this.finish();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Acts only when a video was stored. The long-press handler never stores a folder here.
		if (currentVideo != null) {
			switch (item.getItemId()) {
			case VIDEO_ACTION_PLAY:
				if (currentVideo.isVideo)
					playVideo();
				break;
			case VIDEO_ACTION_DELETE:
				if (currentVideo.isVideo) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle(R.string.delete_confirm_title).setMessage(R.string.delete_confirm_msg);
					builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Removes the video from the manager and from the adapter's rows, so
							// the list updates without a rescan.
							VideoManager.mgr().deleteVideo(currentVideo);
							((VideoListAdapter) videoListView.getAdapter()).deleteVideo(currentVideo);
							currentVideo = null;
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.cancel, null);
					builder.create().show();
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate, and the window feature before
		// setContentView. That feature is the progress indicator updateUI toggles.
		setTheme(R.style.Theme_Sherlock_Light);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main_activity);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		adContainer = findViewById(R.id.ac_ad_container);
		adLoader = new AdLoader(adContainer);
		// startSetup finishes asynchronously. checkUpgradeState runs only from its success
		// callback, because the inventory query needs a helper that is already set up.
		mHelper = new IabHelper(this, KeyUtil.getKey(this));
		try {
			mHelper.startSetup(new OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						Log.e("SuperPlayer", "Problem setting up In-app Billing: " + result);
						PropertyManager.mgr().setUpgraded(false);
					} else {
						checkUpgradeState();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The entries come from R.array.locations, and their order gives the location values.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(), R.array.locations, R.layout.sherlock_spinner_item);
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(adapter, this);
		// Read once here. Afterwards onNavigationItemSelected keeps it in sync.
		location = getSupportActionBar().getSelectedNavigationIndex();
		videoListView = (ListView) findViewById(R.id.list_video);
		// Restores the two-element array from onRetainNonConfigurationInstance: index 0 is the
		// folder and index 1 the video.
		Video[] savedObj = (Video[]) getLastNonConfigurationInstance();
		if (savedObj != null) {
			currentDir = savedObj[0];
			currentVideo = savedObj[1];
		}

		// On an unsupported device only the dialog is shown. No download starts, and no notices or
		// buttons are wired.
		if (!PropertyManager.mgr().isSupport()) {
			LibUtil.showNotSupportDialog(MainActivity.this);
		} else {
			if (LibUtil.needDownloadLib) {
				downloadLib();
			}
			final View rateNotice = findViewById(R.id.rateNotice);
			final View upgradeNotice = findViewById(R.id.upgradeNotice);
			// Run 1 sends stats and also loads the ad through the final branch. Run 3 shows the
			// rate notice unless already rated. Runs 5, 10 and so on up to 195 show the upgrade
			// notice instead of the ad. Run 200 and later, and every other run, load the ad. Each
			// ad branch loads only when ads are enabled.
			PropertyManager.mgr().updateRunCount();
			int runCount = PropertyManager.mgr().getRunCount();

			if (runCount == 1) {
				LogUtil.sendStat(this);
			}

			if (runCount == 3) {
				if (!PropertyManager.mgr().getRated()) {
					rateNotice.setVisibility(View.VISIBLE);
				} else {
					if (PropertyManager.mgr().isShowAd()) {
						adLoader.loadAd();
					}
				}
			} else if (runCount < 200 && runCount % 5 == 0) {
				if (PropertyManager.mgr().isShowAd())
					upgradeNotice.setVisibility(View.VISIBLE);
			} else {
				if (PropertyManager.mgr().isShowAd()) {
					adLoader.loadAd();
				}
			}

			Button upgradeBtn = ((Button) findViewById(R.id.upgradeBtn));
			upgradeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeAd();
					upgradeNotice.setVisibility(View.GONE);
				}
			});
			Button rateBtn = ((Button) findViewById(R.id.rateBtn));
			rateBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String model = Build.MODEL;
					if (model == null) {
						model = "";
					} else {
						model = model.toLowerCase();
					}

					// The store link is chosen by device model. Rated is recorded only when the
					// activity starts. The notice is hidden and the ad loaded either way.
					if (model.contains("kindle")) {
						Uri uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
							PropertyManager.mgr().setRated(true);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.couldnt_launch_market, Toast.LENGTH_SHORT).show();
						}
					} else {
						Uri uri = Uri.parse("market://details?id=" + getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
							PropertyManager.mgr().setRated(true);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.couldnt_launch_market, Toast.LENGTH_SHORT).show();
						}
					}
					rateNotice.setVisibility(View.GONE);
					if (PropertyManager.mgr().isShowAd()) {
						adLoader.loadAd();
					}
				}
			});
		}
	}

	/**
	 * Called through showDialog. Touching outside does nothing, but cancelling with back stops the
	 * download flag and exits the whole process.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getText(R.string.download_codec));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					inDownCodec = false;
					System.exit(0);
				}
			});
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		updateUI();
		getSupportMenuInflater().inflate(R.menu.menu_main, menu);
		// Scanning is skipped while the codec is still needed; onPostExecute starts a forced scan
		// once loading succeeds.
		if (!LibUtil.needDownloadLib && PropertyManager.mgr().isSupport()) {
			this.scanVideo(false);
		}
		// Wires the list for the folder restored in onCreate, or for the root.
		initVideoView(currentDir);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed and the billing helper disposed before the activity goes away.
		// mHelper is then nulled.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		try {
			if (mHelper != null) {
				mHelper.dispose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHelper = null;
		adLoader.destroyAd();
		super.onDestroy();
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// The spinner position becomes the location directly, and goToDir rebuilds the adapter for
		// it.
		location = itemPosition;
		goToDir(currentDir);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		// Home is enabled only in local subfolders, through updateUI, and climbs to the parent.
		case android.R.id.home:
			goToDir(VideoManager.mgr().findParent(currentDir));
			break;
		case R.id.btn_scan:
			scanVideo(true);
			break;
		case R.id.btn_setting:
			Intent settingIntent = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.btn_remove_ad:
			removeAd();
			break;
		case R.id.btn_add:
			final EditText valueWrapper = new EditText(this);
			new AlertDialog.Builder(this).setTitle(R.string.add_url).setView(valueWrapper).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String url = valueWrapper.getText().toString();
					if (url != null && url.trim().length() > 0) {
						if (!url.startsWith("/") && !url.startsWith("file://")) {
							Video video = Video.fromUri(url.trim());
							VideoManager.mgr().saveVideo(video);
							currentVideo = video;
							// The list is rebuilt before playing so the new entry is in place on
							// return.
							goToDir(currentDir);
							playVideo();
						}
					}
					dialog.dismiss();
				}
			}).setNegativeButton(R.string.cancel, null).show();
			break;
		case R.id.btn_quit:
			this.finish();
			break;
		}
		return true;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.btn_remove_ad);
		if (item != null) {
			// isUpgraded is a three-state Boolean. Null, meaning unknown, counts as not upgraded,
			// so the remove-ad item stays visible.
			Boolean isUpgraded = PropertyManager.mgr().isUpgraded();
			if (isUpgraded != null && isUpgraded) {
				item.setVisible(false);
			} else {
				item.setVisible(true);
			}
		}
		updateUI();
		return true;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The element order must match the reads in onCreate.
		return new Video[] { currentDir, currentVideo };
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics see each visible period.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * onPreExecute locks the screen to portrait, shows the dialog and sets inDownCodec.
	 * doInBackground streams into a temporary file. onPostExecute loads the library and then
	 * chooses between retry, exit and scan.
	 */
	class DownloadFileAsync extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... aurl) {
			// Depends on the dialog created through showDialog in onPreExecute. If it is null
			// nothing is downloaded, and onPostExecute still runs the retry logic.
			if (mProgressDialog != null) {
				try {
					URL url = new URL(aurl[0]);
					HttpURLConnection c = (HttpURLConnection) url.openConnection();
					c.setConnectTimeout(5000);
					c.setReadTimeout(10000);
					c.connect();
					if (c.getResponseCode() == 200) {
						// HttpURLConnection returns -1 when the length is unknown. Then total
						// never equals it, and the temporary file is not renamed.
						int lengthOfFile = c.getContentLength();
						mProgressDialog.setMax(lengthOfFile);
						// url.openStream opens a second connection. The first connection is used
						// only for the status and the length.
						InputStream is = new BufferedInputStream(url.openStream());
						int version = PropertyManager.mgr().getCpuVersion();
						File dataFile = FileUtil.getFFMPEGFileTmp(MainActivity.this, version);
						if (!dataFile.getParentFile().exists()) {
							dataFile.getParentFile().mkdirs();
						}
						OutputStream os = new FileOutputStream(dataFile);
						long total = 0;
						byte data[] = new byte[1024];
						int count = -1;
						// Stops at the end of the stream or once cancelling clears inDownCodec. A
						// partial file then fails the length check below. Each progress update
						// carries the running total.
						while ((count = is.read(data)) != -1 && inDownCodec) {
							total += count;
							publishProgress((int) total);
							os.write(data, 0, count);
						}
						os.flush();
						os.close();
						is.close();
						// only a complete download replaces the codec file
						if (total != 0 && total == lengthOfFile) {
							dataFile.renameTo(FileUtil.getFFMPEGFile(MainActivity.this, version));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// needDownloadLib is read only after loadLib has run. For example, a failed primary
			// download sets useAltUrl and retries with the alternate address. A second failure
			// exits the process, and a success starts a forced scan.
			LibUtil.loadLib(MainActivity.this);
			if (mProgressDialog != null) {
				try {
					mProgressDialog.dismiss();
					removeDialog(DIALOG_DOWNLOAD_PROGRESS);
					mProgressDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (LibUtil.needDownloadLib) {
				if (!useAltUrl) {
					useAltUrl = true;
					new DownloadFileAsync().execute(FileUtil.getFFMPEGUrl(PropertyManager.mgr().getCpuVersion(), true));
				} else {
					System.exit(0);
				}
			} else {
				scanVideo(true);
			}
			// Releases the portrait lock set in onPreExecute.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
			// Set before doInBackground starts, so the read loop runs.
			inDownCodec = true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					// Progress is applied only while the dialog is showing; updates after it
					// closes are dropped.
					mProgressDialog.setProgress(progress[0]);
				}
			}
		}
	}
}
