/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class Radio123505ErrorToastRunnable implements Runnable {
  private final Radio123505 radio;

  Radio123505ErrorToastRunnable(Radio123505 r) { radio = r; }

  @Override
  public final void run() {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
