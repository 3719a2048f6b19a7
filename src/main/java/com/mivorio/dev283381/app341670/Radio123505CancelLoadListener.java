package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * On cancel, stops a running trackInfoTask and removes dialog 3; does nothing when trackInfoTask is
 * null.
 */
final class Radio123505CancelLoadListener implements DialogInterface.OnCancelListener {
  private final Radio123505 radio;
  Radio123505CancelLoadListener(Radio123505 r) { radio = r; }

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
