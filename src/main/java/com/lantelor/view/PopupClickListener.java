/*
 * Forwards any click on the view it is attached to straight to the video view's onPopup.
 */
package com.lantelor.view;

import android.view.View;

class PopupClickListener implements View.OnClickListener {
  private final VideoController videoController;

  PopupClickListener(VideoController videoController) {
    this.videoController = videoController;
  }

  @Override public void onClick(View v) {
    videoController.videoView.onPopup();
  }
}
