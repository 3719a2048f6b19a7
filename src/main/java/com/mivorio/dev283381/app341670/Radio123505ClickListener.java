/*
 * Clears the activity's showingTrackInfo flag on any click in its dialog, whichever button was
 * pressed.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123505ClickListener implements DialogInterface.OnClickListener {
  private final Radio123505 radio;
  Radio123505ClickListener(Radio123505 r) { radio = r; }
  @Override
  public final void onClick(DialogInterface dialog, int which) { radio.showingTrackInfo = false; }
}
