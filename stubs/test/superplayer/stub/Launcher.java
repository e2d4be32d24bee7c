/*
 * The app's start in Robolectric, for a person: starts the server replacement (through the device
 * stand-in), opens MainActivity from the manifest's launcher intent, waits for the scan and prints
 * what the screen shows. With -Dmedia=FILE the file is first copied into the phone's Movies folder,
 * and after the list VideoActivity opens it with a VIEW intent and prints what the player shows.
 * Not part of the test run; README.md gives the command.
 */
package superplayer.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.b.a.Id;
import com.lantelor.activity.VideoActivity;
import com.lantelor.model.Video;
import com.lantelor.util.VideoManager;
import com.lantelor.view.SuperVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String media = System.getProperty("media");
		File copy = null;
		if (media != null && media.length() > 0) {
			copy = new File(android.os.Environment.getExternalStorageDirectory(), "Movies/" + new File(media).getName());
			copy.getParentFile().mkdirs();
			java.nio.file.Files.copy(new File(media).toPath(), copy.toPath());
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		SherlockActivity main = (SherlockActivity) Robolectric.buildActivity(start, launch).setup().get();
		run(500);
		for (int i = 0; i < 100 && VideoManager.mgr().isScanning(); i++) {
			run(100);
		}
		System.out.println("== " + main.getClass().getSimpleName() + " (storage " + android.os.Environment.getExternalStorageDirectory() + ")");
		System.out.println("navigation: " + main.getSupportActionBar().getSelectedNavigationIndex() + " "
				+ main.getResources().getStringArray(com.b.a.R.array.locations)[main.getSupportActionBar().getSelectedNavigationIndex()]);
		ListView list = (ListView) main.findViewById(Id.list_video);
		System.out.println("rows: " + list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Video video = (Video) list.getAdapter().getItem(i);
			System.out.println("  " + (video.isVideo ? "video  " : "folder ") + video.name + (video.isVideo ? "  " + video.getDurationTxt() + "  " + video.getFileSizeTxt() : ""));
		}
		com.actionbarsherlock.view.Menu menu = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(main, "getSherlock"), "mMenu");
		StringBuilder items = new StringBuilder();
		for (int i = 0; menu != null && i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				items.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
			}
		}
		System.out.println("menu: " + items);

		if (copy != null) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(copy));
			VideoActivity player = Robolectric.buildActivity(VideoActivity.class, view).setup().get();
			run(2000);
			SuperVideoView video = (SuperVideoView) player.findViewById(Id.superVideoView);
			System.out.println("== VideoActivity " + view.getData());
			System.out.println("title: " + ((TextView) player.findViewById(Id.title_text)).getText());
			System.out.println("position: " + ((TextView) player.findViewById(Id.position_text)).getText() + " (" + video.getPosition() + " us)");
			System.out.println("duration: " + ((TextView) player.findViewById(Id.duration_text)).getText() + " (" + video.getDuration() + " us)");
			System.out.println("playing: " + video.isPlaying() + (player.isFinishing() ? " (closed)" : ""));
		}
	}

	/** Runs the main looper for ms of the device's clock, letting the app's threads work. */
	private static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}
}
