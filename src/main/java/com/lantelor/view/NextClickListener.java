/*
 * Handles the next control: it plays the following playlist entry if the playlist has one, or else
 * shows a short toast.
 */
package com.lantelor.view;

import android.view.View;
import android.widget.Toast;

import com.b.a.Strings;

class NextClickListener implements View.OnClickListener {
  private final VideoController videoController;

  NextClickListener(VideoController videoController) {
    this.videoController = videoController;
  }

  @Override public void onClick(View v) {
    if (videoController.videoView.playList.hasNext()) {
      videoController.videoView.playNext(false);
    } else {
      Toast.makeText(videoController.context, Strings.is_last_video, Toast.LENGTH_SHORT).show();
    }
    // Runs after either branch, so the controls are shown again even when there was no next entry.
    videoController.show();
  }
}
