/*
 * Turns play-list results into view actions: a found entry becomes a new session prepared without
 * forcing software decoding, while no entry or a storage failure ends the list through the
 * activity callback.
 */
package com.lantelor.view;

import android.widget.Toast;

import com.b.a.Strings;
import com.lantelor.model.Video;

class PlayListListener implements PlayList.Listener {

	final SuperVideoView view;

	PlayListListener(SuperVideoView view) {
		this.view = view;
	}

	public void onFind(Video video) {
		view.setDataSource(video);
		view.prepare(false);
	}

	public void onNotFound() {
		view.callback.onPlayListFinish();
	}

	public void onError(Video video) {
		view.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(view.context, Strings.play_error, Toast.LENGTH_SHORT)
						.show();
			}

		});
	}

	/**
	 * The toast is posted, but the finish callback runs at once on the calling thread.
	 */
	public void onStorageError() {
		view.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(view.context, Strings.storage_not_available,
						Toast.LENGTH_SHORT).show();
			}
		});
		view.callback.onPlayListFinish();
	}

}
