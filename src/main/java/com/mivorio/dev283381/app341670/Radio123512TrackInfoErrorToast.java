/*
 * Closes dialog 3 and shows a long toast with unable_to_get_track_info; it does not touch
 * trackInfoTask or showingTrackInfo.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

/**
 * Run when track info cannot be fetched.
 */
final class Radio123512TrackInfoErrorToast
  implements Runnable
{
  Radio123512TrackInfoErrorToast(final Radio123512 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  private final Radio123512 radio;
}
