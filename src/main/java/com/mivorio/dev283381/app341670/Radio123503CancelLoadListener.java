package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * On cancel, stops a running trackInfoTask and removes dialog 3; does nothing when trackInfoTask is
 * null.
 */
final class Radio123503CancelLoadListener implements DialogInterface.OnCancelListener {
  private final Radio123503 radio;
  Radio123503CancelLoadListener(Radio123503 r) { radio = r; }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.trackInfoTask != null) {
      radio.trackInfoTask.cancel(true);
      radio.resetTrackInfoScroll();
      radio.clearTrackInfoTask();
      radio.removeDialog(3);
    }
  }
}
