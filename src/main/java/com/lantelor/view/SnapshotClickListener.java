/*
 * Forwards a click to the video view's snapshot method, and does not touch the controller's shown
 * state.
 */
package com.lantelor.view;

import android.view.View;

class SnapshotClickListener implements View.OnClickListener {
  private final VideoController videoController;

  SnapshotClickListener(VideoController videoController) {
    this.videoController = videoController;
  }

  @Override public void onClick(View v) {
    videoController.videoView.snapshot();
  }
}
