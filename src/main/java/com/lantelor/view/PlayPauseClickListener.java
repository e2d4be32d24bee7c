/*
 * Toggles playback from the controller's isPlaying flag, pausing when it is set and playing
 * otherwise, and then calls show on the controller.
 */
package com.lantelor.view;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
  private final VideoController videoController;

  PlayPauseClickListener(VideoController videoController) {
    this.videoController = videoController;
  }

  @Override public void onClick(View v) {
    if (videoController.isPlaying) {
      videoController.videoView.pause();
    } else {
      videoController.videoView.play();
    }
    videoController.show();
  }
}
