package com.mivorio.dev283381.app341670;

import android.widget.Toast;

/**
 * Run when track info cannot be fetched; toast duration 1 equals Toast.LENGTH_LONG.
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
    Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
  }

  private final Radio123512 radio;
}
