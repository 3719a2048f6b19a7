/*
 * Resets radio.showingTrackInfo to false when the attached dialog is cancelled; the dialog
 * argument itself is not used.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when its dialog is cancelled, keeping the flag accurate.
 */
final class Radio123503TrackInfoCancelListener implements DialogInterface.OnCancelListener {
  private final Radio123503 radio;
  Radio123503TrackInfoCancelListener(Radio123503 r) { radio = r; }
  @Override
  public final void onCancel(DialogInterface dialog) { radio.showingTrackInfo = false; }
}
