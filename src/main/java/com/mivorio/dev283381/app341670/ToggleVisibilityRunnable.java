package com.mivorio.dev283381.app341670;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. Does nothing when the view
 * is null.
 */
final class ToggleVisibilityRunnable implements Runnable {
  private final Radio123505 radio;

  ToggleVisibilityRunnable(Radio123505 r) { radio = r; }

  @Override
  public final void run() {
    if (radio.timeCurrentView != null) {
        if (radio.blinkVisible) {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        } else {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
        }
        radio.blinkVisible = !radio.blinkVisible;
    }
  }
}
