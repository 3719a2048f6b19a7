/*
 * Drops the loading dialog 3 and shows a long toast that track info could not be obtained; no
 * track info fields are touched.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

/**
 * Run when track info cannot be fetched.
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
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  private final Radio123513 radio;
}
