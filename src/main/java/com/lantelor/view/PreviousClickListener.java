/*
 * Handles the previous control: it plays the earlier playlist entry if the playlist has one, or
 * else shows a short toast.
 */
package com.lantelor.view;

import android.view.View;
import android.widget.Toast;

import com.b.a.Strings;

class PreviousClickListener implements View.OnClickListener {
  private final VideoController videoController;

  PreviousClickListener(VideoController videoController) {
    this.videoController = videoController;
  }

  @Override public void onClick(View v) {
    if (videoController.videoView.playList.hasPrevious()) {
      videoController.videoView.playPrevious();
    } else {
      Toast.makeText(videoController.context, Strings.is_first_video, Toast.LENGTH_SHORT).show();
    }
    // Runs after either branch, so the controls are shown again even at the first entry.
    videoController.show();
  }
}
