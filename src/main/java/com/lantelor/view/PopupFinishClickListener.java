/*
 * Forwards a click to the video view's popupFinish, without calling show or hide on the
 * controller.
 */
package com.lantelor.view;

import android.view.View;

class PopupFinishClickListener implements View.OnClickListener {
  private final VideoController videoController;

  PopupFinishClickListener(VideoController videoController) {
    this.videoController = videoController;
  }

  @Override public void onClick(View v) {
    videoController.videoView.popupFinish();
  }
}
