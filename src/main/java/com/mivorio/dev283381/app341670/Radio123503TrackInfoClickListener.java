/*
 * Sets radio.showingTrackInfo to false on a click of any dialog button; the dialog and the which
 * index are ignored.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when any button of its dialog is clicked.
 */
final class Radio123503TrackInfoClickListener implements DialogInterface.OnClickListener {
  private final Radio123503 radio;
  Radio123503TrackInfoClickListener(Radio123503 r) { radio = r; }
  @Override
  public final void onClick(DialogInterface dialog, int which) { radio.showingTrackInfo = false; }
}
