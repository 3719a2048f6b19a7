package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * When its dialog is cancelled, stops the pending track info lookup: the task is cancelled while
 * radio still references it, then the scroll is reset, the reference is dropped through
 * clearTrackInfoTask and dialog 3 is removed.
 */
final class Radio123512TaskCancelListener
  implements DialogInterface.OnCancelListener
{
  Radio123512TaskCancelListener(final Radio123512 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(final DialogInterface dialog)
  {
    // Does nothing when there is no trackInfoTask; cancel(true) may interrupt the lookup if it is
    // running.
    if (radio.trackInfoTask != null) {
      radio.trackInfoTask.cancel(true);
      radio.resetTrackInfoScroll();
      radio.clearTrackInfoTask();
      radio.removeDialog(3);
    }
  }

  private final Radio123512 radio;
}
