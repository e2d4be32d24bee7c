/*
 * Flips the controller between shown and hidden, reading isUiShow to choose hide or show, so
 * repeated taps alternate.
 */
package com.lantelor.view;

import android.view.View;

class ToggleUiClickListener implements View.OnClickListener {
  private final VideoController videoController;

  ToggleUiClickListener(VideoController videoController) {
    this.videoController = videoController;
  }

  @Override public void onClick(View v) {
    if (videoController.isUiShow) {
      videoController.hide();
    } else {
      videoController.show();
    }
  }
}
