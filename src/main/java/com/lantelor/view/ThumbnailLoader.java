/*
 * Shows a video's thumbnail in a list row. If the video names a thumbnail file that exists under
 * VideoManager.baseDir, it reads that file as a PPM bitmap into the view. The adapter posts one
 * per row binding.
 */
package com.lantelor.view;

import android.widget.ImageView;

import com.lantelor.model.Video;
import com.lantelor.util.FileUtil;
import com.lantelor.util.VideoManager;

import java.io.File;

class ThumbnailLoader implements Runnable {
	final ImageView thumbnailView;
	final Video video;
	final VideoListAdapter adapter;

	ThumbnailLoader(VideoListAdapter adapter, ImageView view, Video video) {
		this.adapter = adapter;
		this.thumbnailView = view;
		this.video = video;
	}

	@Override
	public void run() {
		// Cleared first, so a recycled row does not keep the previous video's image when no file
		// exists.
		thumbnailView.setImageDrawable(null);
		if (video.thumbnail != null) {
			File file = new File(VideoManager.baseDir, video.thumbnail);
			if (file.exists()) {
				thumbnailView.setImageBitmap(FileUtil.readBitmapFromPPM(file.getPath()));
			}
		}
	}
}
