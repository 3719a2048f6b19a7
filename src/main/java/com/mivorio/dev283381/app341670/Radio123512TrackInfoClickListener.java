/*
 * Paired with Radio123512TrackInfoCancelListener, so both a button press and a cancel reset the
 * flag that is set when the track info dialog opens.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Button handler for its dialog; any button, whatever which is, clears showingTrackInfo.
 */
final class Radio123512TrackInfoClickListener
  implements DialogInterface.OnClickListener
{
  Radio123512TrackInfoClickListener(final Radio123512 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which)
  {
    radio.showingTrackInfo = false;
  }

  private final Radio123512 radio;
}
