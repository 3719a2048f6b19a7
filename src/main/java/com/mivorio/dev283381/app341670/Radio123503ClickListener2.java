package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when any button of its dialog is clicked.
 */
final class Radio123503ClickListener2 implements DialogInterface.OnClickListener {
  private final Radio123503 radio;
  Radio123503ClickListener2(Radio123503 r) { radio = r; }
  @Override
  public final void onClick(DialogInterface dialog, int which) { radio.showingTrackInfo = false; }
}
