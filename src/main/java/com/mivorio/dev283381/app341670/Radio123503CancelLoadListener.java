package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * On cancel, stops a running loadTask and removes dialog 3; does nothing when loadTask is null.
 */
final class Radio123503CancelLoadListener implements DialogInterface.OnCancelListener {
  private final Radio123503 radio;
  Radio123503CancelLoadListener(Radio123503 r) { radio = r; }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.loadTask != null) {
      radio.loadTask.cancel(true);
      radio.resetTrackInfoScroll();
      radio.clearTrackInfoTask();
      radio.removeDialog(3);
    }
  }
}
