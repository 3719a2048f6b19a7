/*
 * Each run flips the radio's current-time view between visible and invisible, so running it
 * repeatedly makes that view blink.
 */
package com.mivorio.dev283381.app341670;

import android.view.View;

final class BlinkIndicatorTask
  implements Runnable
{
  BlinkIndicatorTask(final Radio123513 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    // While the view is null, nothing happens and blinkVisible keeps its value.
    if (radio.currentTimeView != null) {
      if (radio.blinkVisible) {
        radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      // The flag flips after it is applied, so the next run shows the opposite state.
      radio.blinkVisible = !radio.blinkVisible;
    }
  }

  private final Radio123513 radio;
}
