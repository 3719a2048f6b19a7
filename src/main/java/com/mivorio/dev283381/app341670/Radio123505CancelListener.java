/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev283381.app341670;

import android.content.DialogInterface;

final class Radio123505CancelListener implements DialogInterface.OnCancelListener {
  private final Radio123505 radio;
  Radio123505CancelListener(Radio123505 r) { radio = r; }
  @Override
  public final void onCancel(DialogInterface dialog) { radio.showingTrackInfo = false; }
}
