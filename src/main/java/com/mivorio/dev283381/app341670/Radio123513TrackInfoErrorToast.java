package com.mivorio.dev283381.app341670;

import android.widget.Toast;

/**
 * Run when track info cannot be fetched; toast duration 1 equals Toast.LENGTH_LONG.
 */
final class Radio123513TrackInfoErrorToast
  implements Runnable
{
  Radio123513TrackInfoErrorToast(final Radio123513 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
  }

  private final Radio123513 radio;
}
