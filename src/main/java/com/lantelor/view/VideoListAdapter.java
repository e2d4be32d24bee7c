/*
 * Backs a list view with the videos and folders that VideoManager loads for one directory. It
 * copies them into its own list, so deleteVideo can drop rows without touching the loaded result.
 * getView inflates a row once, keeps its child views in a VideoTag stored under key_video_tag, and
 * refills them on every call, so recycled rows reuse the holder. Each binding posts a
 * ThumbnailLoader to the given handler, and the row also carries its Video under key_video.
 */
package com.lantelor.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.R;
import com.lantelor.model.Video;
import com.lantelor.util.VideoManager;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List videoList = new ArrayList();
	private Handler handler;
	private boolean isLocal;

	public VideoListAdapter(Context context, String dir, Handler handler, boolean isLocal) {
		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.isLocal = isLocal;
		videoList.addAll(VideoManager.mgr().load(dir, isLocal));
	}

	/**
	 * Removes the first entry equal to video and asks the list view to redraw; an absent video
	 * only triggers the redraw.
	 */
	public void deleteVideo(Video video) {
		videoList.remove(video);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift after a deletion.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		VideoTag tag;

		if (convertView == null) {
			view = mInflater.inflate(R.layout.video_item, null);
			tag = new VideoTag(this);
			tag.videoTitleView = (TextView) view.findViewById(R.id.videoTitle);
			tag.thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
			tag.mediaView = (ImageView) view.findViewById(R.id.mediaTag);
			tag.dirView = (ImageView) view.findViewById(R.id.dirMore);
			tag.durationView = (TextView) view.findViewById(R.id.fileDuration);
			tag.fileSizeView = (TextView) view.findViewById(R.id.fileSize);
			
			view.setTag(R.id.key_video_tag, tag);
		} else {
			view = convertView;
		}

		// Read back from the view in both branches, so fresh and recycled rows take the same path.
		tag = (VideoTag) view.getTag(R.id.key_video_tag);
		Video video = (Video) videoList.get(position);

		tag.videoTitleView.setText(video.name);
		// Entries that are not videos are shown as folders with empty duration and size; only
		// local videos fill those two fields.
		if (video.isVideo) {
			tag.mediaView.setImageResource(R.drawable.media);
			tag.dirView.setImageDrawable(null);
			if (video.isLocal()) {
				tag.durationView.setText(video.getDurationTxt());
				tag.fileSizeView.setText(video.getFileSizeTxt());
			}
		} else {
			tag.mediaView.setImageDrawable(null);
			tag.dirView.setImageResource(R.drawable.dir_more);
			tag.durationView.setText("");
			tag.fileSizeView.setText("");
		}

		// Thumbnail loading goes through the handler, so the image is set after this row is
		// returned.
		handler.post(new ThumbnailLoader(this, tag.thumbnailView, video));

		view.setTag(R.id.key_video, video);
		return view;
	}
}
