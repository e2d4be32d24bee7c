/*
 * Forwards a click on its view to the video view's onPopup, and leaves the controller's shown
 * state untouched.
 */
package com.lantelor.view;

import android.view.View;

class PopupButtonClickListener implements View.OnClickListener {
  private final VideoController videoController;

  PopupButtonClickListener(VideoController videoController) {
    this.videoController = videoController;
  }

  @Override public void onClick(View v) {
    videoController.videoView.onPopup();
  }
}
