/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained; it must run on
 * the UI thread.
 */
package com.mivorio.dev283381.app341670;

import android.widget.Toast;

final class Radio123502ToastRunnable
   implements Runnable
{

   final Radio123502 radio;

   Radio123502ToastRunnable(
      Radio123502 radio)
   {
      this.radio = radio;
   }

   public final void run()
   {
      radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
