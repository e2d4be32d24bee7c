/*
 * Row holder: VideoListAdapter fills these views once per inflated row and keeps it on the row
 * view.
 */
package com.lantelor.view;

import android.widget.ImageView;
import android.widget.TextView;

class VideoTag {
	final VideoListAdapter adapter;

	ImageView thumbnailView;
	ImageView mediaView;
	ImageView dirView;
	TextView videoTitleView;
	TextView durationView;
	TextView fileSizeView;

	VideoTag(VideoListAdapter adapter) {
		this.adapter = adapter;
	}
}
