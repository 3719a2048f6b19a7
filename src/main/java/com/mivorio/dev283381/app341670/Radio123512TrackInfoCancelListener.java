/*
 * The cancel-path counterpart of Radio123512TrackInfoClickListener, so leaving the dialog by
 * cancelling also clears showingTrackInfo.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * When its dialog is cancelled, marks the track info as no longer showing.
 */
final class Radio123512TrackInfoCancelListener
  implements DialogInterface.OnCancelListener
{
  Radio123512TrackInfoCancelListener(final Radio123512 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(final DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }

  private final Radio123512 radio;
}
