/*
 * Cancel listener that keeps Radio123513's showingTrackInfo flag in step with its track info
 * dialog, alongside the click listener for its buttons.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * When its dialog is cancelled, marks the track info as no longer showing.
 */
final class Radio123513TrackInfoCancelListener
  implements DialogInterface.OnCancelListener
{
  Radio123513TrackInfoCancelListener(final Radio123513 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(final DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }

  private final Radio123513 radio;
}
